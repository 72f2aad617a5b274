/*
 * Wraps one shared Spring RestTemplate for the quiz backend's REST API: test generation, question
 * review, registration, subscriptions, daily leaderboard and awards. Most calls first ask
 * needTokenRefresh whether the stored access token expires within four hours. If so, they call
 * refreshToken, which fetches new tokens and writes them to both UserSession and
 * SettingsSharedPreferences. Only then does the request read the access token for its Bearer
 * header. Responses are decoded by Jackson into JsonNode or model types, and a 4xx or 5xx status
 * reaches the caller as a Spring exception rather than as a return value.
 */
package hu.drabezo.kreszteszt.network;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.analytics.FirebaseAnalytics;

import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.model.RefreshTokenResponse;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.awards.AwardsResponse;
import hu.drabezo.kreszteszt.model.leaderboard.LeaderboardResponse;
import hu.drabezo.kreszteszt.model.leaderboard.PostLeaderboardRequest;
import hu.drabezo.kreszteszt.model.leaderboard.PostLeaderboardResponse;
import hu.drabezo.kreszteszt.model.registration.RegistrationResponse;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionCreateRequest;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class RestClient {

    /**
     * Created lazily by getInstance on first use and then shared by all callers.
     */
    private static RestClient restClient;

    /**
     * Form field names for the registration body.
     */
    private static final String DISPLAY_NAME = "displayName";
    private static final String DEVICE_NAME = "deviceName";

    /**
     * Form field names for the subscription body built from a SubscriptionCreateRequest.
     */
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String SUBSCRIPTION_ID = "subscriptionId";
    private static final String CHECKSUM = "checksum";

    /**
     * Can be overridden by the system property. Every endpoint path is concatenated straight onto
     * it, so it must end with '/': for example, "test/auto" gives ".../api/v4/test/auto".
     */
    private String rootUrl = System.getProperty("kreszteszt.rootUrl", "https://quiz-api.example/api/v4/");
    /**
     * Field initializers run before the constructor body, so the factory with its timeouts is in
     * place before the constructor swaps the converters.
     */
    private RestTemplate restTemplate = new RestTemplate(clientHttpRequestFactory());

    public static RestClient getInstance() {
        if (restClient == null) {
            restClient = new RestClient();
        }
        return restClient;
    }

    private RestClient() {
        // Clearing first leaves exactly two converters. The form converter writes MultiValueMap
        // bodies as form data, and Jackson writes other bodies and reads every response as JSON.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Installs the pass-through interceptor as the only one in a fresh list.
        restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(new HttpBasicAuthenticatorInterceptor());
    }

    private SimpleClientHttpRequestFactory clientHttpRequestFactory() {
        SimpleClientHttpRequestFactory clientHttpRequestFactory = new SimpleClientHttpRequestFactory();
        // Both timeouts are in milliseconds, so a stalled read or connect fails after 60 seconds.
        clientHttpRequestFactory.setReadTimeout(60000);
        clientHttpRequestFactory.setConnectTimeout(60000);
        return clientHttpRequestFactory;
    }

    /**
     * Generates an Auto test
     *
     * @param groupId Groupid if any
     * @return JsonNode of questions
     */
    public JsonNode generateAuto(Context context, String groupId) throws ParseException {
        // initiate headers
        if (needTokenRefresh(context)) {
            // The refresh must finish before the header below reads the access token, otherwise
            // the expiring token would be sent.
            refreshToken(context);
        }
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        // Read after any refresh, so this is the newest stored access token.
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(httpHeaders);
        // The URL is fully built by concatenation, so no template variables are supplied.
        HashMap<String, String> uriVariables = new HashMap<>();
        String url = rootUrl.concat("test/auto");
        // An empty groupId means no filter. For example, groupId "12" gives
        // "test/auto?groupId=12". A null groupId throws NullPointerException here.
        if (!groupId.equals("")) {
            url = url.concat("?groupId=").concat(groupId);
        }
        // exchange throws on a 4xx or 5xx status, so getBody is reached only for a successful
        // response.
        return restTemplate.exchange(url, HttpMethod.GET, httpEntity, JsonNode.class, uriVariables).getBody();
    }

    /**
     * Generates a Motor test
     *
     * @param groupId Groupid if any
     * @return JsonNode of questions
     */
    public JsonNode generateMotor(Context context, String groupId) throws ParseException {
        // initiate headers
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        // Same flow as generateAuto, with only the path differing.
        String url = rootUrl.concat("test/motor");
        if (!groupId.equals("")) {
            url = url.concat("?groupId=").concat(groupId);
        }
        return restTemplate.exchange(url, HttpMethod.GET, httpEntity, JsonNode.class, uriVariables).getBody();
    }

    /**
     * Requests question items from the server based on IDs
     *
     * @param identifiers Identifiers of question items seperated by comma
     * @return JsonNode of the questions
     */
    public JsonNode reviewQuestions(Context context, String identifiers) throws ParseException {
        // initiate headers
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        // The comma-separated identifiers are appended unchecked, so "3,7,9" gives
        // "test?identifiers=3,7,9". Unlike groupId, an empty value still adds the parameter.
        String url = rootUrl.concat("test?identifiers=").concat(identifiers);
        return restTemplate.exchange(url, HttpMethod.GET, httpEntity, JsonNode.class, uriVariables).getBody();
    }

    /**
     * Deletes the current registration.
     */
    public Void deleteRegistration(Context context) throws ParseException {
        // initiate headers
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        // Sends an empty form body with the DELETE.
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(body, httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        // With Void.class the body is not decoded, so a successful call returns null.
        return restTemplate.exchange(rootUrl.concat("registration/"), HttpMethod.DELETE, httpEntity, Void.class, uriVariables).getBody();
    }


    /**
     * Uses the access token passed in instead of the stored one, and does no refresh check. The
     * display and device names go as form fields in a PUT to registration/.
     */
    public RegistrationResponse registration(String accessToken, String displayName, String deviceName) {
        // initiate headers
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add(DISPLAY_NAME, displayName);
        body.add(DEVICE_NAME, deviceName);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + accessToken);
        HttpEntity httpEntity = new HttpEntity(body, httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        return restTemplate.exchange(rootUrl.concat("registration/"), HttpMethod.PUT, httpEntity, RegistrationResponse.class, uriVariables).getBody();
    }


    public Void createSubscription(Context context, SubscriptionCreateRequest subscriptionCreateRequest) throws ParseException {
        // initiate headers
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        // Each value of the request becomes one form field under the keys declared above.
        body.add(DEVICE_ID_KEY, subscriptionCreateRequest.getDeviceId());
        body.add(SUBSCRIPTION_ID, subscriptionCreateRequest.getSubscriptionId());
        body.add(CHECKSUM, subscriptionCreateRequest.getChecksum());
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(body, httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        // Returns null on success because the response type is Void.
        return restTemplate.exchange(rootUrl.concat("subscription/"), HttpMethod.POST, httpEntity, Void.class, uriVariables).getBody();
    }

    public SubscriptionsResponse listSubscriptions(Context context) throws ParseException {
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        // initiate headers
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        // Fetches all subscriptions, unlike listActiveSubscriptions, which filters by status.
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        String url = rootUrl.concat("subscriptions/");
        return restTemplate.exchange(url, HttpMethod.GET, httpEntity, SubscriptionsResponse.class, uriVariables).getBody();
    }

    public SubscriptionsResponse listActiveSubscriptions(Context context) throws ParseException {
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        // initiate headers
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        // The status filter is fixed in the query string, so the server is asked only for ACTIVE
        // subscriptions.
        String url = rootUrl.concat("subscriptions?status=ACTIVE");
        return restTemplate.exchange(url, HttpMethod.GET, httpEntity, SubscriptionsResponse.class, uriVariables).getBody();
    }

    public LeaderboardResponse getDailyLeaderboard(Context context, String quizType) throws ParseException {
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        // initiate headers
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        // quizType is appended as the query value, so "A" gives "reports/daily?quizType=A".
        String url = rootUrl.concat("reports/daily?quizType=" + quizType);
        return restTemplate.exchange(url, HttpMethod.GET, httpEntity, LeaderboardResponse.class, uriVariables).getBody();
    }

    public PostLeaderboardResponse postDailyLeaderboard(Context context, String quizType, int score, long elapsedTime, String checksum) throws ParseException {
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        // The constructor takes checksum first, unlike this method's parameter order, so swapping
        // arguments here would mislabel the fields.
        PostLeaderboardRequest postLeaderboardRequest = new PostLeaderboardRequest(checksum, quizType, score, elapsedTime);
        // initiate headers
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        // The request object is not a MultiValueMap, so Jackson sends it as a JSON body rather
        // than form data.
        HttpEntity httpEntity = new HttpEntity(postLeaderboardRequest, httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        String url = rootUrl.concat("reports/");
        return restTemplate.exchange(url, HttpMethod.POST, httpEntity, PostLeaderboardResponse.class, uriVariables).getBody();
    }

    public AwardsResponse getAwards(Context context, String quizType) throws ParseException {
        if (needTokenRefresh(context)) {
            refreshToken(context);
        }
        // initiate headers
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getAccessToken(context));
        HttpEntity httpEntity = new HttpEntity(httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        // Same single-query-parameter pattern as getDailyLeaderboard, on the awards path.
        String url = rootUrl.concat("awards?quizType=" + quizType);
        return restTemplate.exchange(url, HttpMethod.GET, httpEntity, AwardsResponse.class, uriVariables).getBody();
    }

    /**
     * Refreshes the current session's token
     */
    public void refreshToken(Context context) {
        // initiate headers
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        // Authenticates with the stored refresh token, not the access token, so it still works
        // once the access token is stale.
        httpHeaders.set("Authorization", "Bearer " + SettingsSharedPreferences.getRefreshToken(context));
        HttpEntity httpEntity = new HttpEntity(httpHeaders);
        HashMap<String, String> uriVariables = new HashMap<>();
        // Does not call needTokenRefresh itself, so refreshing never recurses into another
        // refresh.
        RefreshTokenResponse refreshTokenResponse = restTemplate.exchange(rootUrl.concat("tokens/"), HttpMethod.GET, httpEntity, RefreshTokenResponse.class, uriVariables).getBody();
        // The new tokens go to both the in-memory session and SharedPreferences. Later calls read
        // the access token and expiry from SharedPreferences, so skipping that write would leave
        // them using the old values.
        UserSession.getInstance().refreshToken(refreshTokenResponse);
        SettingsSharedPreferences.refreshToken(context, refreshTokenResponse);
    }

    /**
     * Decides whether a refresh is needed by comparing the stored expiry with now plus four hours.
     * It throws ParseException if the stored expiry does not match the pattern below.
     */
    private boolean needTokenRefresh(Context context) throws ParseException {
        // With no stored access token there is no session to refresh. Callers therefore get a 401
        // HttpClientErrorException, just as if the server had rejected them.
        if (SettingsSharedPreferences.getAccessToken(context).isEmpty()) {
            throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED);
        }
        String expIn = SettingsSharedPreferences.getExpIn(context);
        // A missing expiry is logged to Firebase Analytics and treated as expiring, forcing a
        // refresh.
        if (expIn == null || expIn.isEmpty()) {
            FirebaseAnalytics.getInstance(context).logEvent("date_is_empty", null);
            return true;
        }
        // The pattern has no zone, so the expiry is parsed as local time in the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date expInDate = sdf.parse(SettingsSharedPreferences.getExpIn(context));
        Calendar refreshDate = Calendar.getInstance();
        refreshDate.setTime(new Date());
        // Refreshes ahead of time. At 10:00 the check time is 14:00, so an expiry of 13:30
        // triggers a refresh, while 15:00 does not.
        refreshDate.add(Calendar.HOUR_OF_DAY, 4);
        return refreshDate.getTime().after(expInDate);
    }
}
