package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.utilities.SessionState;

import java.util.HashSet;
import java.util.Set;

/**
 * A patient whose record the signed-in user may open: the user's own or one of a proxy's
 * patients, at its place in the session's patient list.
 */
public class PatientAccess implements IPEPatient, IPEPatientIndex, IWPPatient {
    private String accountId;
    private String name;
    private String nickname;
    private boolean proxy;
    private Set<String> securityPoints;
    private int patientIndex;
    private Uri photoUri;
    private String token;
    private String photoUrl;
    private Bitmap photo;
    private Integer colorIndex;
    private String nowContextId;

    /**
     * The patient at this place in the session's patient list.
     */
    public PatientAccess(com.brivitra.patientengagement.authentication.login.models.PatientAccess access, int patientIndex) {
        accountId = access.getAccountId();
        name = access.getName();
        nickname = access.getNickname();
        proxy = access.isProxy();
        token = access.getToken();
        photoUrl = access.getPhotoUrl();
        colorIndex = access.getColorIndex();
        // The set is copied, so later changes to the login model's set do not reach this one. A
        // null set stays null, and then hasSecurityPoint is false for every point.
        securityPoints = access.getSecurityPoints() != null ? new HashSet<>(access.getSecurityPoints()) : null;
        this.patientIndex = patientIndex;
        nowContextId = access.getNowContextId();
    }

    /**
     * The signed-in user's own record.
     */
    public PatientAccess(AuthenticateResponse response) {
        // The user's own record always takes place 0 in the list.
        this(new com.brivitra.patientengagement.authentication.login.models.PatientAccess(response), 0);
    }

    @Override
    public String getToken(TokenType tokenType) {
        // Every token type gets the same token.
        return token;
    }

    /**
     * The patient's photo once loaded; a load starts when there is none yet or a reload is asked
     * for, and the listener hears of it.
     */
    public Bitmap getPhoto(Context context, boolean reload, IImageLoaderListener listener) {
        // With no photo URL, for example after updatePhoto, nothing loads. The cached photo,
        // possibly null, is returned at once; a started load reports through the listener, not
        // through this return value.
        if ((photo == null || reload) && photoUrl != null) {
            // The source reads photoUrl when the loader calls it, not when the load starts.
            ImageLoader.loadImage(context, () -> photoUrl, new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable image, IImageDataSource fromDataSource) {
                    // The photo is stored before the listener hears of it, so a getPhoto call from
                    // the listener returns the new photo.
                    photo = image.getBitmap();
                    if (listener != null) listener.onImageLoaded(image, fromDataSource);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource fromDataSource) {
                    // A failed load keeps the earlier photo.
                    if (listener != null) listener.onImageLoadFailed(fromDataSource);
                }
            });
        }
        return photo;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getIdentifier() {
        // The identifier, the account id and the WPRID are one and the same value.
        return accountId;
    }

    @Override
    public String getNowContextId() {
        return nowContextId;
    }

    @Override
    public String getWPRID() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String getFullname() {
        return name;
    }

    /** The palette colour of the patient's colour index, else of the patient's place in the list. */
    @Override
    public int getColor(Context context) {
        // Only a missing colour index falls back; 0 is used as it is. A null index at place 3
        // takes palette colour 3, wrapping round the palette.
        return SessionState.getServerColors().getColor(context, colorIndex != null ? colorIndex : patientIndex);
    }

    @Override
    public void updateNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void updateColorIndex(Integer colorIndex) {
        this.colorIndex = colorIndex;
    }

    /** The new photo stands for the one at the photo URL. */
    @Override
    public void updatePhoto(Bitmap photo) {
        this.photo = photo;
        // Clearing the URL stops getPhoto, even with reload, from loading the server's photo over
        // this one.
        photoUrl = null;
    }

    /** True for a patient the user reaches as a proxy. */
    public boolean isProxy() {
        return proxy;
    }

    public Set<String> getSecurityPoints() {
        return securityPoints;
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        return securityPoints != null && securityPoints.contains(securityPoint);
    }

    /** The signed-in organization, where the user reaches every patient in the list. */
    @Override
    public IPEOrganization getOrganization() {
        // Every patient of the session gives the same organization.
        return SessionState.getWebServer();
    }

    @Override
    public int getPatientIndex() {
        return patientIndex;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }
}
