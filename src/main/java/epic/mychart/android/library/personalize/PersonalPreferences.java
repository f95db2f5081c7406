/*
 * Holds the pending personalization edits for one person: nickname, color index and photo. A null
 * field means that value was not edited, and the getters then fall back to the person's current
 * value. hasChanges compares the pending edits with the person's current values. applyChanges
 * writes only the edited values back to the person. The photo status records whether a photo
 * exists or was deleted, and it is serialized with the edits.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.SessionState;

/**
 * A user's personal preferences pertaining to a specific patient
 */

public class PersonalPreferences {
    @SerializedName("PatientIndex") private int _patientIndex;

    @SerializedName("DisplayName") private String _updatedNickname;
    @SerializedName("Photo") private PersonalPhoto _updatedPhoto;
    @SerializedName("PhotoStatus") private PersonalPhotoStatus _photoStatus;
    @SerializedName("ColorIndex") private Integer _updatedColorIndex;
    private transient IPEPerson person;

    public PersonalPreferences(Context context, IPEPerson person) {
        if (person instanceof IPEPatientIndex) {
            _patientIndex = ((IPEPatientIndex) person).getPatientIndex();
        } else {
            // People that do not carry a patient index are sent with -1.
            _patientIndex = -1;
        }
        this.person = person;
        // The starting status reflects whether the person already has a photo, so an unedited
        // entry does not count as a photo change.
        if (person.getPhoto(context, false, null) != null) {
            _photoStatus = PersonalPhotoStatus.PHOTO_SET;
        } else {
            _photoStatus = PersonalPhotoStatus.NO_PHOTO;
        }
    }

    private boolean hasColorChanged(Context context) {
        if (_updatedColorIndex == null) {
            return false;
        }
        // The person's current color is mapped to its server index before comparing. Choosing the
        // index the person already has counts as no change.
        return _updatedColorIndex.intValue() != SessionState.getServerColors().getColorIndex(context,person.getColor(context));
    }

    private boolean hasNicknameChanged() {
        if (_updatedNickname == null) {
            return false;
        }
        return !_updatedNickname.equals(person.getNickname());
    }

    /**
     * Any setPhoto call counts as a change, even with the same image, and so does a delete, even
     * when no photo existed.
     */
    private boolean hasPhotoChanged() {
        boolean haveUpdatedPhoto = _updatedPhoto != null;
        boolean wasPhotoDeleted = _photoStatus == PersonalPhotoStatus.PHOTO_DELETED;
        return haveUpdatedPhoto || wasPhotoDeleted;
    }

    public void applyChanges() {
        if (_updatedNickname != null) {
            person.updateNickname(_updatedNickname);
        }
        if (_updatedColorIndex != null) {
            person.updateColorIndex(_updatedColorIndex);
        }
        // A new photo takes precedence over the deleted status. Otherwise a deletion is applied by
        // clearing the photo.
        if (_updatedPhoto != null) {
            person.updatePhoto(_updatedPhoto.getBitmap());
        } else if (_photoStatus == PersonalPhotoStatus.PHOTO_DELETED) {
            person.updatePhoto(null);
        }
    }

    public void deletePhoto() {
        _updatedPhoto = null;
        _photoStatus = PersonalPhotoStatus.PHOTO_DELETED;
    }

    public int getColor(Context context) {
        if (_updatedColorIndex != null) {
            return SessionState.getServerColors().getColor(context, _updatedColorIndex);
        }
        return person.getColor(context);
    }

    public String getNickname() {
        if (_updatedNickname != null) {
            return _updatedNickname;
        }
        return person.getNickname();
    }

    public IPEPerson getPerson() {
        return person;
    }

    public Bitmap getPhoto(Context context) {
        // The deleted status wins, so the person's existing photo no longer shows once it is
        // deleted.
        if (_photoStatus == PersonalPhotoStatus.PHOTO_DELETED) {
            return null;
        }
        if (_updatedPhoto != null) {
            return _updatedPhoto.getBitmap();
        }
        return person.getPhoto(context, false, null);
    }

    public PersonalPhotoStatus getPhotoStatus() {
        return _photoStatus;
    }

    public boolean hasChanges(Context context) {
        return (hasNicknameChanged() || hasColorChanged(context) || hasPhotoChanged());
    }

    public void setColorIndex(Integer colorIndex) {
        _updatedColorIndex = colorIndex;
    }

    public void setNickname(String nickname) {
        // Blank input resets the nickname to the full name. For example, "  " trims to "", so the
        // pending nickname becomes the person's full name.
        nickname = nickname.trim();
        if (StringUtils.isNullOrEmpty(nickname)) {
            _updatedNickname = person.getFullname();
        } else {
            _updatedNickname = nickname;
        }
    }

    public void setPhoto(Bitmap bitmap) {
        _updatedPhoto = new PersonalPhoto(bitmap);
        // Setting a photo replaces an earlier deletion, so getPhoto returns the new bitmap again.
        _photoStatus = PersonalPhotoStatus.PHOTO_SET;
    }
}
