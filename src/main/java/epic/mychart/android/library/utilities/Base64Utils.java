package epic.mychart.android.library.utilities;

import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;

/**
 * Binary values (such as a barcode image) that the server sends as Base64 text, and the streams
 * that encode data.
 */
public final class Base64Utils {
    private Base64Utils() {}

    /** The bytes of the text; null for empty text. */
    public static byte[] decode(String text) {
        return MetadataUtil.isNullOrEmpty(text) ? null : Base64.decode(text, Base64.DEFAULT);
    }

    /** Closes the stream; a failure to close is ignored. */
    public static void closeStream(Closeable stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
