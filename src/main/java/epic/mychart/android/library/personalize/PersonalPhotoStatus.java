package epic.mychart.android.library.personalize;

/**
 * Whether a person has a photo, or had one that is being removed.
 */
public enum PersonalPhotoStatus {
    PHOTO_SET,
    NO_PHOTO,
    /**
     * PHOTO_DELETED differs from NO_PHOTO: there was a photo, and it is being removed.
     */
    PHOTO_DELETED
}
