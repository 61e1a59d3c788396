/*
 * Holds the puzzle options, coin count, challenge unlocks and ad-free period in public fields. The
 * Context constructor loads them from SettingsDatabase, falling back to the same defaults the
 * field initialisers use, and save writes them all back under the same keys. getValue, setValue
 * and isChallengeActivated map string keys onto the fields, and setValue saves only when a value
 * really changed. Without a context nothing is loaded or saved.
 */
package app.puzzle;

import android.content.Context;

import java.util.Calendar;

public final class GameSettings {
    /**
     * Built lazily by getInstance with the no-argument constructor, so it has no context: save
     * does nothing and the challenge arrays stay null.
     */
    public static GameSettings instance = null;

    public Context context;

    public int coins = 500;
    public int columns = 8;
    public int rows = 12;
    public int bridgesPerCoast = 1;
    public int bridgesPerCoastProbabilities = 0;
    public int maxBridgeLength = 0;
    public int challengeCount = 0;
    public int netDensity = 0;
    /**
     * Stored as year*10000 + month*100 + day and hour*100 + minute, the forms
     * hasAdsDisabledExpired compares against.
     */
    public int adsDisabledUntilDate = 0;
    public int adsDisabledUntilTime = 0;

    /**
     * Layout built by rebuildActiveChallenges: 0 at index 0, then each activated challenge id,
     * then 9999 when room is left.
     */
    public int[] activeChallenges;
    /**
     * Parallel to challengeActivated: entry i of each belongs to the same challenge.
     */
    public int[] challengeIds;
    public int[] challengeActivated;
    public int colorSchemeCount;
    public int[] colorSchemes;

    public static GameSettings getInstance() {
        if (GameSettings.instance == null) {
            GameSettings.instance = new GameSettings();
        }

        return GameSettings.instance;
    }

    // default settings, without a context
    public GameSettings() {
        context = null;
    }

    public GameSettings(Context context) {
        this.context = context;
        if (context != null) {
            SettingsDatabase db = new SettingsDatabase(context);
            coins = db.getSetting("coins", 500);
            columns = db.getSetting("columnsActivated", 8);
            rows = db.getSetting("rowsActivated", 12);
            bridgesPerCoast = db.getSetting("bridgesPerCoastActivated", 1);
            bridgesPerCoastProbabilities = db.getSetting("bridgesPerCoastProbabilitiesActivated", 0);
            netDensity = db.getSetting("netDensityActivated", 0);
            maxBridgeLength = db.getSetting("maxBridgeLengthActivated", 0);

            // Only the first five of these ids are read and counted below.
            challengeIds = androidx.activity.l_2.getDefaultValues();
            challengeActivated = new int[5];
            // challengeCount starts at 1 for slot 0 and adds each stored flag; with any challenge
            // on, one more is added, leaving room for the 9999 terminator. Two flags set give 1 +
            // 2 = 3, then 4.
            challengeCount = 1;
            for (int i = 0; i < 5; i++) {
                challengeActivated[i] = db.getSetting(challengeKey(challengeIds[i]), 0);
                challengeCount += challengeActivated[i];
            }
            if (challengeCount > 1)
                ++challengeCount;
            // Needs challengeIds, challengeActivated and challengeCount set first, as done above.
            rebuildActiveChallenges();
            adsDisabledUntilDate = db.getSetting("adsDisabledUntilDate", 0);
            adsDisabledUntilTime = db.getSetting("adsDisabledUntilTime", 0);
        }
    }

    public static String challengeKey(int id) {
        // For id 7 the key becomes "challenge7Activated"; the constructor, save and the key
        // lookups all build keys this way.
        return "challenge_ID_Activated".replace("_ID_", Integer.toString(id));
    }

    // create array with active challenge ids and 9999 terminator
    public final void rebuildActiveChallenges() {
        // With two ids on and challengeCount 4 this gives [0, a, b, 9999]; with none on and
        // challengeCount 1 it is just [0] and no terminator fits.
        activeChallenges = new int[challengeCount];
        activeChallenges[0] = 0;
        int j = 1;
        for (int i = 0; i < challengeIds.length; i++) {
            if (challengeActivated[i] == 1)
                activeChallenges[j++] = challengeIds[i];
        }
        if (j < challengeCount)
            activeChallenges[j] = 9999;
    }

