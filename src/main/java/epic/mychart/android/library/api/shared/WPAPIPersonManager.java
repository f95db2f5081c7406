package epic.mychart.android.library.api.shared;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.general.PersonColors;
import epic.mychart.android.library.personalize.PersonEdit;
import epic.mychart.android.library.personalize.PersonalizeClient;
import epic.mychart.android.library.utilities.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The WPAPIPersonManager is an API that can be used to query the global person collection.  To query a person manager for
 * a list of the current persons, call WPAPIPersonManager.getPersonList().  To get the current person (the person attached to the
 * current reference), call WPAPIPersonManager.getCurrentPerson().  To set the current person (the reference that is linked
 * on all other WPAPI objects and calls), call WPAPIPersonManager.setCurrentPerson().
 * <p/><p/>
 * A Person can have a nickname, a photo, and a color.  This API allows a user to set any of those items on the current person object.
 * To set a color on a person object, call WPAPIPersonManager.setColor, and use an index from the array returned from WPAPIPersonManager.getAvailableColors.
 * To set a photo, call WPAPIPersonManager.setPhoto.
 * To set a nickname, call WPAPIPersonManager.setNickname, and pass it a valid nickname.
 */
public class WPAPIPersonManager
{
    /**
     * Callbacks for the WPAPIPersonManager
     */
    public interface IWPAPIPersonManagerListener
    {
        /**
         * Called when a color was set for a person.
         * @param person The person for whom the color was set.
         * @param error The error if the color was not set, null if it was set.
         */
        void onColorSetForPerson(IWPPerson person, WPError error);

        /**
         * Called when a nickname was set for a person.
         * @param person The person for whom the nickname was set.
         * @param error The error if the nickname was not set, null if it was set.
         */
        void onNicknameSetForPerson(IWPPerson person, WPError error);

        /**
         * Called when a photo was set for a person.
         * @param person The person for whom the photo was set.
         * @param error The error if the photo was not set, null if it was set.
         */
        void onPhotoSetForPerson(IWPPerson person, WPError error);
    }

    /**
     * Every member is static; the private constructor keeps callers from creating instances.
     */
    private WPAPIPersonManager()
    {
        // Static utility class; not instantiable
    }

    /**
     * @return If the current user is allowed to set the color on persons.
     */
    public static boolean canSetColors() {
        // Homepage access gates every capability check, so a user without homepage access gets
        // false even when the feature is enabled.
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        return AppConfig.hasFeature("PERSONALIZE", AppConfig.getCurrentContextId());
    }

