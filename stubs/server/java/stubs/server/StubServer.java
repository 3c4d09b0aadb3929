// Stand-in for the company backend and for PubNub's network, which can't be had here: one HTTPS server on 127.0.0.1
// that answers the app's API calls (/ao_ws/api/<name>.php, /js/preload/companyPreload.php) from in-memory state seeded
// from stubs/server/seed.json, and relays PubNub's REST calls (subscribe, publish, presence) on the same port.
// Key and trust store: stubs/server/stub-keystore.p12, password "stubpass", made once with
//   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost \
//     -ext SAN=ip:127.0.0.1,dns:localhost -keystore stub-keystore.p12 -storetype PKCS12 -storepass stubpass
//   keytool -exportcert -alias stub -keystore stub-keystore.p12 -storepass stubpass -file stub.cer
//   keytool -importcert -noprompt -alias stub-trust -file stub.cer -keystore stub-keystore.p12 -storepass stubpass
// Clients trust it with -Djavax.net.ssl.trustStore=stubs/server/stub-keystore.p12 -Djavax.net.ssl.trustStorePassword=stubpass
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final String DIR = System.getProperty("stub.dir", "stubs/server");
    public static final String KEYSTORE = DIR + "/stub-keystore.p12", KEYSTORE_PASSWORD = "stubpass";
    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpsServer mServer;
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private final Store mStore;
    private final Api mApi;
    private final PubNubRelay mPubNub = new PubNubRelay();

    private StubServer(int port) throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mStore = new Store(new File(DIR, "seed.json"), "https://127.0.0.1:" + mServer.getAddress().getPort());
        mApi = new Api(mStore);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mPool);
        mServer.start();
    }

    /** Starts the server on the given port (0: a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public String baseUrl() {
        return mStore.baseUrl;
    }

    public Store store() {
        return mStore;
    }

    public void stop() {
        mPubNub.close();
        mServer.stop(0);
        mPool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server: " + s.baseUrl() + "  (API " + s.baseUrl() + "/ao_ws/api/, company '"
                + s.mStore.company().path("Ident").asText() + "')");
    }

    static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = Req.read(ex);
            String path = r.path;
            // Only these prefixes reach the relay. Other PubNub routes, such as /signal/ or /v3/,
            // fall through to the 404 below, where PubNub would serve them.
            if (path.startsWith("/v2/") || path.startsWith("/publish/") || path.startsWith("/time/")) {
                out = mPubNub.handle(r);
            } else if (path.startsWith("/ao_ws/") || path.equals("/js/preload/companyPreload.php")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                synchronized (mStore) {
                    out = mApi.call(name, r);
                }
            } else {
                throw new Fail(404, "No such page: " + path);
            }
            if (!path.startsWith("/v2/subscribe")) System.out.println("stub: " + r.method + " " + path + " -> 200");
        } catch (Fail f) {
            status = f.status;
            out = Store.obj("ErrorMsg", f.getMessage(), "ErrorCode", f.code != null ? f.code : String.valueOf(f.status), "TokenExpiredReasonInd", f.reason, "RelationId", f.relId);
            System.out.println("stub: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status + " " + f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Store.obj("ErrorMsg", String.valueOf(e));
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (out instanceof Blob) {
            body = ((Blob) out).data;
            type = ((Blob) out).type;
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + ((Blob) out).name + "\"");
        } else {
            body = JSON.writeValueAsBytes(out);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** An error answered with its HTTP status and {"ErrorMsg": ...}. */
    static final class Fail extends RuntimeException {
        final int status;
        String reason, relId, code;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** File content answered as it is. */
    static final class Blob {
        final String name, type;
        final byte[] data;

        Blob(String name, String type, byte[] data) {
            this.name = name;
            this.type = type == null ? "application/octet-stream" : type;
            this.data = data;
        }
    }

    /** One request: its parameters from the query, a url-encoded, multipart or JSON body, alike. */
    static final class Req {
        String method, path, rawPath;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Blob> files = new LinkedHashMap<>();
        byte[] body;

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.rawPath = ex.getRequestURI().getRawPath();
            r.path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery(), r.p);
            r.body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(r.body, StandardCharsets.UTF_8), r.p);
            } else if (type.startsWith("multipart/")) {
                r.multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (type.startsWith("application/json") && r.body.length > 0 && !r.path.startsWith("/publish/")) {
                JsonNode n = JSON.readTree(r.body);
                n.fields().forEachRemaining(e -> r.p.put(e.getKey(), e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString()));
            }
            return r;
        }

        static void form(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private void multipart(String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, sep, headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = header(head, "name"), file = header(head, "filename");
                if (file != null) {
                    String ct = null;
                    for (String line : head.split("\r\n")) if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                    files.put(name, new Blob(file, ct, data));
                    p.putIfAbsent(name, file);
                } else if (name != null) {
                    p.put(name, new String(data, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static String header(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        /** The first of these names that the request holds. */
        String any(String... keys) {
            for (String k : keys) if (get(k) != null) return get(k);
            return null;
        }

        String need(String... keys) {
            String v = any(keys);
            if (v == null) throw new Fail(422, "Missing field " + keys[0]);
            return v;
        }
    }
}
