/*
 * Stand-in for Cloudinary's upload API, which can't be reached from here: serves on this machine,
 * at the upload_prefix of the manifest's CLOUDINARY_URL (http://localhost:8766), the upload
 * request that cloudinary-android sends (POST /v1_1/{cloud}/{resource_type}/upload, multipart form
 * data with a part named "file"), keeps the file, answers with the JSON the library reads, and
 * serves the kept file at the answer's url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadServer {

    public static final int PORT = 8766;

    private static HttpServer server;
    private static Path store;

    /** Starts the server once; a server already on the port is taken to be this one. */
    public static synchronized void start() throws IOException {
        if (server != null || (server = ApiServer.listen(PORT)) == null)
            return;
        store = Files.createTempDirectory("upload-standin");
        server.createContext("/", UploadServer::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Cloudinary upload stand-in on http://localhost:" + PORT);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            Path file = store.resolve(path.substring(1)).normalize();
            if (file.startsWith(store) && Files.isRegularFile(file))
                ApiServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            else
                ApiServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] segments = path.split("/");
        JSONObject reply;
        int status = 400;
        try {
            // "", "v1_1", cloud, resource_type, "upload"
            if (segments.length != 5 || !segments[1].equals("v1_1") || !segments[4].equals("upload")) {
                reply = error("Unknown request " + path);
            } else {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = new HashMap<>();
                Map<String, String> fileNames = new HashMap<>();
                readMultipart(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), parts, fileNames);
                byte[] content = parts.get("file");
                if (content == null || content.length == 0) {
                    reply = error("Empty file");
                } else if (!parts.containsKey("api_key") || !parts.containsKey("signature")) {
                    reply = error("Must supply api_key and signature");
                } else {
                    String name = fileNames.getOrDefault("file", "file");
                    String format = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
                    String folder = parts.containsKey("folder") ? new String(parts.get("folder"), StandardCharsets.UTF_8) : "";
                    String publicId = folder + UUID.randomUUID().toString().replace("-", "");
                    String stored = segments[2] + "/" + segments[3] + "/upload/" + publicId + (format.isEmpty() ? "" : "." + format);
                    Files.createDirectories(store.resolve(stored).getParent());
                    Files.write(store.resolve(stored), content);

                    reply = new JSONObject();
                    reply.put("public_id", publicId);
                    reply.put("resource_type", segments[3]);
                    reply.put("format", format);
                    reply.put("bytes", content.length);
                    reply.put("original_filename", name);
                    reply.put("url", "http://localhost:" + PORT + "/" + stored);
                    // secure_url is the same plain http address as url, whereas Cloudinary gives
                    // an https address in secure_url.
                    reply.put("secure_url", "http://localhost:" + PORT + "/" + stored);
                    status = 200;
                }
            }
        } catch (JSONException | RuntimeException e) {
            reply = new JSONObject();
        }
        ApiServer.send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(String message) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("error", new JSONObject().put("message", message));
        return reply;
    }

    /**
     * Splits a multipart/form-data body into its parts by name, and the file names of the parts
     * that have one.
     */
    static void readMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0)
                break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next)
                break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                // The part's content ends with the CRLF before the next delimiter.
                byte[] content = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                parts.put(name, content);
                String fileName = attribute(headers, "filename");
                if (fileName != null)
                    fileNames.put(name, fileName);
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0)
            return null;
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
