/*
 * Jackson maps the token-refresh reply onto this read-only holder; unknown JSON fields are
 * skipped, and a field missing from the reply stays null.
 */
package hu.drabezo.kreszteszt.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of tokens/: a new access token and its expiry (yyyy-MM-dd'T'HH:mm:ss, local time).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RefreshTokenResponse {
    @JsonProperty("accessToken")
    private String accessToken;
    @JsonProperty("expIn")
    private String expIn;

    /**
     * Jackson uses this no-argument constructor to create the object before it fills the fields.
     */
    public RefreshTokenResponse() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpIn() {
        return expIn;
    }
}
