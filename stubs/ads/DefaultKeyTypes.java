// Stand-in for the ad service's default key type configuration (not served here).
package ads;

import java.util.ArrayList;
import java.util.List;

public final class DefaultKeyTypes {
    public static final DefaultKeyTypes CONFIG = new DefaultKeyTypes();

    public final List<KeyTypeRecord> records = new ArrayList<>();

    public DefaultKeyTypes() {
        records.add(new KeyTypeRecord("type.googleapis.com/google.crypto.tink.AesGcmKey", "Aead", "TinkAead", true));
        records.add(new KeyTypeRecord("type.googleapis.com/google.crypto.tink.HmacKey", "Mac", "TinkMac", true));
    }

    public List<KeyTypeRecord> entries() {
        return records;
    }
}
