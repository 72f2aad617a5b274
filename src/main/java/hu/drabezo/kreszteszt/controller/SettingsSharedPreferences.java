/*
 * Static helpers that read and write app settings and the signed-in user's session in one private
 * SharedPreferences file. Each write goes through an editor and apply(), so it is saved in the
 * background while later reads in the process already see the new value. setUser stores a whole
 * session in one edit, refreshToken replaces only the access token and its expiry, and clearUser
 * removes exactly the session keys, leaving banner, tutorial, exam and dashboard settings in
 * place. Boolean flags default to false, so each banner or tutorial counts as not closed or not
 * shown until its save method runs once.
 */
package hu.drabezo.kreszteszt.controller;

import android.content.Context;
import android.content.SharedPreferences;

import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.RefreshTokenResponse;
import hu.drabezo.kreszteszt.model.registration.RegistrationResponse;

/**
 * Settings and the signed-in user's session, kept in one SharedPreferences file. String getters
 * return "" for a missing value.
 */
public class SettingsSharedPreferences {
    /**
     * Name of the preferences file that every method here reads and writes.
     */
    private static final String SP_NAME = "settings";

    /**
     * Stored key names; renaming one means values already saved under the old name are no longer
     * found.
     */
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_EXP_IN = "expIn";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LAST_LOGIN = "lastLogin";
    private static final String KEY_EXAM = "exam";
    private static final String KEY_BANNER_CLOSED = "bannerClosed";
    private static final String KEY_DASHBOARD_TYPE = "dashboardSelectedType";
    private static final String KEY_AWARDS_BANNER_CLOSED = "awardsBannerClosed";
    private static final String KEY_LEADERBOARD_BANNER_CLOSED = "leaderboardBannerClosed";
    private static final String KEY_TUTORIAL_SHOWN = "tutorialShown";
    private static final String KEY_TUTORIAL_AWARDS_SHOWN = "tutorialAwardsShown";
    private static final String KEY_NON_REGISTERED_SUBSCRIPTION = "nonRegisteredSubscription";

    /**
     * The keys clearUser removes; a session key added above but left out of this array would
     * survive sign-out.
     */
    private static final String[] USER_KEYS = {KEY_ACCESS_TOKEN, KEY_REFRESH_TOKEN, KEY_EXP_IN,
            KEY_SIGNATURE, KEY_DISPLAY_NAME, KEY_USER_ID, KEY_EMAIL, KEY_LAST_LOGIN};

    /**
     * Looked up on every call rather than cached, so any Context of the app can be passed.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // A missing key gives "" instead of null, so callers test for the empty string.
        return getPreferences(context).getString(key, "");
    }

    private static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Used for one-way flags that are only ever set to true.
     */
    private static void saveTrue(Context context, String key) {
        getPreferences(context).edit().putBoolean(key, true).apply();
    }

    public static String getAccessToken(Context context) {
        return getString(context, KEY_ACCESS_TOKEN);
    }

    public static void saveAccessToken(Context context, String accessToken) {
        saveString(context, KEY_ACCESS_TOKEN, accessToken);
    }

    public static String getRefreshToken(Context context) {
        return getString(context, KEY_REFRESH_TOKEN);
    }

    public static void saveRefreshToken(Context context, String refreshToken) {
        saveString(context, KEY_REFRESH_TOKEN, refreshToken);
    }

    /**
     * Expiry of the access token as yyyy-MM-dd'T'HH:mm:ss in local time.
     */
    public static String getExpIn(Context context) {
        return getString(context, KEY_EXP_IN);
    }

    public static void saveExpIn(Context context, String expIn) {
        saveString(context, KEY_EXP_IN, expIn);
    }

    public static String getSignature(Context context) {
        return getString(context, KEY_SIGNATURE);
    }

    public static void saveSignature(Context context, String signature) {
        saveString(context, KEY_SIGNATURE, signature);
    }

    public static String getDisplayName(Context context) {
        return getString(context, KEY_DISPLAY_NAME);
    }

    public static String getUserId(Context context) {
        return getString(context, KEY_USER_ID);
    }

    public static String getEmail(Context context) {
        return getString(context, KEY_EMAIL);
    }

    public static String getLastLogin(Context context) {
        return getString(context, KEY_LAST_LOGIN);
    }

