package epic.mychart.android.library.utilities;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers for the streams that encode data.
 */
public final class Base64Utils {
    private Base64Utils() {}

    /** Closes the stream; a failure to close is ignored. */
    public static void closeStream(Closeable stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
