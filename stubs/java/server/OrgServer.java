package server;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stand-in for the organizations' server, which is not to be had: the JDK's HttpServer on 127.0.0.1
 * and a free port. Its data (the organizations) is in one file, stubs/data/orgserver.json, and every
 * answer is computed from it. Endpoints:
 * <ul>
 * <li>GET /phonebook.xml: the organizations as a phonebook, {@code <Phonebook><Customer>…</Customer></Phonebook>}.
 * Each field of an organization becomes the element of the same name that WebServer.parseXml reads;
 * its "options" become {@code <ArrayOfOptions><Option><key/><value/></Option></ArrayOfOptions>}.</li>
 * </ul>
 * The app reaches it only through its settings: the custom server switch on and the custom server
 * URL ({@code MyChartManager.sPrefKeyCustomServerUrl}) set to {@link #phonebookUrl()}. Tests call
 * {@link #start()} and {@link #stop()}; by hand (from the project directory):
 * {@code mvn -q -o test-compile exec:java -Dexec.mainClass=server.OrgServer -Dexec.classpathScope=test}.
 */
public final class OrgServer {
    public static final String DATA_FILE = "stubs/data/orgserver.json";

    private final HttpServer http;
    private final JsonObject data;

    private OrgServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/phonebook.xml", exchange -> send(exchange, "application/xml", phonebook()));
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

    private String phonebook() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Phonebook>\n");
        for (JsonElement organization : data.getAsJsonArray("organizations")) {
            xml.append("  <Customer>\n");
            for (Map.Entry<String, JsonElement> field : organization.getAsJsonObject().entrySet()) {
                if (field.getKey().equals("options")) {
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

    public static void main(String[] args) throws IOException {
        OrgServer server = start(args.length > 0 ? Paths.get(args[0]) : Paths.get(DATA_FILE));
        System.out.println("Organization server at " + server.url("") + " (phonebook: " + server.phonebookUrl() + "); stop with Ctrl-C");
    }
}
