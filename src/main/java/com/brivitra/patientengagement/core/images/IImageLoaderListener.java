/*
 * Callback pair through which ImageLoader reports each load's outcome, naming the data source it
 * came from.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

public interface IImageLoaderListener {
    void onImageLoaded(BitmapDrawable image, IImageDataSource fromDataSource);

    void onImageLoadFailed(IImageDataSource fromDataSource);
}
