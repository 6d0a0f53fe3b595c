package mitario;

import com.maticoo.sdk.video.exo.M;
import com.maticoo.sdk.video.exo.i0_2;
import com.maticoo.sdk.video.exo.metadata.b_2;

/**
 * Metadata helpers. Metadata handling is not supported, so these methods
 * do nothing and return null.
 */
public final class ExoMetadataUtil {

    /**
     * Intentionally empty, so nothing is written to out for any input.
     */
    public static void writeMetadata(b_2 metadata,
                                     i0_2 out) {
    }

    /**
     * Always returns null, so callers must handle a null byte array.
     */
    public static byte[] getMetadataBytes(b_2 metadata) {
        return null;
    }

    public static M readMetadataEntry(b_2 metadata) {
        return null;
    }
}
