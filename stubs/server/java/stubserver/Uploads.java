/*
 * Part of the backend stand-in (see Server): the object store that stands in for Aliyun OSS, which can't be had here.
 * The app's OSS SDK, given an IP address as endpoint (OSSConfigure.endpoint), puts each file with a PUT of its bytes
 * to "//<key>" and names the bucket in the Host header ("<bucket>.<endpoint host>"). The bytes are kept in the table
 * "ossObjects" (Base64), and a GET of "/<bucket>/<key>" serves them back: that is the URL the app records
 * (OSSConfigure.accessUrl + "/" + key). Buckets are seeded in data/uploads.json.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class Uploads {

    /**
     * Answers the request when it is for the object store (a PUT, or a GET under a bucket's path) and returns true;
     * false leaves it to the form endpoints. Server.serve calls it first. The request target "//<key>" of a PUT parses
     * as a URI with an authority, which is why the store is reached through serve rather than its own context.
     */
    static boolean serve(State state, HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().getRawSchemeSpecificPart().split("\\?")[0];
        String host = exchange.getRequestHeaders().getFirst("Host");
        String bucket;
        String key;
        if (target.startsWith("//")) {
            bucket = host == null ? "" : host.substring(0, Math.max(host.indexOf('.'), 0));
            key = target.substring(2);
        } else {
            int slash = target.indexOf('/', 1);
            bucket = slash < 0 ? "" : target.substring(1, slash);
            key = slash < 0 ? "" : target.substring(slash + 1);
        }
        boolean put = "PUT".equals(exchange.getRequestMethod());
        synchronized (state) {
            if (state.find("ossBuckets", "name", bucket) == null) {
                if (!put) {
                    return false;
                }
                send(state, exchange, 404, "application/xml", error(state, "NoSuchBucket", "The specified bucket does not exist."));
                return true;
            }
            key = URLDecoder.decode(key, "UTF-8");
            JsonObject row = find(state, bucket, key);
            if (put) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("bucket", bucket);
                    row.addProperty("key", key);
                    state.table("ossObjects").add(row);
                }
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String etag = md5(body);
                row.addProperty("contentType", type == null ? "application/octet-stream" : type);
                row.addProperty("size", body.length);
                row.addProperty("etag", etag);
                row.addProperty("data", Base64.getEncoder().encodeToString(body));
                exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                send(state, exchange, 200, null, new byte[0]);
            } else if ("GET".equals(exchange.getRequestMethod()) && row != null) {
                exchange.getResponseHeaders().set("ETag", "\"" + State.text(row, "etag") + "\"");
                send(state, exchange, 200, State.text(row, "contentType"), Base64.getDecoder().decode(State.text(row, "data")));
            } else if ("GET".equals(exchange.getRequestMethod())) {
                send(state, exchange, 404, "application/xml", error(state, "NoSuchKey", "The specified key does not exist."));
            } else {
                send(state, exchange, 405, "application/xml", error(state, "MethodNotAllowed", "The specified method is not allowed against this resource."));
            }
        }
        return true;
    }

    private static JsonObject find(State state, String bucket, String key) {
        for (JsonObject row : state.where("ossObjects", "bucket", bucket)) {
            if (State.text(row, "key").equals(key)) {
                return row;
            }
        }
        return null;
    }

    /** An error body as OSS writes it (the SDK reads Code and Message from it). */
    private static byte[] error(State state, String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + state.newId() + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(State state, HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.getResponseHeaders().set("x-oss-request-id", state.newId());
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The content MD5 in upper-case hex, as OSS gives it in the ETag of a simple upload. */
    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
