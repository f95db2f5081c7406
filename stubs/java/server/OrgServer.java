package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the organizations' server, which is not to be had: the JDK's HttpServer on 127.0.0.1
 * and a free port. Its data (the organizations) is in one file, stubs/data/orgserver.json, and every
 * answer is computed from it. Endpoints:
 * <ul>
 * <li>GET /phonebook.xml: the organizations as a phonebook, {@code <Phonebook><Customer>…</Customer></Phonebook>}.
 * Each field of an organization becomes the element of the same name that WebServer.parseXml reads;
 * its "options" become {@code <ArrayOfOptions><Option><key/><value/></Option></ArrayOfOptions>}; its "users" and "terms" stay on
 * the server.</li>
 * <li>POST &lt;organization url&gt;Authenticate {@code {"Username", "Password"}}: the AuthenticateResponse JSON. A wrong
 * password (or an unknown user) is Failed; after {@value #MAX_TRIES} wrong ones in a row the user is locked out
 * (MaxAttemptsExceeded, even with the right password); then a user whose "status" is Inactive gets LoginInactive, a
 * "passwordExpired" one PasswordExpired, the others Success. Success and PasswordExpired carry a fresh token and the
 * user's account, user name (PatientUsername and AuthUsername, as the app's device sign-in keeps it), "name" (Nickname), "features" (FeatureInformation.EnabledFeatures), security points, the data's SessionTimeout and InactivityTimeout (minutes), the 2017 feature bit 64
 * (expired passwords changed in the app) and the 2014 bit 1 (patient-entered flowsheets).</li>
 * <li>POST &lt;organization url&gt;GetPatientAccesses: the patients the token's user is a proxy for (PatientAccess JSON),
 * each with a fresh token of the user's and its Nickname (a saved one, else its Name).</li>
 * <li>POST &lt;organization url&gt;GetLoginToken and GetMyChartUrl {@code {"feature", …}}: the portal page of the feature
 * on this server, &lt;organization url&gt;portal/&lt;feature&gt; (GetLoginToken's at &lt;organization url&gt;authentication/&lt;feature&gt;
 * with a fresh "token" of the user's that signs the page in), and the organization's URL as the allowed URLs.</li>
 * <li>GET &lt;organization url&gt;portal/&lt;path&gt;: the portal's static resources ("portalResources": scripts, styles and images
 * with their type and Cache-Control, which tells a cache how long it may keep them).</li>
 * <li>POST &lt;organization url&gt;TestResults/List (a GetTestResultsRequest XML) and testList ({@code ["next item id"]}): pages
 * of the user's test results (see {@link #testResults} and {@link #testList}).</li>
 * <li>POST &lt;organization url&gt;UpdateTaskStatus {@code {"TaskID", "TaskInstant", "TaskType", "Status"}}: records the status of
 * the user's to-do task ("tasks"), 404 for a task the user has not; {@link #taskStatus} reads it.</li>
 * <li>POST &lt;organization url&gt;SavePersonalPreferences: the persons' nicknames, colours and photos (see
 * {@link #savePersonalPreferences}).</li>
 * <li>POST &lt;organization url&gt;ChangePassword {@code {"OldPassword", "NewPassword"}} (what the portal's
 * security/changepassword page posts, signed in with its page token): 200 and the new password stored (no longer expired)
 * if the old one is the user's, else 403.</li>
 * <li>POST &lt;organization url&gt;AddDevice {@code {"DeviceKey"}}: registers this device key for the signed-in user (its "devices",
 * inactive until saved) and answers {@code <AddDeviceResponse><Status>AddDeviceSucceeded</Status><Token>device id</Token>…}.
 * SaveDevice {@code {"DeviceKey", "DeviceID", "Remove"}} makes that device active, or with Remove revoked (inactive): "true", or
 * "false" for a device the user has not registered. An Authenticate with "AuthType" DEVICE_TOKEN ("Password" = the device key)
 * checks the user's device instead of the password: an unknown one is SecondaryLoginDeviceNotFound, an inactive one
 * SecondaryLoginDeviceInActive.</li>
 * <li>POST &lt;organization url&gt;GetOrgTermsConditions: the organization's "terms" text (no token needed). A user whose "termsAccepted" is
 * false gets ShowTerms=Show from Authenticate until POST &lt;organization url&gt;AcceptOrgTermsConditions sets it true.</li>
 * <li>Two-factor: Authenticate answers a user's "twoFactor" fields as they are (TwoFactorStatus, TwoFactorAllowedDestinations,
 * AllowTrustedDevices, MaskedEmail, MaskedPhone; others get Disabled). With Required or EnrollmentRequired, its token serves
 * only POST GetTwoFactorInformation (the same as TwoFactorInformation JSON), SendTwoFactorCode {@code {"Destination"}} (a new
 * random code for the session, printed and kept for {@link #lastCodeSent()}) and ValidateTwoFactorCode {@code {"Code"}} (200 and the session
 * passes if it is the code sent, else 403) until the code passes.</li>
 * <li>The home page (homeCall): POST GetItemFeed, the feed of the user's persons (the user, then the user's patients) as
 * Subjects from their "feedItems" and "exploreMore"; GetFeedItemDetails {@code {"Url"}}, the item whose Link is
 * epichttp://&lt;Url&gt; (kept for {@link #lastFeedItemDetails()}); AuditExploreMoreView {@code {"EncryptedCctIds"}},
 * 200 when each is one of the persons' Explore More items.</li>
 * <li>MyChart Now: POST api_2018/&lt;patient index&gt;/Now/GetCurrentContext, the "nowEncounter" of that person (0 the user,
 * then the user's patients) as {@code {"Encounter"}}, or {@code {}}; GetPatientAccesses gives a patient with one its "Context"
 * as NowContextId.</li>
 * <li>Workflow steps: POST GetCurrentWorkflowStep {@code {"EncounterCSN"}}, the "WorkflowStep" of that nowEncounter as
 * {@code {"CurrentWorkflowStepDetails"}}.</li>
 * <li>Google Fit (GetGoogleFitInfo, LinkGoogleFit, UnlinkGoogleFit, GetGoogleFitTokens, signed in, and AddExternalReadings, by
 * the link): see {@link GoogleFitLinks}, {@link #googleFit()}.</li>
 * </ul>
 * The signed-in calls need "Authorization: MyChart &lt;token&gt;" with a token this server gave; others get 401.
 * The app reaches it only through its settings: the custom server switch on and the custom server
 * URL ({@code MyChartManager.sPrefKeyCustomServerUrl}) set to {@link #phonebookUrl()}. Tests call
 * {@link #start()} and {@link #stop()}; by hand (from the project directory):
 * {@code mvn -q -o test-compile exec:java -Dexec.mainClass=server.OrgServer -Dexec.classpathScope=test}.
 */
public final class OrgServer {
    public static final String DATA_FILE = "stubs/data/orgserver.json";
    public static final int MAX_TRIES = 5;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<JsonObject, Integer> wrongTries = new HashMap<>();
    private final Set<String> twoFactorPending = new HashSet<>();
    private final Map<String, String> twoFactorCodes = new HashMap<>();
    private final Random random = new Random();
    private String lastCodeSent;
    private String lastFeedItemDetails;
    /** The login pages' one-time tokens by "&lt;AuthType&gt; &lt;organization url&gt; &lt;token&gt;". */
    private final Map<String, JsonObject> loginTokens = new HashMap<>();
    /** The persons' photos by their name under &lt;organization url&gt;photos/. */
    private final Map<String, byte[]> photos = new HashMap<>();
    private final GoogleFitLinks googleFit;
    /** The PDFs the appointment calls made, by ID. */
    private final Map<String, byte[]> documents = new HashMap<>();

    private OrgServer(JsonObject data) throws IOException {
        this.data = data;
        googleFit = new GoogleFitLinks(data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/phonebook.xml", exchange -> send(exchange, "application/xml", phonebook()));
        http.createContext("/", this::organizationCall);
        http.start();
    }

    public static OrgServer start() throws IOException {
        return start(Paths.get(DATA_FILE));
    }

    public static OrgServer start(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new OrgServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The URL of path on this server, e.g. url("phonebook.xml"). */
    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
    }

    public String phonebookUrl() {
        return url("phonebook.xml");
    }

    /** The Google Fit side: its Google token endpoint is set there, and its stored readings read. */
    public GoogleFitLinks googleFit() {
        return googleFit;
    }

    /** The last two-factor code the server sent (the user's mailbox), or null. */
    public synchronized String lastCodeSent() {
        return lastCodeSent;
    }

    private String phonebook() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Phonebook>\n");
        for (JsonElement organization : data.getAsJsonArray("organizations")) {
            xml.append("  <Customer>\n");
            for (Map.Entry<String, JsonElement> field : organization.getAsJsonObject().entrySet()) {
                if (field.getKey().equals("users") || field.getKey().equals("terms")) {
                    continue;
                } else if (field.getKey().equals("options")) {
                    xml.append("    <ArrayOfOptions>\n");
                    for (Map.Entry<String, JsonElement> option : field.getValue().getAsJsonObject().entrySet()) {
                        xml.append("      <Option>").append(element("key", option.getKey()))
                                .append(element("value", option.getValue().getAsString())).append("</Option>\n");
                    }
                    xml.append("    </ArrayOfOptions>\n");
                } else {
                    xml.append("    ").append(element(field.getKey(), field.getValue().getAsString())).append('\n');
                }
            }
            xml.append("  </Customer>\n");
        }
        return xml.append("</Phonebook>\n").toString();
    }

    /** &lt;organization url&gt;&lt;call&gt;: the organization is the one whose "url" is the path's start. */
    private synchronized void organizationCall(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (JsonElement element : data.getAsJsonArray("organizations")) {
            JsonObject organization = element.getAsJsonObject();
            String base = "/" + organization.get("url").getAsString().replaceFirst("^\\./", "");
            if (!path.startsWith(base)) continue;
            String call = path.substring(base.length());
            if (call.equals("samllogin") || call.equals("oauth/authorize")) {
                loginPage(exchange, organization, call.equals("samllogin") ? "TOKEN" : "OAUTH_TOKEN");
                return;
            }
            if (call.equals("AddExternalReadings")) {
                try {
                    send(exchange, "application/json", googleFit.addExternalReadings(organization, exchange.getRequestBody()).toString());
                } catch (Exception e) {
                    sendStatus(exchange, 400);
                }
                return;
            }
            if (call.startsWith("portal/") && data.getAsJsonObject("portalResources").has(call.substring("portal/".length()))) {
                JsonObject resource = data.getAsJsonObject("portalResources").getAsJsonObject(call.substring("portal/".length()));
                exchange.getResponseHeaders().set("Cache-Control", resource.get("cacheControl").getAsString());
                send(exchange, resource.get("type").getAsString(), resource.get("body").getAsString());
                return;
            }
            if (call.startsWith("photos/") && photos.containsKey(call.substring("photos/".length()))) {
                byte[] photo = photos.get(call.substring("photos/".length()));
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, photo.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(photo);
                }
                return;
            }
            JsonObject request;
            JsonElement body;
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (text.startsWith("<")) {
                body = null;
                request = new JsonObject();
            } else {
                body = JsonParser.parseString(text);
                request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            }
            if (call.equals("Authenticate")) {
                send(exchange, "application/json", authenticate(organization, request).toString());
                return;
            } else if (call.equals("GetOrgTermsConditions")) {
                send(exchange, "text/html", organization.get("terms").getAsString());
                return;
            } else if (call.startsWith("document/")) {
                document(exchange, call.substring("document/".length()));
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization == null ? null : authorization.replaceFirst("^MyChart ", "");
            JsonObject user = token == null ? null : tokens.get(token);
            if (user == null || !organization.getAsJsonArray("users").contains(user)
                    || twoFactorPending.contains(token) && !call.matches("GetTwoFactorInformation|SendTwoFactorCode|ValidateTwoFactorCode")) {
                sendStatus(exchange, 401);
            } else if (call.equals("GetTwoFactorInformation")) {
                JsonObject twoFactor = user.getAsJsonObject("twoFactor");
                JsonObject answer = new JsonObject();
                JsonArray destinations = new JsonArray();
                for (String destination : twoFactor.get("TwoFactorAllowedDestinations").getAsString().split(",")) destinations.add(destination);
                answer.add("AllowedDestinations", destinations);
                answer.add("AllowTrustedDevice", twoFactor.get("AllowTrustedDevices"));
                answer.add("MaskedEmail", twoFactor.get("MaskedEmail"));
                answer.add("MaskedPhone", twoFactor.get("MaskedPhone"));
                send(exchange, "application/json", answer.toString());
            } else if (call.equals("SendTwoFactorCode")) {
                lastCodeSent = String.format("%06d", random.nextInt(1_000_000));
                twoFactorCodes.put(token, lastCodeSent);
                System.out.println("Two-factor code for " + user.get("username").getAsString() + ": " + lastCodeSent);
                send(exchange, "text/plain", "");
            } else if (call.equals("ValidateTwoFactorCode")) {
                boolean passed = request.has("Code") && request.get("Code").getAsString().equals(twoFactorCodes.get(token));
                if (passed) twoFactorPending.remove(token);
                sendStatus(exchange, passed ? 200 : 403);
            } else if (call.equals("GetPatientAccesses")) {
                JsonArray patients = new JsonArray();
                for (JsonElement patient : user.getAsJsonArray("patients")) {
                    JsonObject access = patient.getAsJsonObject().deepCopy();
                    access.addProperty("Token", newToken(user));
                    if (access.has("nowEncounter")) access.add("NowContextId", access.getAsJsonObject("nowEncounter").get("Context"));
                    if (!access.has("Nickname")) access.add("Nickname", access.get("Name"));
                    patients.add(access);
                }
                send(exchange, "application/json", patients.toString());
            } else if (call.equals("GetLoginToken") || call.equals("GetMyChartUrl")) {
                String feature = request.get("feature").getAsString();
                JsonObject answer = new JsonObject();
                answer.addProperty("url", call.equals("GetLoginToken") ? url(base.substring(1) + "authentication/" + feature) + "?token=" + newToken(user)
                        : url(base.substring(1) + "portal/" + feature));
                JsonArray allowedUrls = new JsonArray();
                allowedUrls.add(url(base.substring(1)));
                answer.add("allowedUrls", allowedUrls);
                send(exchange, "application/json", answer.toString());
            } else if (call.equals("ChangePassword")) {
                boolean changed = user.get("password").getAsString().equals(request.get("OldPassword").getAsString());
                if (changed) {
                    user.addProperty("password", request.get("NewPassword").getAsString());
                    user.addProperty("passwordExpired", false);
                }
                sendStatus(exchange, changed ? 200 : 403);
            } else if (call.equals("AddDevice")) {
                String id = UUID.randomUUID().toString();
                JsonObject device = device(user, request.get("DeviceKey").getAsString());
                if (device == null) {
                    device = new JsonObject();
                    device.addProperty("key", request.get("DeviceKey").getAsString());
                    user.getAsJsonArray("devices").add(device);
                }
                device.addProperty("id", id);
                device.addProperty("active", false);
                send(exchange, "application/xml", "<AddDeviceResponse><Status>AddDeviceSucceeded</Status>" + element("Token", id) + "</AddDeviceResponse>");
            } else if (call.equals("SaveDevice")) {
                JsonObject device = device(user, request.get("DeviceKey").getAsString());
                boolean saved = device != null && device.get("id").getAsString().equals(request.get("DeviceID").getAsString());
                if (saved) {
                    device.addProperty("active", !request.get("Remove").getAsBoolean());
                }
                send(exchange, "text/plain", String.valueOf(saved));
            } else if (call.equals("TestResults/List")) {
                send(exchange, "application/json", testResults(user, text).toString());
            } else if (call.equals("testList")) {
                send(exchange, "application/json", testList(user, body.getAsJsonArray().get(0).getAsString()).toString());
            } else if (call.equals("UpdateTaskStatus")) {
                JsonObject task = task(user, request.get("TaskID").getAsString());
                if (task != null && task.get("TaskInstant").getAsString().equals(request.get("TaskInstant").getAsString())) {
                    task.add("Status", request.get("Status"));
                }
                sendStatus(exchange, task != null ? 200 : 404);
            } else if (call.equals("SavePersonalPreferences")) {
                sendStatus(exchange, savePersonalPreferences(base, user, body.getAsJsonArray()) ? 200 : 400);
            } else if (call.equals("AcceptOrgTermsConditions")) {
                user.addProperty("termsAccepted", true);
                send(exchange, "text/plain", "");
            } else if (call.matches("GetGoogleFitInfo|LinkGoogleFit|UnlinkGoogleFit|GetGoogleFitTokens")) {
                JsonObject answer;
                try {
                    answer = googleFit.call(call, user, request);
                } catch (Exception e) {
                    answer = null;
                }
                if (answer == null) sendStatus(exchange, 502); else send(exchange, "application/json", answer.toString());
            } else if (call.matches("GetAppointments|CancelAppointment|AcceptWaitListOffer|RemoveWaitListEntry|GetVisitGuide|GetGeneratedAttachment|CheckInAppointment")) {
                appointmentCall(exchange, base.substring(1), call, user, request);
            } else if (homeCall(exchange, call, user, request)) {
                // answered: the home page's calls
            } else {
                sendStatus(exchange, 404);
            }
            return;
        }
        sendStatus(exchange, 404);
    }

    /** A login page: its form, or for a user's right name and password the redirect to the app with a one-time token. */
    private void loginPage(HttpExchange exchange, JsonObject organization, String authType) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        for (JsonElement user : organization.getAsJsonArray("users")) {
            JsonObject candidate = user.getAsJsonObject();
            if (candidate.get("username").getAsString().equalsIgnoreCase(form.get("username"))
                    && candidate.get("password").getAsString().equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                loginTokens.put(authType + " " + organization.get("url").getAsString() + " " + token, candidate);
                exchange.getResponseHeaders().set("Location", "epichttp://tokenlogin?" + (authType.equals("TOKEN") ? "authtoken=" : "oauthtoken=") + token);
                sendStatus(exchange, 302);
                return;
            }
        }
        send(exchange, "text/html", "<form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                + "<button>Log in</button></form>");
    }

    private JsonObject authenticate(JsonObject organization, JsonObject request) {
        String authType = request.has("AuthType") ? request.get("AuthType").getAsString() : "PASSWORD";
        boolean byToken = authType.equals("TOKEN") || authType.equals("OAUTH_TOKEN");
        JsonElement token = request.get(authType.equals("TOKEN") ? "Username" : "Password");
        JsonObject user = byToken && token != null ? loginTokens.remove(authType + " " + organization.get("url").getAsString() + " " + token.getAsString()) : null;
        for (JsonElement candidate : byToken ? new JsonArray() : organization.getAsJsonArray("users")) {
            if (candidate.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(request.get("Username").getAsString())) {
                user = candidate.getAsJsonObject();
            }
        }
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("Status", "Failed");
            return answer;
        }
        int tries = wrongTries.getOrDefault(user, 0);
        if (authType.equals("DEVICE_TOKEN")) {
            JsonObject device = device(user, request.get("Password").getAsString());
            if (device == null || !device.get("active").getAsBoolean()) {
                answer.addProperty("Status", device == null ? "SecondaryLoginDeviceNotFound" : "SecondaryLoginDeviceInActive");
                return answer;
            }
        } else if (!byToken && tries < MAX_TRIES && !user.get("password").getAsString().equals(request.get("Password").getAsString())) {
            wrongTries.put(user, ++tries);
            answer.addProperty("Status", tries < MAX_TRIES ? "Failed" : "MaxAttemptsExceeded");
            return answer;
        }
        String status = tries >= MAX_TRIES ? "MaxAttemptsExceeded" : "Inactive".equals(user.get("status").getAsString()) ? "LoginInactive"
                : user.has("passwordExpired") && user.get("passwordExpired").getAsBoolean() ? "PasswordExpired" : "Success";
        answer.addProperty("Status", status);
        if (status.equals("Success") || status.equals("PasswordExpired")) {
            wrongTries.remove(user);
            JsonArray patients = user.getAsJsonArray("patients");
            answer.addProperty("AccountID", user.get("accountId").getAsString());
            String sessionToken = newToken(user);
            answer.addProperty("Token", sessionToken);
            answer.addProperty("PatientUsername", user.get("username").getAsString());
            answer.addProperty("Nickname", (user.has("Nickname") ? user.get("Nickname") : user.get("name")).getAsString());
            if (user.has("ColorIndex")) answer.add("ColorIndex", user.get("ColorIndex"));
            if (user.has("PhotoUrl")) answer.add("PhotoUrl", user.get("PhotoUrl"));
            answer.addProperty("AuthUsername", user.get("username").getAsString());
            answer.add("SecurityPoints", user.get("securityPoints"));
            answer.addProperty("IsPatientOnlyAccount", patients.isEmpty());
            answer.addProperty("ShowTerms", user.has("termsAccepted") && !user.get("termsAccepted").getAsBoolean() ? "Show" : "DoNotShow");
            answer.addProperty("TwoFactorStatus", "Disabled");
            if (user.has("twoFactor")) {
                user.getAsJsonObject("twoFactor").entrySet().forEach(field -> answer.add(field.getKey(), field.getValue()));
                if (List.of("Required", "EnrollmentRequired").contains(answer.get("TwoFactorStatus").getAsString())) twoFactorPending.add(sessionToken);
            }
            answer.add("SessionTimeout", data.get("SessionTimeout"));
            answer.add("InactivityTimeout", data.get("InactivityTimeout"));
            JsonObject featureInformation = new JsonObject();
            featureInformation.add("EnabledFeatures", user.get("features"));
            answer.add("FeatureInformation", featureInformation);
            // the 2017 bits (Features[6]): 64, this server changes expired passwords, and the user's "features2017" (16: H2G); 2019 (Features[8]): 1, it has the
            // home page (HomePage; the organization's USENEWHOMEPAGE option turns it on); 2020 (Features[9]): 4, it audits Explore More;
            // 2024 (Features[13]): 2, past visit details
            answer.add("Features", JsonParser.parseString("[0, 0, 0, 0, 0, 0, " + (64 | (user.has("features2017") ? user.get("features2017").getAsInt() : 0)) + ", 0, 1, 4, 0, 0, 0, 2]"));
            // the 2014 bits (Features[3]): 1, patient-entered flowsheets (Track My Health)
            answer.getAsJsonArray("Features").set(3, new JsonPrimitive(1));
            // 2015 (Features[4]): 1, mobile-optimized portal pages; 2022 (Features[11]): 256, appointment arrival
            answer.getAsJsonArray("Features").set(4, new JsonPrimitive(1));
            answer.getAsJsonArray("Features").set(11, new JsonPrimitive(256));
        }
        return answer;
    }

    /**
     * The appointment calls, for the patient the request's AccountID names (the user or one they are a proxy for; else
     * 403). An appointment of the data becomes the Appointment element: each of its fields an element (objects nested),
     * its DateTime "daysFromNow" days from today at "time" in its department's TimeZone, its WaitListEntry's offer
     * ("offerDaysFromNow", "offerTime") the entry's OfferDateTime. GetAppointments {"Kind"}: Future (from today on),
     * Past, or WaitList (future ones with an offer). CancelAppointment {"Csn", "Direct"}: a direct cancel (if
     * CancelDirectAllowed) removes the appointment, else (if CancelRequestAllowed) CancelRequestSent is set.
     * AcceptWaitListOffer {"ID"} moves the appointment to the offer and ends its entry; RemoveWaitListEntry {"ID"} ends
     * it. GetVisitGuide: a PDF of the upcoming visits with HasPvg. GetGeneratedAttachment {"DcsId"}: the past visit's
     * after-visit summary (its "dcsId") as a PDF, in JSON {"Attachment": {"ID", "Title", "Url"}}. The PDFs are served
     * at &lt;organization url&gt;document/&lt;id&gt;. An appointment's "arrivalTime" ("HH:mm", its day) is its ArrivalDateTime.
     * CheckInAppointment {"Csn"}: the patient has arrived for an upcoming appointment (else 404); with eCheck-In steps left
     * (ECheckInStatus 3 or 4) the answer is EXTRA_STEPS with CanECheckIn and the appointment's ArrivalStatus 1 (signed in),
     * else SIT_DOWN and ArrivalStatus 2 (checked in).
     */
    private void appointmentCall(HttpExchange exchange, String base, String call, JsonObject user, JsonObject request) throws IOException {
        JsonObject patient = null;
        String accountId = request.has("AccountID") ? request.get("AccountID").getAsString() : "";
        for (JsonElement candidate : user.getAsJsonArray("patients")) {
            if (candidate.getAsJsonObject().get("AccountID").getAsString().equals(accountId)) patient = candidate.getAsJsonObject();
        }
        patient = user.get("accountId").getAsString().equals(accountId) ? user : patient;
        if (patient == null) {
            sendStatus(exchange, 403);
            return;
        }
        if (!patient.has("appointments")) patient.add("appointments", new JsonArray());
        JsonArray appointments = patient.getAsJsonArray("appointments");
        if (call.equals("GetAppointments")) {
            String kind = request.get("Kind").getAsString();
            StringBuilder xml = new StringBuilder("<GetAppointmentsResponse><Appointments>");
            for (JsonElement appointment : appointments) {
                JsonObject fields = appointment.getAsJsonObject();
                boolean future = fields.get("daysFromNow").getAsInt() >= 0;
                if (kind.equals("Past") ? !future : future && (!kind.equals("WaitList") || fields.has("WaitListEntry"))) {
                    xml.append(appointmentXml(fields));
                }
            }
            send(exchange, "application/xml", xml.append("</Appointments></GetAppointmentsResponse>").toString());
        } else if (call.equals("CancelAppointment")) {
            JsonObject appointment = findAppointment(appointments, "CSN", request.get("Csn").getAsString());
            boolean direct = request.get("Direct").getAsBoolean();
            if (appointment == null || !flag(appointment, direct ? "CancelDirectAllowed" : "CancelRequestAllowed")) {
                sendStatus(exchange, 403);
                return;
            }
            if (direct) {
                appointments.remove(appointment);
            } else {
                appointment.addProperty("CancelRequestSent", true);
            }
            send(exchange, "text/plain", "true");
        } else if (call.equals("AcceptWaitListOffer") || call.equals("RemoveWaitListEntry")) {
            JsonObject appointment = findAppointment(appointments, "WaitListEntry", request.get("ID").getAsString());
            if (appointment == null) {
                sendStatus(exchange, 404);
                return;
            }
            JsonObject entry = appointment.getAsJsonObject("WaitListEntry");
            if (call.equals("AcceptWaitListOffer")) {
                appointment.add("daysFromNow", entry.get("offerDaysFromNow"));
                appointment.add("time", entry.get("offerTime"));
            }
            appointment.remove("WaitListEntry");
            appointment.addProperty("IsOnWaitlist", false);
            send(exchange, "text/plain", "true");
        } else if (call.equals("CheckInAppointment")) {
            JsonObject appointment = findAppointment(appointments, "CSN", request.get("Csn").getAsString());
            if (appointment == null || appointment.get("daysFromNow").getAsInt() < 0 || flag(appointment, "IsCanceled")) {
                sendStatus(exchange, 404);
                return;
            }
            int eCheckIn = appointment.has("ECheckInStatus") ? appointment.get("ECheckInStatus").getAsInt() : 0;
            boolean stepsLeft = eCheckIn == 3 || eCheckIn == 4;
            appointment.addProperty("ArrivalStatus", stepsLeft ? 1 : 2);
            send(exchange, "application/xml", "<CheckInAppointmentResponse>" + element("ArrivalStatus", stepsLeft ? "EXTRA_STEPS" : "SIT_DOWN")
                    + element("CanECheckIn", String.valueOf(stepsLeft)) + "</CheckInAppointmentResponse>");
        } else if (call.equals("GetVisitGuide")) {
            List<String> lines = new java.util.ArrayList<>(List.of("Visit guide for " + (patient.has("name") ? patient.get("name") : patient.get("Name")).getAsString()));
            for (JsonElement appointment : appointments) {
                JsonObject fields = appointment.getAsJsonObject();
                if (fields.get("daysFromNow").getAsInt() >= 0 && flag(fields, "HasPvg")) lines.add(visitLine(fields));
            }
            send(exchange, "application/xml", "<GetVisitGuideResponse>" + element("DocumentUrl", url(base + "document/" + newDocument(lines)))
                    + "</GetVisitGuideResponse>");
        } else {
            JsonObject appointment = findAppointment(appointments, "dcsId", request.get("DcsId").getAsString());
            if (appointment == null || appointment.get("daysFromNow").getAsInt() >= 0) {
                sendStatus(exchange, 404);
                return;
            }
            List<String> lines = List.of("After Visit Summary", visitLine(appointment), appointment.has("PatientInstruction")
                    ? appointment.get("PatientInstruction").getAsString() : "");
            JsonObject attachment = new JsonObject();
            attachment.addProperty("ID", appointment.get("dcsId").getAsString());
            attachment.addProperty("Title", "After Visit Summary");
            attachment.addProperty("Url", url(base + "document/" + newDocument(lines)));
            JsonObject answer = new JsonObject();
            answer.add("Attachment", attachment);
            send(exchange, "application/json", answer.toString());
        }
    }

    /** The appointment whose field (or, for an object field, its "ID") has this value, or null. */
    private static JsonObject findAppointment(JsonArray appointments, String field, String value) {
        for (JsonElement appointment : appointments) {
            JsonElement found = appointment.getAsJsonObject().get(field);
            if (found != null && (found.isJsonObject() ? found.getAsJsonObject().get("ID") : found).getAsString().equals(value)) {
                return appointment.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean flag(JsonObject fields, String name) {
        return fields.has(name) && fields.get(name).getAsBoolean();
    }

    private static String appointmentXml(JsonObject fields) {
        StringBuilder xml = new StringBuilder("<Appointment>");
        xml.append(element("DateTime", dateTime(fields, fields.get("daysFromNow").getAsInt(), fields.get("time").getAsString())));
        if (fields.has("arrivalTime")) {
            xml.append(element("ArrivalDateTime", dateTime(fields, fields.get("daysFromNow").getAsInt(), fields.get("arrivalTime").getAsString())));
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (field.getKey().equals("WaitListEntry")) {
                JsonObject entry = field.getValue().getAsJsonObject();
                xml.append("<WaitListEntry>").append(element("ID", entry.get("ID").getAsString()))
                        .append(element("OfferDateTime", dateTime(fields, entry.get("offerDaysFromNow").getAsInt(), entry.get("offerTime").getAsString())))
                        .append("</WaitListEntry>");
            } else if (Character.isUpperCase(field.getKey().charAt(0))) {
                xml.append(xmlElement(field.getKey(), field.getValue()));
            }
        }
        return xml.append("</Appointment>").toString();
    }

    /** A field as an element: an object's fields nested, an array's items as &lt;string&gt; elements. */
    private static String xmlElement(String tag, JsonElement value) {
        if (!value.isJsonObject() && !value.isJsonArray()) return element(tag, value.getAsString());
        StringBuilder xml = new StringBuilder("<" + tag + ">");
        if (value.isJsonArray()) {
            value.getAsJsonArray().forEach(item -> xml.append(element("string", item.getAsString())));
        } else {
            value.getAsJsonObject().entrySet().forEach(field -> xml.append(xmlElement(field.getKey(), field.getValue())));
        }
        return xml.append("</").append(tag).append(">").toString();
    }

    /** days from today at time ("HH:mm") in the appointment's department's time zone, ISO 8601 with its offset. */
    private static String dateTime(JsonObject fields, int days, String time) {
        JsonObject department = fields.getAsJsonObject("PrimaryDepartment");
        java.time.ZoneId zone = department != null && department.has("TimeZone") ? java.time.ZoneId.of(department.get("TimeZone").getAsString())
                : java.time.ZoneId.systemDefault();
        return java.time.LocalDate.now(zone).plusDays(days).atTime(java.time.LocalTime.parse(time)).atZone(zone)
                .format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static String visitLine(JsonObject fields) {
        String department = fields.has("PrimaryDepartment") ? " - " + fields.getAsJsonObject("PrimaryDepartment").get("Name").getAsString() : "";
        return fields.get("VisitType").getAsString() + " - " + dateTime(fields, fields.get("daysFromNow").getAsInt(), fields.get("time").getAsString()) + department;
    }

    /** Keeps a one-page PDF of the lines (Helvetica, 12 pt) under a new ID. */
    private String newDocument(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 760 Td 16 TL");
        for (String line : lines) {
            content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        content.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        String id = UUID.randomUUID().toString();
        documents.put(id, pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        return id;
    }

    private void document(HttpExchange exchange, String id) throws IOException {
        byte[] pdf = documents.get(id);
        if (pdf == null) {
            sendStatus(exchange, 404);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.sendResponseHeaders(200, pdf.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(pdf);
        }
    }

    /**
     * The home page's calls, answered from the "feedItems" and "exploreMore" of the user and each of the user's patients
     * (the persons): false for any other call.
     */
    private boolean homeCall(HttpExchange exchange, String call, JsonObject user, JsonObject request) throws IOException {
        if (call.equals("GetItemFeed")) {
            // one subject (AccountID, FeedItems, ExploreMoreGroupItem) for each person with feed items
            JsonArray subjects = new JsonArray();
            for (JsonObject person : persons(user)) {
                if (!person.has("feedItems")) continue;
                JsonObject subject = new JsonObject();
                subject.add("AccountID", person.get(person == user ? "accountId" : "AccountID"));
                subject.add("FeedItems", person.get("feedItems"));
                JsonObject exploreMore = new JsonObject();
                exploreMore.add("Items", person.has("exploreMore") ? person.get("exploreMore") : new JsonArray());
                subject.add("ExploreMoreGroupItem", exploreMore);
                subjects.add(subject);
            }
            JsonObject answer = new JsonObject();
            answer.add("Subjects", subjects);
            send(exchange, "application/json", answer.toString());
        } else if (call.equals("GetFeedItemDetails")) {
            // the item whose Link is epichttp://<Url>
            String link = "epichttp://" + request.get("Url").getAsString();
            lastFeedItemDetails = request.get("Url").getAsString();
            for (JsonObject person : persons(user)) {
                for (JsonElement item : person.has("feedItems") ? person.getAsJsonArray("feedItems") : new JsonArray()) {
                    if (item.getAsJsonObject().get("Link").getAsString().equals(link)) {
                        send(exchange, "application/json", item.toString());
                        return true;
                    }
                }
            }
            sendStatus(exchange, 404);
        } else if (call.equals("AuditExploreMoreView")) {
            // 200 when each id is one of the persons' Explore More items, else 400
            Set<String> known = new HashSet<>();
            for (JsonObject person : persons(user)) {
                for (JsonElement item : person.has("exploreMore") ? person.getAsJsonArray("exploreMore") : new JsonArray()) {
                    known.add(item.getAsJsonObject().get("Identifier").getAsString());
                }
            }
            boolean allKnown = true;
            for (JsonElement id : request.getAsJsonArray("EncryptedCctIds")) allKnown &= known.contains(id.getAsString());
            sendStatus(exchange, allKnown ? 200 : 400);
        } else if (call.matches("api_2018/\\d+/Now/GetCurrentContext")) {
            // the "nowEncounter" of the person at the patient index (0 the user, then the user's patients), if any
            List<JsonObject> persons = persons(user);
            int index = Integer.parseInt(call.split("/")[1]);
            JsonObject answer = new JsonObject();
            if (index < persons.size() && persons.get(index).has("nowEncounter")) answer.add("Encounter", persons.get(index).get("nowEncounter"));
            send(exchange, "application/json", answer.toString());
        } else if (call.equals("GetCurrentWorkflowStep")) {
            // the "WorkflowStep" of the persons' nowEncounter whose CSN is EncounterCSN
            JsonObject answer = new JsonObject();
            for (JsonObject person : persons(user)) {
                JsonObject encounter = person.has("nowEncounter") ? person.getAsJsonObject("nowEncounter") : null;
                if (encounter != null && encounter.get("CSN").getAsString().equals(request.get("EncounterCSN").getAsString())) {
                    answer.add("CurrentWorkflowStepDetails", encounter.get("WorkflowStep"));
                }
            }
            send(exchange, "application/json", answer.toString());
        } else {
            return false;
        }
        return true;
    }

    /** The user (as the patient at index 0 of the user's patient list) and then the user's patients. */
    private static List<JsonObject> persons(JsonObject user) {
        List<JsonObject> persons = new ArrayList<>();
        persons.add(user);
        for (JsonElement patient : user.getAsJsonArray("patients")) persons.add(patient.getAsJsonObject());
        return persons;
    }

    /** The relative URL of the last feed item whose details the server was asked for, or null. */
    public synchronized String lastFeedItemDetails() {
        return lastFeedItemDetails;
    }

    /**
     * Stores the persons' personalization (PersonalPreferences JSON: "PatientIndex" in the app's list, the user first and then
     * the user's patients; "DisplayName", "ColorIndex", "Photo" {"Data": the JPEG's bytes}, "PhotoStatus"). Authenticate
     * (the user) and GetPatientAccesses (the patients) give back Nickname, ColorIndex and PhotoUrl, a photo under
     * &lt;organization url&gt;photos/. False, and nothing stored, for an index outside the list.
     */
    private boolean savePersonalPreferences(String base, JsonObject user, JsonArray preferences) {
        for (JsonElement element : preferences) {
            int index = element.getAsJsonObject().get("PatientIndex").getAsInt();
            if (index < 0 || index > user.getAsJsonArray("patients").size()) return false;
        }
        for (JsonElement element : preferences) {
            JsonObject preference = element.getAsJsonObject();
            int index = preference.get("PatientIndex").getAsInt();
            JsonObject person = index == 0 ? user : user.getAsJsonArray("patients").get(index - 1).getAsJsonObject();
            String accountId = person.has("accountId") ? person.get("accountId").getAsString() : person.get("AccountID").getAsString();
            if (preference.has("DisplayName")) person.add("Nickname", preference.get("DisplayName"));
            if (preference.has("ColorIndex")) person.add("ColorIndex", preference.get("ColorIndex"));
            if (preference.has("Photo") && preference.getAsJsonObject("Photo").has("Data")) {
                JsonArray data = preference.getAsJsonObject("Photo").getAsJsonArray("Data");
                byte[] photo = new byte[data.size()];
                for (int i = 0; i < photo.length; i++) photo[i] = (byte) data.get(i).getAsInt();
                String name = accountId + "-" + UUID.randomUUID() + ".jpg";
                photos.put(name, photo);
                person.addProperty("PhotoUrl", url(base.substring(1) + "photos/" + name));
            } else if ("PHOTO_DELETED".equals(preference.has("PhotoStatus") ? preference.get("PhotoStatus").getAsString() : null)) {
                person.remove("PhotoUrl");
            }
        }
        return true;
    }

    /**
     * A page of the user's test results ("testResults": "pageSize" and per organization its OrganizationID, OrganizationName,
     * IsExternal and "results", or "fails"), after the trackers of the GetTestResultsRequest XML: each organization not done
     * gives the results from its NextItemID on, and its tracker (the next ID, Done at the end). An organization that "fails"
     * is among FailedOrganizations and has no tracker; external ones only with showExternal.
     */
    private JsonObject testResults(JsonObject user, String xml) throws IOException {
        Map<String, JsonObject> trackers = new HashMap<>();
        boolean showExternal;
        try {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList sent = request.getElementsByTagName("IncrementalLoadingTracker");
            for (int i = 0; i < sent.getLength(); i++) {
                Element tracker = (Element) sent.item(i);
                JsonObject echoed = new JsonObject();
                echoed.addProperty("NextItemID", tracker.getElementsByTagName("NextItemID").item(0).getTextContent());
                echoed.addProperty("Done", Boolean.parseBoolean(tracker.getElementsByTagName("Done").item(0).getTextContent()));
                trackers.put(tracker.getElementsByTagName("OrganizationID").item(0).getTextContent(), echoed);
            }
            showExternal = Boolean.parseBoolean(request.getElementsByTagName("showExternal").item(0).getTextContent());
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new IOException(e);
        }
        JsonObject data = user.getAsJsonObject("testResults");
        JsonObject answer = new JsonObject();
        JsonArray headers = new JsonArray();
        JsonArray newTrackers = new JsonArray();
        JsonArray failed = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("organizations")) {
            JsonObject organization = element.getAsJsonObject().deepCopy();
            JsonArray results = organization.has("results") ? (JsonArray) organization.remove("results") : new JsonArray();
            boolean fails = organization.has("fails") && organization.remove("fails").getAsBoolean();
            if (organization.get("IsExternal").getAsBoolean() && !showExternal) continue;
            if (fails) {
                failed.add(organization);
                continue;
            }
            JsonObject sentTracker = trackers.get(organization.get("OrganizationID").getAsString());
            JsonObject tracker = new JsonObject();
            tracker.add("Organization", organization);
            if (sentTracker != null && sentTracker.get("Done").getAsBoolean()) {
                tracker.addProperty("NextItemID", "");
                tracker.addProperty("Done", true);
            } else {
                String next = page(results, sentTracker == null ? "" : sentTracker.get("NextItemID").getAsString(), data.get("pageSize").getAsInt(), organization, headers);
                tracker.addProperty("NextItemID", next);
                tracker.addProperty("Done", next.isEmpty());
            }
            newTrackers.add(tracker);
        }
        answer.add("Headers", headers);
        answer.add("Trackers", newTrackers);
        answer.add("FailedOrganizations", failed);
        return answer;
    }

    /** The legacy list: a page of the user's own organization's results from nextItemId ("-1": the start), {"Test", "NextItemID"}. */
    private JsonObject testList(JsonObject user, String nextItemId) {
        JsonObject data = user.getAsJsonObject("testResults");
        JsonObject organization = data.getAsJsonArray("organizations").get(0).getAsJsonObject().deepCopy();
        JsonArray results = (JsonArray) organization.remove("results");
        JsonObject answer = new JsonObject();
        JsonArray tests = new JsonArray();
        answer.addProperty("NextItemID", page(results, "-1".equals(nextItemId) ? "" : nextItemId, data.get("pageSize").getAsInt(), organization, tests));
        answer.add("Test", tests);
        return answer;
    }

    /** Adds up to pageSize results from the one whose ID is from (the first if empty) to headers; the next one's ID, or "" at the end. */
    private static String page(JsonArray results, String from, int pageSize, JsonObject organization, JsonArray headers) {
        int start = 0;
        while (!from.isEmpty() && start < results.size() && !results.get(start).getAsJsonObject().get("ID").getAsString().equals(from)) start++;
        int end = Math.min(start + pageSize, results.size());
        for (int i = start; i < end; i++) {
            JsonObject header = results.get(i).getAsJsonObject().deepCopy();
            header.add("Organization", organization);
            headers.add(header);
        }
        return end < results.size() ? results.get(end).getAsJsonObject().get("ID").getAsString() : "";
    }

    /** The user's to-do task ("tasks") with this ID, or null. */
    private static JsonObject task(JsonObject user, String taskId) {
        for (JsonElement task : user.has("tasks") ? user.getAsJsonArray("tasks") : new JsonArray()) {
            if (task.getAsJsonObject().get("TaskID").getAsString().equals(taskId)) return task.getAsJsonObject();
        }
        return null;
    }

    /** The status the user's task was last reported with (UpdateTaskStatus), or null. */
    public synchronized Integer taskStatus(String username, String taskId) {
        for (JsonElement organization : data.getAsJsonArray("organizations")) {
            for (JsonElement user : organization.getAsJsonObject().getAsJsonArray("users")) {
                JsonObject task = user.getAsJsonObject().get("username").getAsString().equals(username) ? task(user.getAsJsonObject(), taskId) : null;
                if (task != null && task.has("Status")) return task.get("Status").getAsInt();
            }
        }
        return null;
    }

    /** The user's registered device with this key, or null. */
    private static JsonObject device(JsonObject user, String key) {
        if (!user.has("devices")) {
            user.add("devices", new JsonArray());
        }
        for (JsonElement device : user.getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("key").getAsString().equals(key)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private static String element(String tag, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + escaped + "</" + tag + ">";
    }

    private static void send(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        OrgServer server = start(args.length > 0 ? Paths.get(args[0]) : Paths.get(DATA_FILE));
        System.out.println("Organization server at " + server.url("") + " (phonebook: " + server.phonebookUrl() + "); stop with Ctrl-C");
    }
}