    /**
     * @return If the current user is allowed to set the nickname on persons.
     */
    public static boolean canSetNicknames() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        return AppConfig.hasFeature("PERSONALIZE", AppConfig.getCurrentContextId());
    }

    /**
     * @return If the current user is allowed to set the photo on persons.
     */
    public static boolean canSetPhotos() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        boolean canPersonalize = AppConfig.hasFeature("PERSONALIZE", AppConfig.getCurrentContextId());
        // Photos need both features; personalization alone is not enough.
        boolean canUploadPhotos = AppConfig.hasFeature("PHOTOUPLOAD", AppConfig.getCurrentContextId());
        return canPersonalize && canUploadPhotos;
    }

    /**
     * A null listener is allowed on every setter; results are then dropped silently.
     */
    private static void notifyColorSet(IWPAPIPersonManagerListener listener, IWPPerson person, WPError error)
    {
        if (listener != null)
        {
            listener.onColorSetForPerson(person, error);
        }
    }

    private static void notifyNicknameSet(IWPAPIPersonManagerListener listener, IWPPerson person, WPError error)
    {
        if (listener != null)
        {
            listener.onNicknameSetForPerson(person, error);
        }
    }

    private static void notifyPhotoSet(IWPAPIPersonManagerListener listener, IWPPerson person, WPError error)
    {
        if (listener != null)
        {
            listener.onPhotoSetForPerson(person, error);
        }
    }

    //region Colors

    /**
     * @param ctx The context used to build the resources for the colors.
     * @return The colors that can be set on a person.
     */
    public static int[] getAvailableColors(Context ctx)
    {
        return PersonColors.getAll(ctx);
    }

    //endregion

    //region Person

    /**
     * @return The current person (the person attached to the current reference).
     */
    public static IWPPerson getCurrentPerson()
    {
        // Returns null rather than throwing when homepage access is denied, so callers must check
        // for null.
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }

        return AppConfig.currentPerson();
    }

    /**
     * @return a list of all persons associated with the current patient.
     */
    public static List<IWPPerson> getPersonList()
    {
        // Null means access was denied, while an empty list means there is no one to show; callers
        // should treat the two differently.
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }

        List<IWPPerson> persons = new ArrayList<>();
        for (IPEPerson p : AppConfig.personCollection().getPeople())
        {
            // Assumes every person in the collection also implements IWPPerson; any other type
            // would throw ClassCastException here.
            persons.add((IWPPerson) p);
        }

        return persons;
    }

    /**
     * Sets the current person
     * @param ctx Current context
     * @param person Selected person
     */
    public static void setCurrentPerson(Context ctx, IWPPerson person)
    {
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED)
        {
            return;
        }

        // A person that is not an IWPPatient, or a null person, is stored as ID -1 instead of
        // being rejected.
        int personId = -1;
        if (person instanceof IWPPatient)
        {
            personId = AppConfig.getPersonId((IWPPatient) person);
        }

        AppConfig.setCurrentPersonId(ctx, personId);
    }

    /**
     * Sets the colour on a person.
     * @param ctx Android Context
     * @param color The index of the selected color.  This index is an index into the array of available colors.
     * @param person Selected person
     * @param listener Callback for when the person colour is set
     */
    public static void setColor(Context ctx, final int color, final IWPPerson person, final IWPAPIPersonManagerListener listener)
    {
        if (!canSetColors()) {
            notifyColorSet(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            return;
        }

        // The index is looked up against the available colors; a lookup result of 0 is treated as
        // an index outside that list.
        int colorValue = PersonColors.getColorValue(ctx, color);

        if (colorValue == 0)
        {
            notifyColorSet(listener, person, new WPError("Invalid color", WPError.WPErrorType.GENERIC_FAILURE));
            return;
        }

        // Assumes the caller's person is also an IPEPerson; passing another IWPPerson type throws
        // ClassCastException before any callback runs.
        final PersonEdit edit = new PersonEdit(ctx, (IPEPerson) person);
        edit.setColor(colorValue);
        PersonalizeClient.instance.submit(Collections.singletonList(edit), new PersonalizeClient.PersonalizeCallback()
        {
            @Override
            public void onSuccess()
            {
                // The edit is saved on the device only after the server accepts it, so a failed
                // request leaves local data unchanged.
                edit.save();
                notifyColorSet(listener, person, null);
            }

            @Override
            public void onFailure()
            {
                WPError err = new WPError("Request server error", WPError.WPErrorType.GENERIC_FAILURE);
                notifyColorSet(listener, person, err);
            }
        });
    }

    /**
     * Sets the nickname on a person.
     * @param ctx Android context
     * @param nickname The new nickname
     * @param person Selected person
     * @param listener Callback for when the person nickname is set
     */
    public static void setNickname(Context ctx, String nickname, final IWPPerson person, final IWPAPIPersonManagerListener listener)
    {
        if (!canSetNicknames()) {
            notifyNicknameSet(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            return;
        }

        // Names of up to 20 characters are accepted. A null nickname skips this check and is
        // submitted as is.
        if (nickname != null && nickname.length() > 20)
        {
            notifyNicknameSet(listener, person, new WPError("Nickname too long", WPError.WPErrorType.GENERIC_FAILURE));
            return;
        }

        final PersonEdit edit = new PersonEdit(ctx, (IPEPerson) person);
        edit.setNickname(nickname);
        PersonalizeClient.instance.submit(Collections.singletonList(edit), new PersonalizeClient.PersonalizeCallback()
        {
            @Override
            public void onSuccess()
            {
                edit.save();
                notifyNicknameSet(listener, person, null);
            }

            @Override
            public void onFailure()
            {
                WPError err = new WPError("Request server error", WPError.WPErrorType.GENERIC_FAILURE);
                notifyNicknameSet(listener, person, err);
            }
        });
    }

    /**
     * Sets the photo for the selected person
     * @param ctx Current context
     * @param photo The bitmap of the photo (pass null to clear the photo)
     * @param person Selected person
     * @param listener Callback for when the person photo is set
     */
    public static void setPhoto(Context ctx, Bitmap photo, final IWPPerson person, final IWPAPIPersonManagerListener listener)
    {
        if (!canSetPhotos()) {
            notifyPhotoSet(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            return;
        }

        final PersonEdit edit = new PersonEdit(ctx, (IPEPerson) person);
        // A null bitmap is an explicit request to remove the photo, not an error.
        if (photo != null)
        {
            edit.setPhoto(photo);
        }
        else
        {
            edit.clearPhoto();
        }

        PersonalizeClient.instance.submit(Collections.singletonList(edit), new PersonalizeClient.PersonalizeCallback()
        {
            @Override
            public void onSuccess()
            {
                edit.save();
                notifyPhotoSet(listener, person, null);
            }

            @Override
            public void onFailure()
            {
                WPError err = new WPError("Request server error", WPError.WPErrorType.GENERIC_FAILURE);
                notifyPhotoSet(listener, person, err);
            }
        });
    }

    //endregion
}
