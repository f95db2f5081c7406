package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

public interface IPEPerson {
    /** The person's account ID. */
    String getIdentifier();

    String getToken(TokenType tokenType);

    /**
     * The person's photo once loaded, else null; a load starts when there is none yet or reload is
     * asked for, and the listener (if any) hears of it.
     */
    Bitmap getPhoto(Context context, boolean reload, IImageLoaderListener listener);
}
