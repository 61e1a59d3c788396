// Stand-in for the ad service's key catalogue (not served here): a named catalogue with its
// wrapper and key manager.
package ads;

public final class KeyCatalogue {
    public final String name;

    public KeyCatalogue(String name) {
        this.name = name;
    }

    public Object getWrapper() {
        return name + "Wrapper";
    }

    public Object getKeyManager() {
        return name + "KeyManager";
    }
}
