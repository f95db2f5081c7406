package com.brivitra.patientengagement.core.images;

/**
 * Where an image comes from.
 */
public interface IImageDataSource {
    /**
     * This may be null or empty. ImageLoader then reports failure without making a request.
     */
    String getImageUrl();
}
