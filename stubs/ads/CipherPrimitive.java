// Stand-in for the ad service's cipher primitive (not served here): names the key it was built
// from; no cryptography.
package ads;

public final class CipherPrimitive {
    public final int keyId;
    public final String typeUrl;

    public CipherPrimitive(int keyId, String typeUrl) {
        this.keyId = keyId;
        this.typeUrl = typeUrl;
    }
}
