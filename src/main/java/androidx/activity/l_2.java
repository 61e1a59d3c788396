/*
 * Provides a set of static helpers and an ErrorHandler callback. getColorStateList resolves a
 * colour resource through a shared cache keyed by resources and theme, which it guards with a lock
 * and validates against the current configuration, and falls back to framework lookups. initialize
 * builds a cipher primitive once from a Base64 keyset taken from a flag or a reflectively found
 * method, and keeps it in a static field. getEffectiveAdUnitId picks an override id by testing
 * include and exclude regex lists with matchesAnyRegex. createGraph builds fixed 3x3 island
 * puzzles per level.
 */
package androidx.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import app.puzzle.Island;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.WeakHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

import runtime.AdServices;

import flags.FlagStore;

import res.ColorStateListInflater;
import res.ResourcesCompatCache;

import ads.AdDestroyable;
import ads.Base64Codec;
import ads.CipherPrimitive;
import ads.DefaultKeyTypes;
import ads.EmptyRegistrar;
import ads.ErrorHandler;
import ads.Flags;
import ads.KeyCatalogue;
import ads.KeyHandle;
import ads.KeyTypeRecord;
import ads.KeysetParser;
import ads.ReflectionHelper;
import ads.TinkRegistry;

/**
 * As an ErrorHandler, onSuccess destroys the delivered result and onError discards the failure;
 * every other member is static and needs no instance.
 */
public class l_2 implements ErrorHandler {
    /**
     * Shared instance slot; nothing in this class assigns or reads it.
     */
    public static l_2 instance;

    public l_2() {}

    /**
     * The argument is ignored, so all three constructors produce the same stateless object.
     */
    public l_2(int value) {}

    public l_2(Object value) {}

