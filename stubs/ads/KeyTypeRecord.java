// Stand-in for the ad service's key type entry (not served here).
package ads;

public final class KeyTypeRecord {
    public final String typeUrl;
    public final String primitiveName;
    public final String catalogueName;
    public final boolean newKeyAllowed;

    public KeyTypeRecord(String typeUrl, String primitiveName, String catalogueName, boolean newKeyAllowed) {
        this.typeUrl = typeUrl;
        this.primitiveName = primitiveName;
        this.catalogueName = catalogueName;
        this.newKeyAllowed = newKeyAllowed;
    }

    public String typeUrl() {
        return typeUrl;
    }

    public String primitiveName() {
        return primitiveName;
    }

    public String catalogueName() {
        return catalogueName;
    }

    public boolean newKeyAllowed() {
        return newKeyAllowed;
    }
}
