/*
 * Turns a data source's URL into an asynchronous OkHttp request. A missing or malformed URL fails
 * at once on the caller's thread. Network results are passed to the main looper before the
 * listener is called.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the data source's image URL and hands the decoded image to the listener on the main
 * thread.
 */
public class ImageLoader {
    /**
     * One client is shared by every load, so its connection pool and dispatcher threads are
     * reused.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * OkHttp calls back on its own worker threads, so results are posted here to reach the
     * listener on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void loadImage(Context context, IImageDataSource dataSource, IImageLoaderListener listener) {
        String url = dataSource.getImageUrl();
        Request request;
        // Request.Builder.url throws IllegalArgumentException for a URL it can't parse, such as
        // one whose scheme is not http or https. That case joins an empty URL on the failure path.
        try {
            request = StringUtils.isNullOrEmpty(url) ? null : new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            request = null;
        }
        if (request == null) {
            // This failure is reported before loadImage returns, not through the main handler.
            listener.onImageLoadFailed(dataSource);
            return;
        }
        // The async callback captures only the application context, so it holds no screen while
        // the request runs.
        Context appContext = context.getApplicationContext();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onImageLoadFailed(dataSource));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap;
                // try-with-resources closes the body, which frees the connection whether or not
                // decoding succeeds.
                try (ResponseBody body = response.body()) {
                    // A non-2xx response gives null, and so does data that decodeStream can't
                    // decode; both reach the listener as a failure.
                    bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(body.byteStream()) : null;
                }
                mainHandler.post(() -> {
                    if (bitmap == null) listener.onImageLoadFailed(dataSource);
                    else listener.onImageLoaded(new BitmapDrawable(appContext.getResources(), bitmap), dataSource);
                });
            }
        });
    }
}
