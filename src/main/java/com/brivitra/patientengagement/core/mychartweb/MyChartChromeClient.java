package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Handles a page's file upload: a file input that asks for capture takes a photo, any other one
 * picks a file. The fragment starts the intent from getUploadIntent and reports the result with
 * onFileReceived or cancelUpload.
 */
public class MyChartChromeClient<T extends Fragment & FileUtil.FileChooserTypeSelectionListener> extends WebChromeClient {
    protected final T fragment;
    private ValueCallback<Uri[]> uploadCallback;
    private FileChooserParams uploadParams;

    public MyChartChromeClient(T fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A chooser still waiting is answered with null first, so only one callback is kept at a
        // time.
        cancelUpload();
        uploadCallback = filePathCallback;
        uploadParams = fileChooserParams;
        fragment.onUserChoseType(fileChooserParams.isCaptureEnabled() ? FileChooserType.CAMERA : FileChooserType.FILE);
        // True means this client owns the callback and must answer it, through deliver.
        return true;
    }

    /**
     * Null when no upload is waiting.
     */
    public Intent getUploadIntent(FileChooserType type) {
        if (uploadCallback == null) return null;
        // No output URI is given, so the camera returns only the small bitmap in the "data" extra
        // that savePhoto reads.
        if (type == FileChooserType.CAMERA) return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return uploadParams.createIntent();
    }

    /**
     * Hands the picked file, or the taken photo, to the page.
     */
    public void onFileReceived(FileChooserType type, Intent data) {
        Uri[] result = type == FileChooserType.CAMERA ? savePhoto(data) : FileChooserParams.parseResult(Activity.RESULT_OK, data);
        deliver(result);
    }

    /** A picker's result: OK hands the file to the page, anything else cancels the upload. */
    public void onFileUploadActivityFinished(androidx.activity.result.ActivityResult result, FileChooserType type) {
        if (type != null && result.getResultCode() == Activity.RESULT_OK) onFileReceived(type, result.getData());
        else cancelUpload();
    }

    public void cancelUpload() {
        deliver(null);
    }

    private Uri[] savePhoto(Intent data) {
        Context context = fragment.getContext();
        Object photo = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (context == null || !(photo instanceof Bitmap)) return null;
        // The time in the name gives each photo its own file in the cache directory.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return null;
        }
        return new Uri[]{Uri.fromFile(file)};
    }

    private void deliver(Uri[] result) {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            // Cleared after answering, so a second deliver or cancelUpload does nothing.
            uploadCallback = null;
        }
    }
}
