/*
 * Jackson fills this holder from the registration reply, matching each JSON name given in
 * @JsonProperty to its private field and skipping unknown fields; NON_NULL leaves null fields out
 * when the object is serialized. SettingsSharedPreferences.setUser and UserSession.setUser read
 * the session from it, though both take the access token they store as a separate argument.
 */
package hu.drabezo.kreszteszt.model.registration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of registration/: the session of the signed-in user. expIn is yyyy-MM-dd'T'HH:mm:ss in
 * local time, lastLogin is yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in GMT.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RegistrationResponse {
    @JsonProperty("accessToken")
    private String accessToken;
    @JsonProperty("refreshToken")
    private String refreshToken;
    @JsonProperty("expIn")
    private String expIn;
    @JsonProperty("signature")
    private String signature;
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("email")
    private String email;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("lastLogin")
    private String lastLogin;

    /**
     * Jackson uses this constructor to create the object before setting the fields.
     */
    public RegistrationResponse() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpIn() {
        return expIn;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLastLogin() {
        return lastLogin;
    }
}
