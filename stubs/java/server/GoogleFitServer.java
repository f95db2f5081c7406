package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Google's OAuth token endpoint and Fitness REST API, which are not to be had: the JDK's HttpServer on
 * 127.0.0.1 and a free port, answering from the accounts and data points in stubs/data/googlefit.json (a point's
 * time is "daysAgo" days before today at its local "time"). The app reaches it through its Google API URL setting
 * (GoogleFitClient.sPrefKeyGoogleApiUrl = {@link #url}("")), the organization server replacement through
 * {@link #tokenUrl()}. Endpoints:
 * <ul>
 * <li>POST oauth2/v4/token, form-encoded, for the data's client (client_id, client_secret): grant_type=authorization_code
 * with a code from {@link #newAuthCode} (once) gives access_token, expires_in (the data's tokenLifetimeSeconds) and
 * refresh_token; grant_type=refresh_token with a refresh token it gave gives a new access_token. Anything else: 400
 * invalid_grant.</li>
 * <li>GET fitness/v1/users/me/dataSources/&lt;data source&gt;/datasets/&lt;start ns&gt;-&lt;end ns&gt; with "Authorization: Bearer
 * &lt;access token&gt;": the account's points of that source ending in the range ("point"); .../dataPointChanges?pageToken=t: its
 * points after the first t ("insertedDataPoint"). Both carry nextPageToken, the count of the source's points, from which
 * the next changes are read. An unknown or expired access token gets 401.</li>
 * </ul>
 * Tests call {@link #start()} and {@link #stop()}.
 */
public final class GoogleFitServer {
    public static final String DATA_FILE = "stubs/data/googlefit.json";
    private static final Pattern FITNESS = Pattern.compile("/fitness/v1/users/me/dataSources/([^/]+)/(datasets/(\\d+)-(\\d+)|dataPointChanges)");

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> authCodes = new HashMap<>();
    private final Map<String, JsonObject> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> accessTokens = new HashMap<>();
    private final Map<String, Long> accessTokenExpiry = new HashMap<>();

    private GoogleFitServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/oauth2/v4/token", this::token);
        http.createContext("/fitness/", this::fitness);
        http.start();
    }

    public static GoogleFitServer start() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            return new GoogleFitServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
    }

    public String tokenUrl() {
        return url("oauth2/v4/token");
    }

    /** A one-time auth code for the account, as Google's sign-in gives the app for its server. */
    public synchronized String newAuthCode(String email) {
        String code = "4/" + UUID.randomUUID();
        authCodes.put(code, account(email));
        return code;
    }

    /** The account's name, as Google's sign-in shows it. */
    public String displayName(String email) {
        return account(email).get("name").getAsString();
    }

    private JsonObject account(String email) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("email").getAsString().equals(email)) {
                return account.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No Google account " + email);
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        JsonObject client = data.getAsJsonObject("client");
        boolean clientKnown = client.get("id").getAsString().equals(form.get("client_id")) && client.get("secret").getAsString().equals(form.get("client_secret"));
        JsonObject account = !clientKnown ? null : "authorization_code".equals(form.get("grant_type")) ? authCodes.remove(form.get("code"))
                : "refresh_token".equals(form.get("grant_type")) ? refreshTokens.get(form.get("refresh_token")) : null;
        JsonObject answer = new JsonObject();
        // An unknown client also gets 400 invalid_grant here, where OAuth 2.0 answers
        // invalid_client.
        if (account == null) {
            answer.addProperty("error", "invalid_grant");
            send(exchange, 400, answer);
            return;
        }
        String accessToken = "ya29." + UUID.randomUUID();
        long lifetime = data.get("tokenLifetimeSeconds").getAsLong();
        accessTokens.put(accessToken, account);
        accessTokenExpiry.put(accessToken, System.currentTimeMillis() + lifetime * 1000);
        answer.addProperty("access_token", accessToken);
        answer.addProperty("expires_in", lifetime);
        answer.addProperty("token_type", "Bearer");
        if ("authorization_code".equals(form.get("grant_type"))) {
            String refreshToken = "1//" + UUID.randomUUID();
            refreshTokens.put(refreshToken, account);
            answer.addProperty("refresh_token", refreshToken);
        }
        send(exchange, 200, answer);
    }

    private synchronized void fitness(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        Matcher request = FITNESS.matcher(exchange.getRequestURI().getPath());
        JsonObject account = accessTokens.get(token);
        if (account == null || accessTokenExpiry.get(token) < System.currentTimeMillis()) {
            send(exchange, 401, new JsonObject());
            return;
        } else if (!request.matches()) {
            send(exchange, 404, new JsonObject());
            return;
        }
        JsonObject sources = account.getAsJsonObject("dataSources");
        JsonArray points = sources.has(request.group(1)) ? sources.getAsJsonArray(request.group(1)) : new JsonArray();
        JsonArray answered = new JsonArray();
        boolean changes = request.group(3) == null;
        String query = exchange.getRequestURI().getQuery();
        int from = changes && query != null && query.startsWith("pageToken=") ? Integer.parseInt(query.substring("pageToken=".length())) : 0;
        for (int i = from; i < points.size(); i++) {
            JsonObject point = points.get(i).getAsJsonObject();
            long endNanos = LocalDate.now().minusDays(point.get("daysAgo").getAsLong()).atTime(LocalTime.parse(point.get("time").getAsString()))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() * 1_000_000;
            if (changes || endNanos >= Long.parseLong(request.group(3)) && endNanos <= Long.parseLong(request.group(4))) {
                JsonObject answeredPoint = new JsonObject();
                answeredPoint.addProperty("startTimeNanos", String.valueOf(endNanos));
                answeredPoint.addProperty("endTimeNanos", String.valueOf(endNanos));
                answeredPoint.addProperty("dataTypeName", request.group(1).split(":")[1]);
                answeredPoint.add("originDataSourceId", point.get("origin"));
                answeredPoint.add("value", point.get("value"));
                answered.add(answeredPoint);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("dataSourceId", request.group(1));
        answer.add(changes ? "insertedDataPoint" : "point", answered);
        answer.addProperty("nextPageToken", String.valueOf(points.size()));
        send(exchange, 200, answer);
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
