/*
 * Robolectric tests for several app helpers: ad-unit selection from JSON rules, colour and
 * drawable lookup, keyset loading from a flag, parcel round trips and the foreground-work
 * runnables. The shared singletons (FlagStore.instance, the keyset handle and
 * DefaultKeyTypes.CONFIG) are reset before each test or restored in a finally block, because tests
 * write to them. Each test builds its inputs, calls the code once or a few times, and checks
 * either the result or a side effect such as a log entry or a posted notification.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Parcel;
import android.util.Base64;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.foreground.SystemForegroundService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import ads.DefaultKeyTypes;
import ads.Flags;
import ads.KeyTypeRecord;
import ads.ReflectionHelper;
import app.foreground.ForegroundInfoUpdater;
import app.foreground.NotifyForegroundRunnable;
import app.foreground.StartForegroundRunnable;
import app.parcel.NamedCount;
import app.parcel.TextPair;
import flags.FlagStore;
import workmodel.WorkRecord;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The keyset holds two keys, and primaryKeyId 7 names the second one. The expected keyId 7 and
     * typeUrl "b" therefore show that the primary key is found by id, not by its position in the
     * list.
     */
    static final String KEYSET = "{\"primaryKeyId\": 7, \"key\": [{\"keyId\": 3, \"typeUrl\": \"a\"}, {\"keyId\": 7, \"typeUrl\": \"b\"}]}";

    /**
     * FlagStore.instance and the keyset handle are static and outlive a single test. Clearing them
     * here keeps one test's keyset or regex mode from changing another test's result.
     */
    @Before
    public void defaults() {
        l_2.keysetHandle = null;
        FlagStore.instance.values.put(Flags.KEYSET, "");
        FlagStore.instance.values.put(Flags.CASE_INSENSITIVE_REGEX, Boolean.FALSE);
    }

    @Test
    public void theFirstMatchingAdUnitEntryWins() throws Exception {
        // Rule one includes "banner" but excludes "banner_test". Rule two has the invalid pattern
        // "(" and the upper-case "BAN", so it can only match once matching ignores case.
        JSONObject params = new JSONObject("{\"ads\": ["
                + "{\"including\": [\"banner\"], \"excluding\": [\"banner_test\"], \"effective_ad_unit_id\": \"A\"},"
                + "{\"including\": [\"(\", \"BAN\"], \"effective_ad_unit_id\": \"B\"}]}");
        // "banner_main" hits rule one and is not excluded, so the first rule wins with "A".
        assertEquals("A", l_2.getEffectiveAdUnitId(params, "banner_main", "ads"));
        assertEquals("", l_2.getEffectiveAdUnitId(params, "banner_test_1", "ads"));
        // "top_banner" contains "banner" but is still expected to get "", so a name that only
        // holds the pattern later on does not count as a match here.
        assertEquals("", l_2.getEffectiveAdUnitId(params, "top_banner", "ads"));
        // A null parameter object, or a key ("other") that is absent from it, gives an empty id
        // rather than an exception.
        assertEquals("", l_2.getEffectiveAdUnitId(null, "banner_main", "ads"));
        assertEquals("", l_2.getEffectiveAdUnitId(params, "banner_main", "other"));

        // With case-insensitive matching on, "banner_test_1" is still excluded by rule one. It
        // falls through to rule two, where "(" fails to compile but "BAN" matches, so the expected
        // result is "B".
        FlagStore.instance.values.put(Flags.CASE_INSENSITIVE_REGEX, Boolean.TRUE);
        assertEquals("B", l_2.getEffectiveAdUnitId(params, "banner_test_1", "ads"));
        // the bad pattern "(" is reported, not thrown
        assertTrue(ShadowLog.getLogsForTag("AdServices").stream()
                .anyMatch(log -> log.msg.equals("RtbAdapterMap.hasAtleastOneRegexMatch")));
    }

    @Test
    public void colourStateListsComeFromTheFrameworkAndSelectorsAreCached() {
        // Black is a plain colour, so only its default colour is checked. primary_text_light is a
        // selector, so the result must be stateful, and assertSame requires the second lookup to
        // return the very same cached instance.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Color.BLACK, l_2.getColorStateList(context, android.R.color.black).getDefaultColor());
        ColorStateList selector = l_2.getColorStateList(context, android.R.color.primary_text_light);
        assertTrue(selector.isStateful());
        assertSame(selector, l_2.getColorStateList(context, android.R.color.primary_text_light));
        assertNotNull(l_2.getDrawable(context, android.R.drawable.ic_delete));
    }

    /**
     * NO_WRAP keeps the encoded flag value on one line with no line breaks.
     */
    static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void initializeSetsThePrimitiveFromTheKeysetInTheFlag() throws Exception {
        // The flag now carries the base64 keyset, and initialize(null) is expected to read it from
        // there.
        FlagStore.instance.values.put(Flags.KEYSET, base64(KEYSET));
        l_2.initialize(null);
        assertEquals(7, l_2.keysetHandle.keyId);
        assertEquals("b", l_2.keysetHandle.typeUrl);
    }

    @Test
    public void initializeLeavesThePrimitiveUnsetForABadOrMissingKeyset() throws Exception {
        // Four inputs must each leave the handle null: an empty flag, text that is not base64, a
        // keyset whose primary id 9 matches no key, and a valid keyset while an extra key-type
        // record with an empty second field is registered.
        l_2.initialize(new ReflectionHelper());
        assertNull(l_2.keysetHandle);
        FlagStore.instance.values.put(Flags.KEYSET, "not base64!");
        l_2.initialize(null);
        assertNull(l_2.keysetHandle);
        FlagStore.instance.values.put(Flags.KEYSET, base64("{\"primaryKeyId\": 9, \"key\": []}"));
        l_2.initialize(null);
        assertNull(l_2.keysetHandle);

        FlagStore.instance.values.put(Flags.KEYSET, base64(KEYSET));
        KeyTypeRecord incomplete = new KeyTypeRecord("c", "", "TinkPrf", true);
        DefaultKeyTypes.CONFIG.records.add(incomplete);
        // The record is added to the shared DefaultKeyTypes.CONFIG list, so finally removes it
        // even if the assertion fails; otherwise later initialize calls would see it.
        try {
            l_2.initialize(null);
            assertNull(l_2.keysetHandle);
        } finally {
            DefaultKeyTypes.CONFIG.records.remove(incomplete);
        }
    }

    @Test
    public void aLoadedAdIsDestroyedOnSuccess() {
        // The one-element array lets the lambda record the call, because a captured local variable
        // must be effectively final.
        boolean[] destroyed = {false};
        new l_2().onSuccess((ads.AdDestroyable) () -> destroyed[0] = true);
        assertTrue(destroyed[0]);
    }

    @Test
    public void previewGraphsLinkTheBottomMiddleIslandWestToTheCorner() {
        // Checks levels 0 to 5. Side 6 is west (RulesTest.add maps 6 to a dx of -1), so the island
        // at [1][2] must have the one at [0][2] as its western neighbour.
        for (int level = 0; level <= 5; level++) {
            app.puzzle.Island[][] grid = l_2.createGraph(level);
            assertSame(grid[0][2], grid[1][2].getNeighbor(6));
        }
    }

    @Test
    public void parcelsComeBackEqual() {
        // Both objects are written back to back and the parcel is rewound to 0. Each CREATOR must
        // then consume exactly its own bytes, or the TextPair read would start at the wrong
        // position.
        Parcel parcel = Parcel.obtain();
        new NamedCount("islands", 12).writeToParcel(parcel, 0);
        new TextPair("left", "right").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NamedCount count = NamedCount.CREATOR.createFromParcel(parcel);
        TextPair pair = TextPair.CREATOR.createFromParcel(parcel);
        assertEquals("islands", count.label);
        assertEquals(12, count.count);
        assertEquals("left", pair.first);
        assertEquals("right", pair.second);
        parcel.recycle();
    }

    @Test
    public void aWorkSpecIsTrackedOnlyWhenItNeedsTracking() {
        // Record "a" is flagged true and "b" false. Running the updater for "b" and for an id with
        // no record must leave the dispatcher empty; only "a" should be stored and handed to the
        // constraints tracker, once.
        WorkDatabase database = new WorkDatabase();
        database.workRecordDao.records.put("a", new WorkRecord("a", true));
        database.workRecordDao.records.put("b", new WorkRecord("b", false));
        SystemForegroundDispatcher processor = new SystemForegroundDispatcher();
        new ForegroundInfoUpdater(processor, database, "b").run();
        new ForegroundInfoUpdater(processor, database, "missing").run();
        assertTrue(processor.mWorkSpecById.isEmpty());
        new ForegroundInfoUpdater(processor, database, "a").run();
        assertSame(database.workRecordDao.records.get("a"), processor.mWorkSpecById.get("a"));
        assertEquals(1, processor.mConstraintsTracker.tracked.size());
    }

    @Test
    public void theForegroundRunnablesNotifyAndStartTheService() {
        // Notify is expected to post the notification under id 4 through NotificationManager.
        // Start is expected to make the service foreground with id 5 and leave it foreground, not
        // stopped.
        SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).create().get();
        Notification notification = new Notification.Builder(service, "work").setContentTitle("working").build();
        new NotifyForegroundRunnable(service, 4, notification).run();
        assertSame(notification, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4));
        new StartForegroundRunnable(service, 5, notification, 1).run();
        assertEquals(5, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());
    }
}
