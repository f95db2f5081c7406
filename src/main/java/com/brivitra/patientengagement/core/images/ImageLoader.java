package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an image in the background and hands it to the listener on the main thread.
 */
public final class ImageLoader {
    private static final OkHttpClient client = new OkHttpClient();

    private ImageLoader() {
    }

    public static void loadImage(Context context, IImageDataSource source, IImageLoaderListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        Resources resources = context.getResources();
        client.newCall(new Request.Builder().url(source.getImageUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onImageLoadFailed(source));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        bitmap = BitmapFactory.decodeStream(body.byteStream());
                    }
                }
                Bitmap image = bitmap;
                main.post(() -> {
                    if (image == null) {
                        listener.onImageLoadFailed(source);
                    } else {
                        listener.onImageLoaded(new BitmapDrawable(resources, image), source);
                    }
                });
            }
        });
    }
}