    /**
     * All eight session values go into one editor and one apply, so they are written together. A
     * null from the response is passed to putString, which removes that key, so its getter then
     * returns "".
     */
    public static void setUser(Context context, RegistrationResponse response, String accessToken) {
        getPreferences(context).edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, response.getRefreshToken())
                .putString(KEY_EXP_IN, response.getExpIn())
                .putString(KEY_SIGNATURE, response.getSignature())
                .putString(KEY_DISPLAY_NAME, response.getDisplayName())
                .putString(KEY_USER_ID, response.getUserId())
                .putString(KEY_EMAIL, response.getEmail())
                .putString(KEY_LAST_LOGIN, response.getLastLogin())
                .apply();
    }

    /**
     * Only the access token and its expiry change; the refresh token, signature and profile stay
     * as setUser left them.
     */
    public static void refreshToken(Context context, RefreshTokenResponse response) {
        getPreferences(context).edit()
                .putString(KEY_ACCESS_TOKEN, response.getAccessToken())
                .putString(KEY_EXP_IN, response.getExpIn())
                .apply();
    }

    /**
     * A single editor removes every session key and applies once.
     */
    public static void clearUser(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Public so callers can read any boolean key with their own default, which is returned when
     * the key is missing.
     */
    public static boolean isChecked(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Unlike the banner and tutorial flags, this one can also be set back to false.
     */
    public static void saveExamChecked(Context context, boolean checked) {
        getPreferences(context).edit().putBoolean(KEY_EXAM, checked).apply();
    }

    public static boolean isBannerClosed(Context context) {
        return isChecked(context, KEY_BANNER_CLOSED, false);
    }

    public static void saveBannerClosed(Context context) {
        saveTrue(context, KEY_BANNER_CLOSED);
    }

    /**
     * BIKE until a type is saved.
     */
    public static Question.TYPE getDashboardSelectedType(Context context) {
        // With nothing saved, the default "BIKE" gives TYPE.BIKE; valueOf throws
        // IllegalArgumentException if the stored name matches no TYPE constant.
        return Question.TYPE.valueOf(getPreferences(context).getString(KEY_DASHBOARD_TYPE, Question.TYPE.BIKE.name()));
    }

    public static void saveDashboardSelectedType(Context context, Question.TYPE type) {
        // The constant's name is stored, so getDashboardSelectedType can turn it back with
        // valueOf.
        saveString(context, KEY_DASHBOARD_TYPE, type.name());
    }

    public static boolean isAwardsClosedBefore(Context context) {
        return isChecked(context, KEY_AWARDS_BANNER_CLOSED, false);
    }

    public static void awardsBannerClosed(Context context) {
        saveTrue(context, KEY_AWARDS_BANNER_CLOSED);
    }

    public static boolean isLeaderboardClosedBefore(Context context) {
        return isChecked(context, KEY_LEADERBOARD_BANNER_CLOSED, false);
    }

    public static void leaderboardBannerClosed(Context context) {
        saveTrue(context, KEY_LEADERBOARD_BANNER_CLOSED);
    }

    /**
     * False until saveTutorialShown runs once; nothing in this class sets it back.
     */
    public static boolean isTutorialShow(Context context) {
        return isChecked(context, KEY_TUTORIAL_SHOWN, false);
    }

    public static void saveTutorialShown(Context context) {
        saveTrue(context, KEY_TUTORIAL_SHOWN);
    }

    public static boolean isTutorialAwardsShow(Context context) {
        return isChecked(context, KEY_TUTORIAL_AWARDS_SHOWN, false);
    }

    public static void saveTutorialAwardsShown(Context context) {
        saveTrue(context, KEY_TUTORIAL_AWARDS_SHOWN);
    }

    /**
     * Id of a subscription bought but not yet registered with the server, or "".
     */
    public static String getNonRegisteredSubscription(Context context) {
        return getString(context, KEY_NON_REGISTERED_SUBSCRIPTION);
    }

    /**
     * Overwrites any id saved before, so only one pending subscription is remembered.
     */
    public static void saveNonRegisteredSubscription(Context context, String subscriptionId) {
        saveString(context, KEY_NON_REGISTERED_SUBSCRIPTION, subscriptionId);
    }

    public static void clearNonRegisteredSubscription(Context context) {
        // After the key is removed, getNonRegisteredSubscription returns "" again.
        getPreferences(context).edit().remove(KEY_NON_REGISTERED_SUBSCRIPTION).apply();
    }
}
