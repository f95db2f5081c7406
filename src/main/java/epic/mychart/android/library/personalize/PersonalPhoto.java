/*
 * Packs a bitmap for upload as a JPEG whose bytes are stored as an int array tagged "JPG", and
 * keeps the bitmap itself apart from the serialized fields.
 */
package epic.mychart.android.library.personalize;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.Base64Utils;

import java.io.ByteArrayOutputStream;

/**
 * A Personal Photo
 */

class PersonalPhoto {
    @SerializedName("FileType") private String _fileType;
    @SerializedName("Data") private int[] _data; // bytes (expressed as ints)

    /**
     * Being transient, the bitmap is left out of Gson serialization, so only the file type and
     * data are sent.
     */
    private transient Bitmap bitmap;

    PersonalPhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
        _fileType = "JPG";
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            // JPEG quality 50 of 100 trades image quality for a smaller payload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOS);
            byte[] bytes = byteArrayOS.toByteArray();
            Base64Utils.closeStream(byteArrayOS);
            _data = new int[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                // Java bytes are signed, and the mask keeps each value in 0 to 255. For example,
                // byte -1 becomes 255 instead of -1.
                _data[i] = bytes[i] & 0xFF;
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
