package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * An image among the app's own drawables. The drawable is loaded once and kept (mutated, so a tint
 * set on it stays with this data source alone).
 */
public class LocalImageDataSource implements IImageDataSource {
    private final Context context;
    private final int resourceId;
    private Drawable drawable;

    public LocalImageDataSource(Context context, int resourceId) {
        // Application context, so a data source kept for long does not retain an activity.
        this.context = context.getApplicationContext();
        this.resourceId = resourceId;
    }

    public Drawable getDrawable() {
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, resourceId).mutate();
        }
        return drawable;
    }

    @Override
    public String getImageUrl() {
        // The resource is named by its integer id here, not by its name.
        return "android.resource://" + context.getPackageName() + "/" + resourceId;
    }
}