    public final void save() {
        // Without a context the call does nothing; the challenge loop relies on the arrays the
        // Context constructor sets.
        if (context != null) {
            SettingsDatabase db = new SettingsDatabase(context);
            db.putSetting("coins", coins);
            db.putSetting("columnsActivated", columns);
            db.putSetting("rowsActivated", rows);
            db.putSetting("bridgesPerCoastActivated", bridgesPerCoast);
            db.putSetting("bridgesPerCoastProbabilitiesActivated", bridgesPerCoastProbabilities);
            db.putSetting("netDensityActivated", netDensity);
            db.putSetting("maxBridgeLengthActivated", maxBridgeLength);
            for (int i = 0; i < challengeActivated.length; i++) {
                db.putSetting(challengeKey(challengeIds[i]), challengeActivated[i]);
            }
            db.putSetting("adsDisabledUntilDate", adsDisabledUntilDate);
            db.putSetting("adsDisabledUntilTime", adsDisabledUntilTime);
        }
    }

    /* returns true if the given setting or challenge is activated */
    public final boolean isChallengeActivated(String strKey) {
        // Only three scalar settings count as on when nonzero; other keys are matched against
        // challenge keys, and an unknown key gives false.
        switch (strKey) {
            case "bridgesPerCoastProbabilitiesActivated":
                return bridgesPerCoastProbabilities != 0;
            case "netDensityActivated":
                return netDensity != 0;
            case "maxBridgeLengthActivated":
                return maxBridgeLength != 0;
            default: {
                for (int i = 0; i < challengeIds.length; i++) {
                    if (strKey.equals(challengeKey(challengeIds[i])))
                        return challengeActivated[i] != 0;
                }
                return false;
            }
        }
    }

    public final int getValue(String strKey) {
        switch (strKey) {
            case "coins":
                return coins;
            case "columnsActivated":
                return columns;
            case "rowsActivated":
                return rows;
            case "bridgesPerCoastActivated":
                return bridgesPerCoast;
            case "bridgesPerCoastProbabilitiesActivated":
                return bridgesPerCoastProbabilities;
            case "netDensityActivated":
                return netDensity;
            case "maxBridgeLengthActivated":
                return maxBridgeLength;
            case "challengesActivated":
                return challengeCount;
            case "challengesPurchased": {
                // Removes the slot-0 entry and terminator from challengeCount: 4 gives 2
                // purchased, 1 gives 0, and 2 is returned as is.
                int challengeCountNoClassic = challengeCount;
                if (challengeCountNoClassic == 1) {
                    --challengeCountNoClassic;
                }
                else if (challengeCountNoClassic > 2) {
                    challengeCountNoClassic -= 2;
                }
                return challengeCountNoClassic;
            }
            default:
                for (int i = 0; i < challengeIds.length; i++) {
                    if (strKey.equals(challengeKey(challengeIds[i])))
                        return challengeActivated[i];
                }
                return -1;
        }
    }

    public final void setValue(String strKey, int newValue) {
        // Only the seven scalar keys are handled; challenge keys and any other key leave isChanged
        // false, so nothing is saved.
        boolean isChanged = false;

        switch (strKey) {
            case "coins":
                if (coins != newValue) {
                    coins = newValue;
                    isChanged = true;
                }
                break;
            case "columnsActivated":
                if (columns != newValue) {
                    columns = newValue;
                    isChanged = true;
                }
                break;
            case "rowsActivated":
                if (rows != newValue) {
                    rows = newValue;
                    isChanged = true;
                }
                break;
            case "bridgesPerCoastActivated":
                if (bridgesPerCoast != newValue) {
                    bridgesPerCoast = newValue;
                    isChanged = true;
                }
                break;
            case "bridgesPerCoastProbabilitiesActivated":
                if (bridgesPerCoastProbabilities != newValue) {
                    bridgesPerCoastProbabilities = newValue;
                    isChanged = true;
                }
                break;
            case "netDensityActivated":
                if (netDensity != newValue) {
                    netDensity = newValue;
                    isChanged = true;
                }
                break;
            case "maxBridgeLengthActivated":
                if (maxBridgeLength != newValue) {
                    maxBridgeLength = newValue;
                    isChanged = true;
                }
                break;
        }

        if (isChanged)
            save();
    }

    /* Returns true if the ads have been enabled again. */
    public final boolean hasAdsDisabledExpired() {
        // Today becomes year*10000 + Calendar.MONTH*100 + day, with MONTH counted from 0 as
        // Calendar does, and the clock becomes hour*100 + minute, so hour 14, minute 5 gives 1405.
        Calendar calendar = Calendar.getInstance();
        int y4m4d = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        int pastMidnightOneSixty = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

        // True when the stored date is before today, or is today with the stored time at or before
        // now; the default zeros count as expired.
        return adsDisabledUntilDate <= y4m4d &&
                (adsDisabledUntilDate != y4m4d || adsDisabledUntilTime <= pastMidnightOneSixty);
    }
}
