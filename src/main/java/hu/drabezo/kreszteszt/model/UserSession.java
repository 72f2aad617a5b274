/*
 * Keeps the signed-in user's token and profile in memory for the process, as a singleton created
 * on first use. The session is filled either from a fresh registration response or from the values
 * SettingsSharedPreferences saved at sign-in, and refreshToken later swaps only the access token.
 * Fields start as "" and nulls are turned into "", so callers test for an empty string.
 */
package hu.drabezo.kreszteszt.model;

import android.content.Context;

import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.model.registration.RegistrationResponse;

/**
 * Process-wide holder of the signed-in user. Every getter returns "" when nobody is signed in.
 */
public class UserSession {
    /**
     * Created by the first getInstance call and replaced by clearUser.
     */
    private static UserSession instance;

    private String accessToken = "";
    private String signature = "";
    private String userID = "";
    private String displayName = "";
    private String email = "";
    private String lastLoginDate = "";

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void setUser(RegistrationResponse response, String accessToken, String googleId) {
        this.accessToken = orEmpty(accessToken);
        signature = orEmpty(response.getSignature());
        userID = orEmpty(response.getUserId());
        displayName = orEmpty(response.getDisplayName());
        email = orEmpty(response.getEmail());
        lastLoginDate = orEmpty(response.getLastLogin());
    }

    /**
     * Rebuilds the session from what SettingsSharedPreferences stored at sign-in.
     */
    public void setUserFromSP(Context context, String accessToken, String googleId) {
        this.accessToken = orEmpty(accessToken);
        // The stored getters already return "" for a missing key, so no orEmpty is needed here.
        signature = SettingsSharedPreferences.getSignature(context);
        userID = SettingsSharedPreferences.getUserId(context);
        displayName = SettingsSharedPreferences.getDisplayName(context);
        email = SettingsSharedPreferences.getEmail(context);
        lastLoginDate = SettingsSharedPreferences.getLastLogin(context);
    }

    /**
     * Swaps in a new empty instance instead of blanking the fields; a reference obtained earlier
     * from getInstance still holds the old user's values.
     */
    public void clearUser() {
        instance = new UserSession();
    }

    public void refreshToken(RefreshTokenResponse response) {
        // Only the token is kept; the expiry in the response is not held in memory.
        accessToken = orEmpty(response.getAccessToken());
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserID() {
        return userID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in GMT.
     */
    public String getLastLoginDate() {
        return lastLoginDate;
    }

    /**
     * Turns null into "" so that values from a response are never stored as null.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
