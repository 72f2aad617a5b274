// Stand-in for the app's REST backend, which cannot be had here: a small HTTP server on 127.0.0.1
// that serves the calls RestClient makes, with its state in memory. It never grants a
// subscription. Start alone: java backend.BackendServer [port] (default 8080), then point the app
// at it with -Dkreszteszt.rootUrl=http://127.0.0.1:<port>/
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    /**
     * The checksum constants of the app's AES256Cipher.
     */
    private static final String KEY = "kt-checksum-key-0123456789abcdef";
    private static final String IV = "kt-checksum-iv-0";
    /**
     * How many entries (one best per user) today's board holds.
     */
    private static final int BOARD_SIZE = 10;
    private static final DateTimeFormatter EXP_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Comparator<Result> RANK = Comparator.comparingInt((Result r) -> -r.reachedPoints)
            .thenComparingInt(r -> r.seconds).thenComparing(r -> r.created);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * State of the running server, new on each start. The server only reads subscriptions; a test
     * may add one to a user's list by its own code.
     */
    public static Store store = new Store();
    private static HttpServer server;

    public static class Store {
        public final Map<String, User> users = new HashMap<>();
        public final Map<String, Token> accessTokens = new HashMap<>();
        public final Map<String, String> refreshTokens = new HashMap<>();
        public final List<Result> results = new ArrayList<>();
    }

    public static class User {
        public final String userId;
        public final String signature;
        public String email;
        public String displayName;
        public Instant lastLogin;
        public final List<Subscription> subscriptions = new ArrayList<>();

        User(String userId, String signature) {
            this.userId = userId;
            this.signature = signature;
        }
    }

    public static class Token {
        public final String userId;
        public LocalDateTime expires;

        public Token(String userId, LocalDateTime expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    /**
     * Live while availability is in the future, expired after.
     */
    public static class Subscription {
        public final String id;
        public final Instant purchased;
        public final Instant availability;

        public Subscription(String id, Instant purchased, Instant availability) {
            this.id = id;
            this.purchased = purchased;
            this.availability = availability;
        }
    }

    /**
     * A posted test result; quizType is "car" or "motor", created is server-local time.
     */
    public static class Result {
        public final String userId;
        public final String userDisplayName;
        public final String quizType;
        public final int reachedPoints;
        public final int seconds;
        public final LocalDateTime created;

        public Result(String userId, String userDisplayName, String quizType, int reachedPoints, int seconds, LocalDateTime created) {
            this.userId = userId;
            this.userDisplayName = userDisplayName;
            this.quizType = quizType;
            this.reachedPoints = reachedPoints;
            this.seconds = seconds;
            this.created = created;
        }
    }

    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts with an empty store; port 0 picks a free port. Returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode body = null;
        try {
            synchronized (BackendServer.class) {
                body = route(exchange);
            }
            if (body == null) {
                status = 204;
            }
        } catch (Status e) {
            status = e.code;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = MAPPER.writeValueAsBytes(body);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static JsonNode route(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        if (call.equals("PUT registration")) {
            return register(bearer, params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (call.equals("GET tokens")) {
            String userId = store.refreshTokens.get(bearer);
            if (userId == null) {
                throw new Status(401);
            }
            return accessToken(userId);
        }
        Token token = store.accessTokens.get(bearer);
        if (token == null || !token.expires.isAfter(LocalDateTime.now()) || !store.users.containsKey(token.userId)) {
            throw new Status(401);
        }
        User user = store.users.get(token.userId);
        switch (call) {
            case "DELETE registration":
                store.users.remove(user.userId);
                store.accessTokens.values().removeIf(t -> t.userId.equals(user.userId));
                store.refreshTokens.values().removeIf(user.userId::equals);
                store.results.removeIf(r -> r.userId.equals(user.userId));
                return null;
            case "GET subscriptions":
                return subscriptions(user, "ACTIVE".equals(query.get("status")));
            case "POST subscription":
                // The stand-in never grants a subscription; the app shows 400 as "subscription disabled".
                throw new Status(400);
            case "GET test/auto":
            case "GET test/motor":
                ArrayNode test = QuestionBank.test(MAPPER, call.endsWith("auto") ? "A" : "M", query.get("groupId"));
                if (test == null) {
                    throw new Status(400);
                }
                return test;
            case "GET test":
                return QuestionBank.byIds(MAPPER, query.get("identifiers"));
            case "POST reports":
                return report(user, MAPPER.readTree(exchange.getRequestBody()));
            case "GET reports/daily":
                ObjectNode daily = MAPPER.createObjectNode().put("createdAt", LocalDate.now().toString());
                ArrayNode reports = daily.putArray("reports");
                for (Result r : board(query.get("quizType"), LocalDate.now())) {
                    reports.addObject().put("amountOfTimeInSeconds", r.seconds)
                            .put("createdAt", GMT.format(r.created.atZone(ZoneId.systemDefault())))
                            .put("reachedPoints", r.reachedPoints).put("userDisplayName", r.userDisplayName).put("userId", r.userId);
                }
                return daily;
            case "GET awards":
                return awards(query.get("quizType"));
            default:
                throw new Status(404);
        }
    }

    /**
     * The Google id token's middle part names the account (sub, email, name); the user is made on
     * first sign-in and keeps its signature.
     */
    private static JsonNode register(String idToken, Map<String, String> form) {
        JsonNode claims;
        try {
            claims = MAPPER.readTree(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]));
        } catch (Exception e) {
            throw new Status(401);
        }
        String userId = claims.path("sub").asText("");
        if (userId.isEmpty()) {
            throw new Status(401);
        }
        User user = store.users.computeIfAbsent(userId, id -> new User(id, randomString()));
        user.email = claims.path("email").asText();
        user.displayName = form.getOrDefault("displayName", claims.path("name").asText());
        Instant now = Instant.now();
        Instant lastLogin = user.lastLogin != null ? user.lastLogin : now;
        user.lastLogin = now;
        String refreshToken = randomString();
        store.refreshTokens.put(refreshToken, userId);
        return accessToken(userId).put("refreshToken", refreshToken).put("signature", user.signature)
                .put("userId", userId).put("email", user.email).put("displayName", user.displayName)
                .put("lastLogin", GMT.format(lastLogin));
    }

    /**
     * A new access token, valid for a day.
     */
    private static ObjectNode accessToken(String userId) {
        String accessToken = randomString();
        LocalDateTime expires = LocalDateTime.now().plusDays(1).withNano(0);
        store.accessTokens.put(accessToken, new Token(userId, expires));
        return MAPPER.createObjectNode().put("accessToken", accessToken).put("expIn", EXP_IN.format(expires));
    }

    private static JsonNode subscriptions(User user, boolean activeOnly) {
        ObjectNode response = MAPPER.createObjectNode().put("id", user.userId).put("email", user.email);
        ArrayNode live = response.putArray("subscriptions");
        ArrayNode expired = response.putArray("expiredSubscriptions");
        for (Subscription s : user.subscriptions) {
            boolean isLive = s.availability.isAfter(Instant.now());
            if (isLive || !activeOnly) {
                (isLive ? live : expired).addObject().put("id", s.id)
                        .put("availability", GMT.format(s.availability)).put("purchased", GMT.format(s.purchased));
            }
        }
        return response;
    }

    /**
     * Records a result whose checksum decrypts to the user's signature plus a time; answers whether
     * it is on today's board.
     */
    private static JsonNode report(User user, JsonNode request) {
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.US_ASCII)));
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(request.path("checksum").asText())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Status(400);
        }
        if (!plain.startsWith(user.signature)) {
            throw new Status(400);
        }
        Result result = new Result(user.userId, user.displayName, request.path("quizType").asText(),
                request.path("reachedPoints").asInt(), request.path("amountOfTimeInSeconds").asInt(), LocalDateTime.now());
        store.results.add(result);
        return MAPPER.createObjectNode().put("onBoard", board(result.quizType, LocalDate.now()).contains(result));
    }

    /**
     * The day's board: each user's best result, ranked by points (desc), then time (asc).
     */
    private static List<Result> board(String quizType, LocalDate day) {
        Map<String, Result> best = new HashMap<>();
        for (Result r : store.results) {
            if (r.quizType.equals(quizType) && r.created.toLocalDate().equals(day)) {
                best.merge(r.userId, r, (a, b) -> RANK.compare(a, b) <= 0 ? a : b);
            }
        }
        return best.values().stream().sorted(RANK).limit(BOARD_SIZE).collect(Collectors.toList());
    }

    /**
     * The winner of each earlier day, latest day first.
     */
    private static JsonNode awards(String quizType) {
        TreeSet<LocalDate> days = new TreeSet<>(Comparator.reverseOrder());
        for (Result r : store.results) {
            if (r.quizType.equals(quizType) && r.created.toLocalDate().isBefore(LocalDate.now())) {
                days.add(r.created.toLocalDate());
            }
        }
        ObjectNode response = MAPPER.createObjectNode().put("createdAt", LocalDate.now().toString());
        ArrayNode awards = response.putArray("awards");
        for (LocalDate day : days) {
            Result r = board(quizType, day).get(0);
            awards.addObject().put("amountOfTimeInSeconds", r.seconds).put("date", day.toString())
                    .put("reachedPoints", r.reachedPoints).put("userDisplayName", r.userDisplayName).put("userId", r.userId);
        }
        return response;
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String randomString() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
