package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * ContextProvider matches users and patients by identity, so one object stands for one person.
 */
public interface IPEPerson {
    /** The person's account ID. */
    String getIdentifier();

    String getToken(TokenType tokenType);

    /** The URL of the person's web services of this kind: the signed-in organization's. */
    default String getWebServiceUrl(UrlType urlType) {
        // The person is not used: every person gets the signed-in organization's URL unless an
        // implementation overrides this.
        return UrlProvider.getInstance().getUrl(urlType);
    }

    /**
     * The person's photo once loaded, else null; a load starts when there is none yet or reload is
     * asked for, and the listener (if any) hears of it.
     */
    Bitmap getPhoto(Context context, boolean reload, IImageLoaderListener listener);

    /** The name the person goes by in the app. */
    String getNickname();

    String getFullname();

    /** The person's colour, from the organization's palette (ServerColors). */
    int getColor(Context context);

    /**
     * Changes only the name the app shows, not the full name.
     */
    void updateNickname(String nickname);

    /** The palette index of the person's new colour. */
    void updateColorIndex(Integer colorIndex);

    /** The person's new photo; null removes it. */
    void updatePhoto(Bitmap photo);
}
