/*
 * Stand-in for the app's API server, which can't be had: serves on this machine, at the app's
 * api_url setting (http://localhost:8765/api/), the calls of HttpRequestHelper, computing each
 * reply from stubs/host/api-data.json and the request, and each organization's logo from
 * stubs/host/logos. Saved responses are kept in memory while it runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    public static final int PORT = 8765;
    static final Path HOME = Path.of("stubs", "host");

    private static HttpServer server;
    /** The responses saved through saveResponse, each with the email that saved it. */
    public static final List<Map<String, String>> savedResponses = new ArrayList<>();

    /** Starts the server once; a server already on the port is taken to be this one. */
    public static synchronized void start() throws IOException {
        if (server != null || (server = listen(PORT)) == null)
            return;
        server.createContext("/api/", ApiServer::handleApi);
        server.createContext("/logo/", ApiServer::handleLogo);
        server.start();
    }

    /** A server on the port of this machine, or null when one already listens there. */
    static HttpServer listen(int port) throws IOException {
        try {
            return HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException e) {
            return null;
        }
    }

    /** Stops the server, as when it can't be reached. */
    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("API stand-in on http://localhost:" + PORT + "/api/");
    }

    private static void handleApi(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String action = exchange.getRequestURI().getPath().substring("/api/".length());
            String form = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod()))
                form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = answer(action, parseForm(form));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void handleLogo(HttpExchange exchange) throws IOException {
        Path file = HOME.resolve("logos").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file))
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        else
            send(exchange, 404, "text/plain", "no such logo".getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject answer(String action, Map<String, String> params) throws JSONException, IOException {
        JSONObject data = new JSONObject(Files.readString(HOME.resolve("api-data.json")));
        switch (action) {
            case "getAppData":
                JSONObject appData = new JSONObject();
                appData.put("apptext", data.getJSONArray("apptext"));
                appData.put("organizations", withLogoUrls(data.getJSONArray("organizations")));
                return ok(appData);
            case "getCauseList":
                return ok(data.getJSONArray("causes"));
            case "getCountryList":
                return ok(data.getJSONArray("countries"));
            case "getOrganizationTopicList": {
                String orgId = params.get("org_id"), causeId = params.get("cause_id"), countryId = params.get("country_id");
                JSONArray organization = select(withLogoUrls(data.getJSONArray("organizations")), "org_id", orgId);
                if (organization.length() == 0)
                    return fail("ERR_NOT_FOUND", "Unknown organization");
                JSONArray topics = new JSONArray();
                for (Object item : iterate(select(data.getJSONArray("topics"), "org_id", orgId))) {
                    JSONObject topic = (JSONObject) item;
                    // A cause or country id of "0" does not narrow the list.
                    if (matches(topic, "cause_id", causeId) && matches(topic, "country_id", countryId)) {
                        JSONObject row = new JSONObject();
                        for (String key : new String[]{"topic_id", "topic_name", "seq"})
                            row.put(key, topic.getString(key));
                        topics.put(row);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("organization", organization);
                result.put("topics", topics);
                return ok(result);
            }
            case "getQuestionsByTopic": {
                String topicId = params.get("topic_id");
                if (select(data.getJSONArray("topics"), "topic_id", topicId).length() == 0)
                    return fail("ERR_NOT_FOUND", "Unknown topic");
                return ok(select(data.getJSONArray("questions"), "topic_id", topicId));
            }
            case "saveResponse": {
                String email = params.getOrDefault("email", "");
                if (email.isEmpty())
                    return fail("ERR_PARAM", "An email is required");
                if (select(data.getJSONArray("questions"), "question_id", params.get("question_id")).length() == 0)
                    return fail("ERR_NOT_FOUND", "Unknown question");
                if (params.getOrDefault("video_url", "").isEmpty() && params.getOrDefault("photo_url", "").isEmpty())
                    return fail("ERR_PARAM", "A video or photo url is required");
                synchronized (savedResponses) {
                    savedResponses.add(params);
                }
                return ok(null);
            }
            default:
                return fail("ERR_UNKNOWN_CALL", "Unknown call " + action);
        }
    }

    private static boolean matches(JSONObject item, String key, String id) throws JSONException {
        return id == null || id.equals("0") || item.getString(key).equals(id);
    }

    private static JSONArray select(JSONArray items, String key, String value) throws JSONException {
        JSONArray result = new JSONArray();
        for (Object item : iterate(items))
            if (((JSONObject) item).getString(key).equals(value))
                result.put(item);
        return result;
    }

    private static List<Object> iterate(JSONArray items) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
            list.add(items.get(i));
        return list;
    }

    private static JSONArray withLogoUrls(JSONArray organizations) throws JSONException {
        for (Object item : iterate(organizations)) {
            JSONObject org = (JSONObject) item;
            org.put("logo_url", "http://localhost:" + PORT + "/logo/" + org.getString("org_logo"));
        }
        return organizations;
    }

    private static JSONObject ok(Object retdata) throws JSONException {
        JSONObject reply = fail("ERR_NONE", "");
        if (retdata != null)
            reply.put("retdata", retdata);
        return reply;
    }

    private static JSONObject fail(String retcode, String retmsg) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("retcode", retcode);
        reply.put("retmsg", retmsg);
        return reply;
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null)
            return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
