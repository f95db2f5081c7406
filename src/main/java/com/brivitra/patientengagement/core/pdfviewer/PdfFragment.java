/*
 * Renders a PDF into a vertical stack of page images inside a scroll view. The arguments hold
 * either a URL or raw bytes. refresh writes the document to a cache file on a background thread,
 * renders each page at screen width, then posts the bitmaps back to the main thread. The pages
 * container is the shared state: it is created with the view, cleared before each render and set
 * to null when the view goes, so a late result does nothing. Any failure ends in a short error
 * toast.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a PDF from a URL, page under page, or one already fetched. The file is fetched with the
 * WebView's cookies for the URL, so documents of the signed-in web session open too.
 */
public class PdfFragment extends Fragment {
    private static final String KEY_URL = "PdfFragment.KEY_URL";
    private static final String KEY_TITLE = "PdfFragment.KEY_TITLE";
    private static final String KEY_SHOW_TITLE = "PdfFragment.KEY_SHOW_TITLE";
    private static final String KEY_DATA = "PdfFragment.KEY_DATA";
    /**
     * One client shared by all instances.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private LinearLayout pages;

    /**
     * @param showTitle whether the title, when there is one, becomes the activity's title
     */
    public static PdfFragment newInstance(Uri url, String title, boolean showTitle) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_SHOW_TITLE, showTitle);
        PdfFragment fragment = new PdfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The context is not used; the string is parsed and the Uri overload does the rest.
     */
    public static PdfFragment newInstance(Context context, String url, String title, boolean showTitle) {
        return newInstance(Uri.parse(url), title, showTitle);
    }

    /** The PDF's bytes, as fetched by the caller. */
    public static PdfFragment newInstance(Context context, byte[] pdf, String title, boolean showTitle) {
        // The URL argument is null, so refresh takes the bytes path.
        PdfFragment fragment = newInstance(null, title, showTitle);
        // requireArguments succeeds because the overload just called has already set the
        // arguments.
        fragment.requireArguments().putByteArray(KEY_DATA, pdf);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        pages = new LinearLayout(inflater.getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pages);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String title = requireArguments().getString(KEY_TITLE);
        if (requireArguments().getBoolean(KEY_SHOW_TITLE) && title != null) {
            requireActivity().setTitle(title);
        }
        refresh();
    }

    /** Draws the pages again, at the screen's present width. */
    public void refresh() {
        // Before onCreateView or after onDestroyView there is no container to draw into.
        if (pages == null) return;
        pages.removeAllViews();
        Uri url = requireArguments().getParcelable(KEY_URL);
        byte[] data = requireArguments().getByteArray(KEY_DATA);
        // The document goes to a file in the cache directory first, because PdfRenderer reads from
        // a file descriptor.
        File file = new File(requireContext().getCacheDir(), "pdfviewer.pdf");
        // Arguments, file and width are read here on the main thread and passed in, so the
        // background thread touches no fragment state.
        int width = getResources().getDisplayMetrics().widthPixels;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Bitmap> bitmaps = load(url, data, file, width);
            mainHandler.post(() -> show(bitmaps));
        }).start();
    }

    private static List<Bitmap> load(Uri url, byte[] data, File file, int width) {
        try {
            // When bytes were given they are used and the URL is ignored.
            if (data != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
            } else {
                Request.Builder request = new Request.Builder().url(url.toString());
                String cookies = CookieManager.getInstance().getCookie(url.toString());
                // The WebView's cookies for the URL are attached so documents of the signed-in web
                // session can be fetched.
                if (cookies != null) request.header("Cookie", cookies);
                try (Response response = httpClient.newCall(request.build()).execute();
                     FileOutputStream out = new FileOutputStream(file)) {
                    // A non-success status gives null, which show turns into the error toast.
                    if (!response.isSuccessful()) return null;
                    out.write(response.body().bytes());
                }
            }
            List<Bitmap> bitmaps = new ArrayList<>();
            try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        // The height keeps the page's aspect ratio at the target width, e.g. a 612
                        // by 792 page at 1080 px wide gives 1080 * 792 / 612 = 1397 px after
                        // integer division, and it is never less than 1.
                        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                        // White is filled in first, since rendering leaves the areas the page does
                        // not paint transparent.
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        bitmaps.add(bitmap);
                    }
                }
            }
            return bitmaps;
        } catch (Exception e) {
            return null;
        }
    }

    private void show(List<Bitmap> bitmaps) {
        // The view may be gone or the fragment detached by the time the background work finishes.
        if (pages == null || getContext() == null) return;
        if (bitmaps == null) {
            Toast.makeText(getContext(), R.string.wp_pdfviewer_load_error, Toast.LENGTH_SHORT).show();
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            ImageView page = new ImageView(getContext());
            page.setAdjustViewBounds(true);
            page.setImageBitmap(bitmap);
            pages.addView(page);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the container tells refresh and show that the view is gone.
        pages = null;
    }
}
