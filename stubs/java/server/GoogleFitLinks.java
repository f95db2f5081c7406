package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The organization server replacement's (OrgServer's) Google Fit side, from a user's "googleFit" in its data
 * (Available, SyncEnabledTypes, Units, MaxSyncDays, and "links": the patient's linked devices, each LinkedID,
 * AccountID, Name, IsAndroid, DeviceType):
 * <ul>
 * <li>GetGoogleFitInfo {@code {"LinkedID"}}: the info as GoogleFitInfo's JSON, the links as LinkedDevices, and
 * Status IsLinked/IsConnected when the LinkedID is one of the links.</li>
 * <li>LinkGoogleFit {@code {"AccountID", "DeviceName"}}: a new Android link for the account (in place of its old one):
 * {@code {"LinkedID"}}. UnlinkGoogleFit {@code {"AccountID"}} removes the account's link: its {@code {"LinkedID"}}.</li>
 * <li>GetGoogleFitTokens {@code {"AuthCode", "ClientID", "ClientSecret"}}: redeems the sign-in's auth code at Google's
 * token endpoint ({@link #setTokenUrl}, the Google replacement's) and answers AccessToken, RefreshToken and Expiration
 * (milliseconds); null (the server answers 502) when Google refuses or no endpoint is set.</li>
 * <li>AddExternalReadings, the XML AddExternalReadingsRequest (no session: the link is its ExternalLinkID and its strict
 * metadata the link's AccountID): the readings are stored with the user ("readings": DataType, Value, InstantTaken) and the answer is {@code {"Status": "Success"}}, or "Disconnected" for a link that is gone.</li>
 * </ul>
 */
public final class GoogleFitLinks {
    private final JsonObject data;
    private String tokenUrl;

    GoogleFitLinks(JsonObject data) {
        this.data = data;
    }

    public synchronized void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    /** The readings stored for the user (by user name), in the order they came. */
    public synchronized JsonArray readings(String username) {
        for (JsonElement organization : data.getAsJsonArray("organizations")) {
            for (JsonElement user : organization.getAsJsonObject().getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("username").getAsString().equals(username)) {
                    return user.getAsJsonObject().has("readings") ? user.getAsJsonObject().getAsJsonArray("readings").deepCopy() : new JsonArray();
                }
            }
        }
        throw new IllegalArgumentException("No user " + username);
    }

    /** A signed-in user's call; null when it cannot be answered. */
    synchronized JsonObject call(String call, JsonObject user, JsonObject request) throws Exception {
        JsonObject googleFit = user.has("googleFit") ? user.getAsJsonObject("googleFit") : new JsonObject();
        JsonArray links = googleFit.has("links") ? googleFit.getAsJsonArray("links") : new JsonArray();
        googleFit.add("links", links);
        JsonObject answer = new JsonObject();
        switch (call) {
            case "GetGoogleFitInfo":
                googleFit.entrySet().forEach(field -> answer.add(field.getKey(), field.getValue().deepCopy()));
                answer.addProperty("Available", googleFit.has("Available") && googleFit.get("Available").getAsBoolean());
                answer.add("LinkedDevices", answer.remove("links"));
                JsonObject status = new JsonObject();
                boolean linked = request.has("LinkedID") && find(links, "LinkedID", request.get("LinkedID").getAsString()) != null;
                status.addProperty("IsLinked", linked);
                status.addProperty("IsConnected", linked);
                answer.add("Status", status);
                return answer;
            case "LinkGoogleFit":
                links.remove(find(links, "AccountID", request.get("AccountID").getAsString()));
                JsonObject link = new JsonObject();
                link.addProperty("LinkedID", UUID.randomUUID().toString());
                link.add("AccountID", request.get("AccountID"));
                link.add("Name", request.get("DeviceName"));
                link.addProperty("IsAndroid", true);
                link.addProperty("DeviceType", "Android");
                links.add(link);
                answer.add("LinkedID", link.get("LinkedID"));
                return answer;
            case "UnlinkGoogleFit":
                JsonObject removed = find(links, "AccountID", request.get("AccountID").getAsString());
                links.remove(removed);
                answer.add("LinkedID", removed == null ? null : removed.get("LinkedID"));
                return answer;
            default: // GetGoogleFitTokens
                return tokens(request);
        }
    }

    private JsonObject tokens(JsonObject request) throws Exception {
        if (tokenUrl == null) {
            return null;
        }
        String form = "grant_type=authorization_code&code=" + encode(request, "AuthCode") + "&client_id=" + encode(request, "ClientID")
                + "&client_secret=" + encode(request, "ClientSecret");
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(tokenUrl))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
                HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            return null;
        }
        JsonObject google = JsonParser.parseString(response.body()).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.add("AccessToken", google.get("access_token"));
        answer.add("RefreshToken", google.get("refresh_token"));
        answer.addProperty("Expiration", System.currentTimeMillis() + google.get("expires_in").getAsLong() * 1000);
        return answer;
    }

    synchronized JsonObject addExternalReadings(JsonObject organization, InputStream body) throws Exception {
        Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body);
        String linkedId = text(request.getDocumentElement(), "ExternalLinkID");
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", "Disconnected");
        for (JsonElement user : organization.getAsJsonArray("users")) {
            JsonObject googleFit = user.getAsJsonObject().getAsJsonObject("googleFit");
            JsonObject link = googleFit == null || !googleFit.has("links") ? null : find(googleFit.getAsJsonArray("links"), "LinkedID", linkedId);
            NodeList readings = request.getElementsByTagName("NewFlowsheetReading");
            if (link == null || readings.getLength() > 0
                    && !link.get("AccountID").getAsString().equals(text(((Element) readings.item(0)).getElementsByTagName("StrictMetadata").item(0), "Value"))) {
                continue;
            }
            if (!user.getAsJsonObject().has("readings")) {
                user.getAsJsonObject().add("readings", new JsonArray());
            }
            for (int i = 0; i < readings.getLength(); i++) {
                Element reading = (Element) readings.item(i);
                JsonObject stored = new JsonObject();
                stored.addProperty("DataType", Integer.parseInt(text(reading, "DataType")));
                stored.addProperty("Value", Double.parseDouble(text(reading, "NumericValue")));
                stored.addProperty("InstantTaken", text(reading, "InstantTaken"));
                user.getAsJsonObject().getAsJsonArray("readings").add(stored);
            }
            answer.addProperty("Status", "Success");
        }
        return answer;
    }

    private static JsonObject find(JsonArray objects, String field, String value) {
        for (JsonElement object : objects) {
            if (object.getAsJsonObject().get(field).getAsString().equals(value)) {
                return object.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(org.w3c.dom.Node parent, String tag) {
        return ((Element) parent).getElementsByTagName(tag).item(0).getTextContent();
    }

    private static String encode(JsonObject request, String field) {
        return URLEncoder.encode(request.get(field).getAsString(), StandardCharsets.UTF_8);
    }
}
