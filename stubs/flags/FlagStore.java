// Stand-in for the ad service's flag store (not served here): flag values by key, each with its
// default: no keyset, case-sensitive patterns.
package flags;

import java.util.HashMap;
import java.util.Map;

import ads.Flags;

public final class FlagStore {
    public static final FlagStore instance = new FlagStore();

    public final Map<String, Object> values = new HashMap<>();

    public FlagStore() {
        values.put(Flags.KEYSET, "");
        values.put(Flags.CASE_INSENSITIVE_REGEX, Boolean.FALSE);
    }
}
