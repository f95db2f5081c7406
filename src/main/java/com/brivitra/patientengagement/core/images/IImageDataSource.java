package com.brivitra.patientengagement.core.images;

/**
 * Where an image is loaded from.
 */
public interface IImageDataSource {
    String getImageUrl();
}
