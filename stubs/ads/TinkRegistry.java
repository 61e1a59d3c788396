// Stand-in for the ad service's key registry (not served here): records the wrappers and key
// managers registered with it.
package ads;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TinkRegistry {
    public static final List<Object> wrappers = new ArrayList<>();
    public static final Map<Object, Boolean> keyManagers = new LinkedHashMap<>();

    public static KeyCatalogue getCatalogue(String name) {
        return new KeyCatalogue(name);
    }

    public static synchronized void registerWrapper(Object wrapper) {
        wrappers.add(wrapper);
    }

    public static synchronized void registerKeyManager(Object keyManager, boolean newKeyAllowed) {
        keyManagers.put(keyManager, newKeyAllowed);
    }
}