    /**
     * The message is used as given: no placeholders are filled in, so checkArgument("bad size",
     * false) throws IllegalArgumentException with exactly "bad size".
     */
    public static void checkArgument(String errorMessageTemplate, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(errorMessageTemplate);
        }
    }

    /**
     * Throws a NullPointerException carrying the message when ref is null; it returns nothing, so
     * callers cannot chain the checked value.
     */
    public static void checkNotNull(Object ref, String message) {
        if (ref == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Works in two phases that take the same lock separately: a validated cache lookup, then on a
     * miss a resolve-and-inflate step whose result is stored for the next caller. Only
     * XML-inflated lists are cached; values that come from the framework fallbacks are returned
     * but never stored.
     */
    public static ColorStateList getColorStateList(Context context, int i) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        // One key object serves both the lookup and the later store, so an inflated entry lands
        // under the same resources and theme pair it was looked up with.
        ResourcesCompatCache.ResourcesKey key = new ResourcesCompatCache.ResourcesKey(resources, theme);
        Object cacheLock = ResourcesCompatCache.colorStateCacheLock;

        ColorStateList inflated;
        ColorStateList result;

        // Look for a cached entry that still matches the current configuration and theme
        cached: {
            // The lock covers both the read and the removal of a stale entry, so no other thread
            // sees the array between the check and the remove.
            synchronized (cacheLock) {
                SparseArray<ResourcesCompatCache.ColorStateListEntry> sparseArray = ResourcesCompatCache.colorStateCache.get(key);
                inflated = null;

                if (sparseArray != null && sparseArray.size() > 0) {
                    ResourcesCompatCache.ColorStateListEntry cacheColorStateListEntry = sparseArray.get(i);
                    if (cacheColorStateListEntry != null) {
                        // A hit needs an equal configuration and a matching theme: a null theme
                        // matches only entries saved with themeHash 0, otherwise the hashes must
                        // be equal. For example, an entry saved under a theme hashing to 12345 is
                        // served only while the current theme also hashes to 12345 and the
                        // configuration is unchanged.
                        if (cacheColorStateListEntry.configuration.equals(resources.getConfiguration()) && ((theme == null && cacheColorStateListEntry.themeHash == 0) || (theme != null && cacheColorStateListEntry.themeHash == theme.hashCode()))) {
                            result = cacheColorStateListEntry.value;
                            break cached;
                        }
                        // An entry that no longer matches is dropped here, so later lookups do not
                        // keep testing it; a fresh one is appended below if inflation succeeds.
                        sparseArray.remove(i);
                    }
                }

                // A null result marks a miss and sends control into the resolve step below.
                result = null;
            }
        }

        if (result == null) {
            // A per-thread TypedValue is reused because getValue writes into it; one shared
            // instance would let concurrent calls overwrite each other's data.
            ThreadLocal<TypedValue> typedValues = ResourcesCompatCache.typedValues;
            TypedValue currentTypedValue = typedValues.get();
            if (currentTypedValue == null) {
                currentTypedValue = new TypedValue();
                typedValues.set(currentTypedValue);
            }

            // Passing true resolves references, so the type checked below describes the final
            // value rather than an intermediate reference.
            resources.getValue(i, currentTypedValue, true);
            int type = currentTypedValue.type;

            // A plain color value has no XML to inflate, so it goes straight to the framework lookup
            // below.
            boolean isColorInt = type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
            if (!isColorInt) {
                XmlResourceParser xml = resources.getXml(i);
                try {
                    // Any inflation failure is logged and leaves inflated null, which routes the
                    // call to the framework branches instead of the cache.
                    inflated = ColorStateListInflater.inflate(resources, xml, theme);
                } catch (Exception e) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }

            if (inflated != null) {
                // The lock is taken again because it was released during inflation; the array for
                // the key may have been created by another thread in the meantime, so it is
                // fetched afresh.
                synchronized (ResourcesCompatCache.colorStateCacheLock) {

                    WeakHashMap<ResourcesCompatCache.ResourcesKey, SparseArray<ResourcesCompatCache.ColorStateListEntry>> weakHashMap = ResourcesCompatCache.colorStateCache;
                    SparseArray<ResourcesCompatCache.ColorStateListEntry> sparseArray2 = weakHashMap.get(key);
                    if (sparseArray2 == null) {
                        sparseArray2 = new SparseArray<>();
                        weakHashMap.put(key, sparseArray2);
                    }

                    result = inflated;
                    // The entry records the configuration and theme current at this moment, which
                    // is what the check at the top compares against on later calls.
                    sparseArray2.append(i, new ResourcesCompatCache.ColorStateListEntry(inflated, key.resources.getConfiguration(), theme));
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = ResourcesCompatCache.ColorStateListApi23.getColorStateList(resources, i, theme);
            } else {
                result = resources.getColorStateList(i);
            }
        }

        return result;
    }

    /**
     * Stays null until initialize completes; once set, later initialize calls return at once.
     */
    public static CipherPrimitive keysetHandle;

    /**
     * Obtains a keyset string, decodes it, parses it, registers key types and stores the resulting
     * primitive. Every early return leaves keysetHandle null, so a later call tries again from the
     * start. Reflection failures propagate to the caller as the declared exceptions, while keyset
     * and registry failures are swallowed.
     */
    public static void initialize(ReflectionHelper reflection) throws IllegalAccessException, InvocationTargetException {
        if (keysetHandle != null) {
            return; // Already initialized
        }

        // TextUtils.isEmpty treats a null flag value and an empty string alike, and both trigger
        // the reflective fallback.
        String defaultKeySetString = (String) FlagStore.instance.values.get(Flags.KEYSET);
        if (TextUtils.isEmpty(defaultKeySetString)) {
            String invoked = null;
            if (reflection != null) {
                // The method is found by the two opaque arguments and invoked with a null
                // receiver, which works only for a static method whose result is cast to String.
                Method method = reflection.findMethod("hwvIMOeohSBrCWT4pVkQok22g/l0cZbbqOTmNbjObWwcwhLlaFMNibQmd2cIB1Vb", "24f7+wNdQe8HQwz0gPH2QIzxUp8iQNA20yBU7Dg74Sc=");
                if (method != null) {
                    invoked = (String) method.invoke(null);
                }
            }

            // Either no helper, no method or a null return ends initialization here without
            // touching keysetHandle.
            if (invoked == null) {
                return;
            }

            defaultKeySetString = invoked;
        }

        byte[] defaultKeySet;
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which ends the call
            // quietly with nothing stored.
            defaultKeySet = Base64Codec.decode(defaultKeySetString, true);
        } catch (IllegalArgumentException ilg) {
            return;
        }

        try {
            KeyHandle keyHandle = KeysetParser.parse(defaultKeySet);

            // Each record is validated in order; an empty field throws, the catch below ends
            // initialization, and any registrations already made by earlier records remain in
            // place.
            for (KeyTypeRecord keyTypeEntry : (Iterable<KeyTypeRecord>) DefaultKeyTypes.CONFIG.entries()) {
                if (keyTypeEntry.typeUrl().isEmpty()) {
                    throw new GeneralSecurityException("Missing type_url.");
                } else if (keyTypeEntry.primitiveName().isEmpty()) {
                    throw new GeneralSecurityException("Missing primitive_name.");
                } else if (keyTypeEntry.catalogueName().isEmpty()) {
                    throw new GeneralSecurityException("Missing catalogue_name.");
                } else {
                    // Records with any of these catalogue names are passed over, so this loop
                    // registers no wrapper or key manager for them; every other name is looked up
                    // and registered.
                    if (keyTypeEntry.catalogueName().equals("TinkAead") || keyTypeEntry.catalogueName().equals("TinkMac") || keyTypeEntry.catalogueName().equals("TinkHybridDecrypt") || keyTypeEntry.catalogueName().equals("TinkHybridEncrypt") || keyTypeEntry.catalogueName().equals("TinkPublicKeySign") || keyTypeEntry.catalogueName().equals("TinkPublicKeyVerify") || keyTypeEntry.catalogueName().equals("TinkStreamingAead") || keyTypeEntry.catalogueName().equals("TinkDeterministicAead")) {
                        continue;
                    }
                    KeyCatalogue catalogue = TinkRegistry.getCatalogue(keyTypeEntry.catalogueName());
                    TinkRegistry.registerWrapper(catalogue.getWrapper());
                    // The record's newKeyAllowed flag is passed along with the key manager at
                    // registration.
                    TinkRegistry.registerKeyManager(catalogue.getKeyManager(), keyTypeEntry.newKeyAllowed());
                }
            }

            // This wrapper is registered after the loop and before the primitive is requested
            // below.
            TinkRegistry.registerWrapper(new EmptyRegistrar());
            // The field is set only when getPrimitive returns normally, so a
            // GeneralSecurityException here leaves it null.
            keysetHandle = (CipherPrimitive) keyHandle.getPrimitive(CipherPrimitive.class);
            return;
        } catch (GeneralSecurityException ignored) {
            // Initialization is abandoned and the primitive stays unset
        }
    }

    /**
     * Returns true as soon as one pattern matches at the start of value; null inputs, an empty
     * array or no match at all give false. A pattern that fails to compile is reported and skipped
     * rather than aborting the search.
     */
    public static boolean matchesAnyRegex(JSONArray regexArray, String value) {
        if (regexArray == null || value == null) {
            return false;
        }
        for (int i = 0; i < regexArray.length(); i++) {
            Pattern p;
            String regexStr = regexArray.optString(i);
            try {
                // The flag is read again for every pattern. With it, "ABC" and "abc" both match the
                // value "abc_1".
                if (((Boolean) FlagStore.instance.values.get(Flags.CASE_INSENSITIVE_REGEX)).booleanValue()) {
                    p = Pattern.compile(regexStr, Pattern.CASE_INSENSITIVE);
                } else {
                    p = Pattern.compile(regexStr);
                }
                // lookingAt anchors at the start but not the end: "abc" matches "abc_1" but not
                // "x_abc". An empty pattern matches every value, since a zero-length prefix always
                // succeeds.
                if (p.matcher(value).lookingAt()) {
                    return true;
                }
            } catch (PatternSyntaxException ex) {
                // After the report the loop moves on, so one bad pattern does not hide a match by
                // a later one.
                AdServices.instance.errorReporter.report("RtbAdapterMap.hasAtleastOneRegexMatch", ex);
            }
        }
        return false;
    }



    public static Drawable getDrawable(Context context, int resId) {
        // Delegates with the context's own theme, so themed attributes in the drawable resolve
        // against the caller's theme.
        return ResourcesCompatCache.DrawableLoader.getDrawable(context.getResources(), resId, context.getTheme());
    }

    // Builds the 3x3 island grid for the given level; unknown levels yield null
    public static Island[][] createGraph(int level) {
        // Islands are stored as grid[x][y], matching the (x, y) passed to each Island constructor.
        Island[][] grid = new Island[3][3];
        // Every case creates the same nine disabled islands with directions {0, 2, 4, 6}, links
        // the same neighbours and marks the same edges built; cases differ only in their addBridge
        // calls and pending flags.
        switch (level) {
            case 5: {
                // From the links below, direction 2 points to x+1, 4 to y+1, 6 to x-1 and 0 to
                // y-1.
                int[] a = new int[] {0, 2, 4, 6};
                grid[0][0] = new Island(0,0, a);
                grid[0][0].enabled = false;
                grid[1][0] = new Island(1,0, a);
                grid[1][0].enabled = false;
                grid[2][0] = new Island(2,0, a);
                grid[2][0].enabled = false;
                grid[0][1] = new Island(0,1, a);
                grid[0][1].enabled = false;
                grid[1][1] = new Island(1,1, a);
                grid[1][1].enabled = false;
                grid[2][1] = new Island(2,1, a);
                grid[2][1].enabled = false;
                grid[0][2] = new Island(0,2, a);
                grid[0][2].enabled = false;
                grid[1][2] = new Island(1,2, a);
                grid[1][2].enabled = false;
                grid[2][2] = new Island(2,2, a);
                grid[2][2].enabled = false;
                // Each of the twelve grid edges is linked from both ends; for example, (0,0)
                // points to (1,0) via 2 and (1,0) points back via 6.
                grid[0][0].setNeighbor(2, grid[1][0], false);
                grid[0][0].setNeighbor(4, grid[0][1], false);
                grid[1][0].setNeighbor(2, grid[2][0], false);
                grid[1][0].setNeighbor(4, grid[1][1], false);
                grid[1][0].setNeighbor(6, grid[0][0], false);
                grid[2][0].setNeighbor(4, grid[2][1], false);
                grid[2][0].setNeighbor(6, grid[1][0], false);
                grid[0][1].setNeighbor(0, grid[0][0], false);
                grid[0][1].setNeighbor(2, grid[1][1], false);
                grid[0][1].setNeighbor(4, grid[0][2], false);
                grid[1][1].setNeighbor(0, grid[1][0], false);
                grid[1][1].setNeighbor(2, grid[2][1], false);
                grid[1][1].setNeighbor(4, grid[1][2], false);
                grid[1][1].setNeighbor(6, grid[0][1], false);
                grid[2][1].setNeighbor(0, grid[2][0], false);
                grid[2][1].setNeighbor(6, grid[1][1], false);
                grid[2][1].setNeighbor(4, grid[2][2], false);
                grid[0][2].setNeighbor(0, grid[0][1], false);
                grid[0][2].setNeighbor(2, grid[1][2], false);
                grid[1][2].setNeighbor(6, grid[0][2], false);
                grid[1][2].setNeighbor(0, grid[1][1], false);
                grid[1][2].setNeighbor(2, grid[2][2], false);
                grid[2][2].setNeighbor(0, grid[2][1], false);
                grid[2][2].setNeighbor(6, grid[1][2], false);
                // setBuilt is called once per edge from its left or upper island, for eleven of
                // the twelve edges; the edge between (2,1) and (2,2) gets no call.
                grid[0][0].setBuilt(2, 1, true);
                grid[0][0].setBuilt(4, 1, true);
                grid[1][0].setBuilt(2, 1, true);
                grid[1][0].setBuilt(4, 1, true);
                grid[2][0].setBuilt(4, 1, true);
                grid[0][1].setBuilt(2, 1, true);
                grid[0][1].setBuilt(4, 1, true);
                grid[1][1].setBuilt(2, 1, true);
                grid[1][1].setBuilt(4, 1, true);
                grid[0][2].setBuilt(2, 1, true);
                grid[1][2].setBuilt(2, 1, true);
                // Level 5 has a single bridge, from (0,1) towards (1,1).
                grid[0][1].addBridge(2, 1);
                // Pending marks every island in columns x=1 and x=2, six in all.
                grid[1][0].pending = true;
                grid[1][1].pending = true;
                grid[1][2].pending = true;
                grid[2][0].pending = true;
                grid[2][1].pending = true;
                grid[2][2].pending = true;
                return grid;
            }

            case 4: {
                int[] a = new int[] {0, 2, 4, 6};
                grid[0][0] = new Island(0,0, a);
                grid[0][0].enabled = false;
                grid[1][0] = new Island(1,0, a);
                grid[1][0].enabled = false;
                grid[2][0] = new Island(2,0, a);
                grid[2][0].enabled = false;
                grid[0][1] = new Island(0,1, a);
                grid[0][1].enabled = false;
                grid[1][1] = new Island(1,1, a);
                grid[1][1].enabled = false;
                grid[2][1] = new Island(2,1, a);
                grid[2][1].enabled = false;
                grid[0][2] = new Island(0,2, a);
                grid[0][2].enabled = false;
                grid[1][2] = new Island(1,2, a);
                grid[1][2].enabled = false;
                grid[2][2] = new Island(2,2, a);
                grid[2][2].enabled = false;
                grid[0][0].setNeighbor(2, grid[1][0], false);
                grid[0][0].setNeighbor(4, grid[0][1], false);
                grid[1][0].setNeighbor(2, grid[2][0], false);
                grid[1][0].setNeighbor(4, grid[1][1], false);
                grid[1][0].setNeighbor(6, grid[0][0], false);
                grid[2][0].setNeighbor(4, grid[2][1], false);
                grid[2][0].setNeighbor(6, grid[1][0], false);
                grid[0][1].setNeighbor(0, grid[0][0], false);
                grid[0][1].setNeighbor(2, grid[1][1], false);
                grid[0][1].setNeighbor(4, grid[0][2], false);
                grid[1][1].setNeighbor(0, grid[1][0], false);
                grid[1][1].setNeighbor(2, grid[2][1], false);
                grid[1][1].setNeighbor(4, grid[1][2], false);
                grid[1][1].setNeighbor(6, grid[0][1], false);
                grid[2][1].setNeighbor(0, grid[2][0], false);
                grid[2][1].setNeighbor(6, grid[1][1], false);
                grid[2][1].setNeighbor(4, grid[2][2], false);
                grid[0][2].setNeighbor(0, grid[0][1], false);
                grid[0][2].setNeighbor(2, grid[1][2], false);
                grid[1][2].setNeighbor(6, grid[0][2], false);
                grid[1][2].setNeighbor(0, grid[1][1], false);
                grid[1][2].setNeighbor(2, grid[2][2], false);
                grid[2][2].setNeighbor(0, grid[2][1], false);
                grid[2][2].setNeighbor(6, grid[1][2], false);
                grid[0][0].setBuilt(2, 1, true);
                grid[0][0].setBuilt(4, 1, true);
                grid[1][0].setBuilt(2, 1, true);
                grid[1][0].setBuilt(4, 1, true);
                grid[2][0].setBuilt(4, 1, true);
                grid[0][1].setBuilt(2, 1, true);
                grid[0][1].setBuilt(4, 1, true);
                grid[1][1].setBuilt(2, 1, true);
                grid[1][1].setBuilt(4, 1, true);
                grid[0][2].setBuilt(2, 1, true);
                grid[1][2].setBuilt(2, 1, true);
                // Level 4 has bridges from (0,2) up to (0,1) and right to (1,2), and from (1,2) up
                // to (1,1).
                grid[0][2].addBridge(0, 1);
                grid[0][2].addBridge(2, 1);
                grid[1][2].addBridge(0, 1);
                // These are the same bridges as level 3, but (1,1) is also pending here, giving
                // six pending islands against five.
                grid[0][0].pending = true;
                grid[1][0].pending = true;
                grid[1][1].pending = true;
                grid[2][0].pending = true;
                grid[2][1].pending = true;
                grid[2][2].pending = true;
                return grid;
            }

            case 3:  {
                int[] a = new int[] {0, 2, 4, 6};
                grid[0][0] = new Island(0,0, a);
                grid[0][0].enabled = false;
                grid[1][0] = new Island(1,0, a);
                grid[1][0].enabled = false;
                grid[2][0] = new Island(2,0, a);
                grid[2][0].enabled = false;
                grid[0][1] = new Island(0,1, a);
                grid[0][1].enabled = false;
                grid[1][1] = new Island(1,1, a);
                grid[1][1].enabled = false;
                grid[2][1] = new Island(2,1, a);
                grid[2][1].enabled = false;
                grid[0][2] = new Island(0,2, a);
                grid[0][2].enabled = false;
                grid[1][2] = new Island(1,2, a);
                grid[1][2].enabled = false;
                grid[2][2] = new Island(2,2, a);
                grid[2][2].enabled = false;
                grid[0][0].setNeighbor(2, grid[1][0], false);
                grid[0][0].setNeighbor(4, grid[0][1], false);
                grid[1][0].setNeighbor(2, grid[2][0], false);
                grid[1][0].setNeighbor(4, grid[1][1], false);
                grid[1][0].setNeighbor(6, grid[0][0], false);
                grid[2][0].setNeighbor(4, grid[2][1], false);
                grid[2][0].setNeighbor(6, grid[1][0], false);
                grid[0][1].setNeighbor(0, grid[0][0], false);
                grid[0][1].setNeighbor(2, grid[1][1], false);
                grid[0][1].setNeighbor(4, grid[0][2], false);
                grid[1][1].setNeighbor(0, grid[1][0], false);
                grid[1][1].setNeighbor(2, grid[2][1], false);
                grid[1][1].setNeighbor(4, grid[1][2], false);
                grid[1][1].setNeighbor(6, grid[0][1], false);
                grid[2][1].setNeighbor(0, grid[2][0], false);
                grid[2][1].setNeighbor(6, grid[1][1], false);
                grid[2][1].setNeighbor(4, grid[2][2], false);
                grid[0][2].setNeighbor(0, grid[0][1], false);
                grid[0][2].setNeighbor(2, grid[1][2], false);
                grid[1][2].setNeighbor(6, grid[0][2], false);
                grid[1][2].setNeighbor(0, grid[1][1], false);
                grid[1][2].setNeighbor(2, grid[2][2], false);
                grid[2][2].setNeighbor(0, grid[2][1], false);
                grid[2][2].setNeighbor(6, grid[1][2], false);
                grid[0][0].setBuilt(2, 1, true);
                grid[0][0].setBuilt(4, 1, true);
                grid[1][0].setBuilt(2, 1, true);
                grid[1][0].setBuilt(4, 1, true);
                grid[2][0].setBuilt(4, 1, true);
                grid[0][1].setBuilt(2, 1, true);
                grid[0][1].setBuilt(4, 1, true);
                grid[1][1].setBuilt(2, 1, true);
                grid[1][1].setBuilt(4, 1, true);
                grid[0][2].setBuilt(2, 1, true);
                grid[1][2].setBuilt(2, 1, true);
                // Level 3 places three bridges, all starting from the bottom row.
                grid[0][2].addBridge(0, 1);
                grid[0][2].addBridge(2, 1);
                grid[1][2].addBridge(0, 1);
                // The pending set covers four corners plus (1,0) and (2,1); the middle island is
                // left out.
                grid[0][0].pending = true;
                grid[1][0].pending = true;
                grid[2][0].pending = true;
                grid[2][1].pending = true;
                grid[2][2].pending = true;
                return grid;
            }

            case 2:  {
                int[] a = new int[] {0, 2, 4, 6};
                grid[0][0] = new Island(0,0, a);
                grid[0][0].enabled = false;
                grid[1][0] = new Island(1,0, a);
                grid[1][0].enabled = false;
                grid[2][0] = new Island(2,0, a);
                grid[2][0].enabled = false;
                grid[0][1] = new Island(0,1, a);
                grid[0][1].enabled = false;
                grid[1][1] = new Island(1,1, a);
                grid[1][1].enabled = false;
                grid[2][1] = new Island(2,1, a);
                grid[2][1].enabled = false;
                grid[0][2] = new Island(0,2, a);
                grid[0][2].enabled = false;
                grid[1][2] = new Island(1,2, a);
                grid[1][2].enabled = false;
                grid[2][2] = new Island(2,2, a);
                grid[2][2].enabled = false;
                grid[0][0].setNeighbor(2, grid[1][0], false);
                grid[0][0].setNeighbor(4, grid[0][1], false);
                grid[1][0].setNeighbor(2, grid[2][0], false);
                grid[1][0].setNeighbor(4, grid[1][1], false);
                grid[1][0].setNeighbor(6, grid[0][0], false);
                grid[2][0].setNeighbor(4, grid[2][1], false);
                grid[2][0].setNeighbor(6, grid[1][0], false);
                grid[0][1].setNeighbor(0, grid[0][0], false);
                grid[0][1].setNeighbor(2, grid[1][1], false);
                grid[0][1].setNeighbor(4, grid[0][2], false);
                grid[1][1].setNeighbor(0, grid[1][0], false);
                grid[1][1].setNeighbor(2, grid[2][1], false);
                grid[1][1].setNeighbor(4, grid[1][2], false);
                grid[1][1].setNeighbor(6, grid[0][1], false);
                grid[2][1].setNeighbor(0, grid[2][0], false);
                grid[2][1].setNeighbor(6, grid[1][1], false);
                grid[2][1].setNeighbor(4, grid[2][2], false);
                grid[0][2].setNeighbor(0, grid[0][1], false);
                grid[0][2].setNeighbor(2, grid[1][2], false);
                grid[1][2].setNeighbor(6, grid[0][2], false);
                grid[1][2].setNeighbor(0, grid[1][1], false);
                grid[1][2].setNeighbor(2, grid[2][2], false);
                grid[2][2].setNeighbor(0, grid[2][1], false);
                grid[2][2].setNeighbor(6, grid[1][2], false);
                grid[0][0].setBuilt(2, 1, true);
                grid[0][0].setBuilt(4, 1, true);
                grid[1][0].setBuilt(2, 1, true);
                grid[1][0].setBuilt(4, 1, true);
                grid[2][0].setBuilt(4, 1, true);
                grid[0][1].setBuilt(2, 1, true);
                grid[0][1].setBuilt(4, 1, true);
                grid[1][1].setBuilt(2, 1, true);
                grid[1][1].setBuilt(4, 1, true);
                grid[0][2].setBuilt(2, 1, true);
                grid[1][2].setBuilt(2, 1, true);
                // Level 2 gives the centre island a bridge in each of the four directions.
                grid[1][1].addBridge(0, 1);
                grid[1][1].addBridge(2, 1);
                grid[1][1].addBridge(4, 1);
                grid[1][1].addBridge(6, 1);
                // Pending covers the four corners and (2,1); (1,1) itself and its other side
                // neighbours are not pending.
                grid[0][0].pending = true;
                grid[0][2].pending = true;
                grid[2][0].pending = true;
                grid[2][1].pending = true;
                grid[2][2].pending = true;
                return grid;
            }

            case 1: {
                int[] a = new int[] {0, 2, 4, 6};
                grid[0][0] = new Island(0,0, a);
                grid[0][0].enabled = false;
                grid[1][0] = new Island(1,0, a);
                grid[1][0].enabled = false;
                grid[2][0] = new Island(2,0, a);
                grid[2][0].enabled = false;
                grid[0][1] = new Island(0,1, a);
                grid[0][1].enabled = false;
                grid[1][1] = new Island(1,1, a);
                grid[1][1].enabled = false;
                grid[2][1] = new Island(2,1, a);
                grid[2][1].enabled = false;
                grid[0][2] = new Island(0,2, a);
                grid[0][2].enabled = false;
                grid[1][2] = new Island(1,2, a);
                grid[1][2].enabled = false;
                grid[2][2] = new Island(2,2, a);
                grid[2][2].enabled = false;
                grid[0][0].setNeighbor(2, grid[1][0], false);
                grid[0][0].setNeighbor(4, grid[0][1], false);
                grid[1][0].setNeighbor(2, grid[2][0], false);
                grid[1][0].setNeighbor(4, grid[1][1], false);
                grid[1][0].setNeighbor(6, grid[0][0], false);
                grid[2][0].setNeighbor(4, grid[2][1], false);
                grid[2][0].setNeighbor(6, grid[1][0], false);
                grid[0][1].setNeighbor(0, grid[0][0], false);
                grid[0][1].setNeighbor(2, grid[1][1], false);
                grid[0][1].setNeighbor(4, grid[0][2], false);
                grid[1][1].setNeighbor(0, grid[1][0], false);
                grid[1][1].setNeighbor(2, grid[2][1], false);
                grid[1][1].setNeighbor(4, grid[1][2], false);
                grid[1][1].setNeighbor(6, grid[0][1], false);
                grid[2][1].setNeighbor(0, grid[2][0], false);
                grid[2][1].setNeighbor(6, grid[1][1], false);
                grid[2][1].setNeighbor(4, grid[2][2], false);
                grid[0][2].setNeighbor(0, grid[0][1], false);
                grid[0][2].setNeighbor(2, grid[1][2], false);
                grid[1][2].setNeighbor(6, grid[0][2], false);
                grid[1][2].setNeighbor(0, grid[1][1], false);
                grid[1][2].setNeighbor(2, grid[2][2], false);
                grid[2][2].setNeighbor(0, grid[2][1], false);
                grid[2][2].setNeighbor(6, grid[1][2], false);
                grid[0][0].setBuilt(2, 1, true);
                grid[0][0].setBuilt(4, 1, true);
                grid[1][0].setBuilt(2, 1, true);
                grid[1][0].setBuilt(4, 1, true);
                grid[2][0].setBuilt(4, 1, true);
                grid[0][1].setBuilt(2, 1, true);
                grid[0][1].setBuilt(4, 1, true);
                grid[1][1].setBuilt(2, 1, true);
                grid[1][1].setBuilt(4, 1, true);
                grid[0][2].setBuilt(2, 1, true);
                grid[1][2].setBuilt(2, 1, true);
                // Level 1 has one bridge, from the bottom-right corner (2,2) left to (1,2).
                grid[2][2].addBridge(6, 1);
                // Pending covers the centre and three of its side neighbours, leaving (2,1) out.
                grid[0][1].pending = true;
                grid[1][0].pending = true;
                grid[1][1].pending = true;
                grid[1][2].pending = true;
                return grid;
            }

            case 0: {
                int[] a = new int[] {0, 2, 4, 6};
                grid[0][0] = new Island(0,0, a);
                grid[0][0].enabled = false;
                grid[1][0] = new Island(1,0, a);
                grid[1][0].enabled = false;
                grid[2][0] = new Island(2,0, a);
                grid[2][0].enabled = false;
                grid[0][1] = new Island(0,1, a);
                grid[0][1].enabled = false;
                grid[1][1] = new Island(1,1, a);
                grid[1][1].enabled = false;
                grid[2][1] = new Island(2,1, a);
                grid[2][1].enabled = false;
                grid[0][2] = new Island(0,2, a);
                grid[0][2].enabled = false;
                grid[1][2] = new Island(1,2, a);
                grid[1][2].enabled = false;
                grid[2][2] = new Island(2,2, a);
                grid[2][2].enabled = false;
                grid[0][0].setNeighbor(2, grid[1][0], false);
                grid[0][0].setNeighbor(4, grid[0][1], false);
                grid[1][0].setNeighbor(2, grid[2][0], false);
                grid[1][0].setNeighbor(4, grid[1][1], false);
                grid[1][0].setNeighbor(6, grid[0][0], false);
                grid[2][0].setNeighbor(4, grid[2][1], false);
                grid[2][0].setNeighbor(6, grid[1][0], false);
                grid[0][1].setNeighbor(0, grid[0][0], false);
                grid[0][1].setNeighbor(2, grid[1][1], false);
                grid[0][1].setNeighbor(4, grid[0][2], false);
                grid[1][1].setNeighbor(0, grid[1][0], false);
                grid[1][1].setNeighbor(2, grid[2][1], false);
                grid[1][1].setNeighbor(4, grid[1][2], false);
                grid[1][1].setNeighbor(6, grid[0][1], false);
                grid[2][1].setNeighbor(0, grid[2][0], false);
                grid[2][1].setNeighbor(6, grid[1][1], false);
                grid[2][1].setNeighbor(4, grid[2][2], false);
                grid[0][2].setNeighbor(0, grid[0][1], false);
                grid[0][2].setNeighbor(2, grid[1][2], false);
                grid[1][2].setNeighbor(6, grid[0][2], false);
                grid[1][2].setNeighbor(0, grid[1][1], false);
                grid[1][2].setNeighbor(2, grid[2][2], false);
                grid[2][2].setNeighbor(0, grid[2][1], false);
                grid[2][2].setNeighbor(6, grid[1][2], false);
                grid[0][0].setBuilt(2, 1, true);
                grid[0][0].setBuilt(4, 1, true);
                grid[1][0].setBuilt(2, 1, true);
                grid[1][0].setBuilt(4, 1, true);
                grid[2][0].setBuilt(4, 1, true);
                grid[0][1].setBuilt(2, 1, true);
                grid[0][1].setBuilt(4, 1, true);
                grid[1][1].setBuilt(2, 1, true);
                grid[1][1].setBuilt(4, 1, true);
                grid[0][2].setBuilt(2, 1, true);
                grid[1][2].setBuilt(2, 1, true);
                // Level 0 bridges the centre up to (1,0) and right to (2,1), and unlike the other
                // levels it marks no island pending.
                grid[1][1].addBridge(0, 1);
                grid[1][1].addBridge(2, 1);
                return grid;
            }

            default: {
                return null;
            }
        }
    }

    public static int[] getDefaultValues() {
        // A new array is built on every call, so a caller that changes it does not affect later
        // callers.
        return new int[] {1, 2, 3, 4, 5};
    }

    @Override
    public void onSuccess(Object result) {
        ((AdDestroyable) result).destroy();
    }

    @Override
    public void onError(Throwable th) {

    }


    /**
     * Scans the array under key in order and returns the first entry's effective_ad_unit_id whose
     * "including" patterns match originalAdUnit and whose "excluding" patterns do not. Null
     * params, a missing array or no matching entry all give "". For example, an entry with
     * including ["ca-app"] and excluding ["ca-app-test"] is chosen for "ca-app-1" but skipped for
     * "ca-app-test-1".
     */
    public static String getEffectiveAdUnitId(JSONObject params, String originalAdUnit, String key) {
        if (params == null) {
            return "";
        }

        JSONArray entries = params.optJSONArray(key);
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                // Array elements that are not JSON objects are skipped rather than ending the
                // scan.
                if (entry != null) {
                    JSONArray includePatterns = entry.optJSONArray("including");
                    JSONArray excludePatterns = entry.optJSONArray("excluding");
                    // A missing "including" list gives false, so that entry can never be chosen; a
                    // missing "excluding" list also gives false, which excludes nothing. A null
                    // originalAdUnit fails every include check.
                    if (matchesAnyRegex(includePatterns, originalAdUnit) && !matchesAnyRegex(excludePatterns, originalAdUnit)) {
                        // The default of "" covers a matching entry that has no id field, and it
                        // also ends the scan, so later entries are not tried.
                        return entry.optString("effective_ad_unit_id", "");
                    }
                }
            }
        }

        return "";
    }


}
