// Stand-in backend state (part of StubServer): the company, users, relationships, history, vault files and their bytes,
// memos, meetings, mails sent, kept in memory; seeded at start from stubs/server/seed.json. Tests read it in-process.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class Store {
    final String baseUrl;
    final ObjectNode db;
    /** Tokens unused this long expire (401 "TE", renewed by renewAuthToken.php / verifyPinCode.php). */
    static final long TOKEN_TTL_MS = Long.getLong("stub.tokenTtlSec", 3600) * 1000;
    /** token -> user name; token -> when last used (ms); ended token -> TokenExpiredReasonInd ("SO" signed out elsewhere) */
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Long> used = new HashMap<>();
    final Map<String, String> ended = new HashMap<>();
    /** vault / converse / recording file id -> content */
    final Map<String, byte[]> blobs = new HashMap<>();
    private int mNextId = 9000;

    Store(File seed, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        db = (ObjectNode) StubServer.JSON.readTree(seed);
        for (String k : new String[]{"users", "relationships", "history", "vault", "memos", "meetings", "outbox", "feedback", "invites", "codes", "drafts"}) {
            if (!db.has(k)) db.putArray(k);
        }
        // seed file content: "Text" (UTF-8) or "Base64", moved out of the listed file into blobs
        for (JsonNode f : list("vault")) {
            ObjectNode o = (ObjectNode) f;
            if (o.has("Text")) blobs.put(o.path("Id").asText(), o.remove("Text").asText().getBytes(StandardCharsets.UTF_8));
            if (o.has("Base64")) blobs.put(o.path("Id").asText(), Base64.getDecoder().decode(o.remove("Base64").asText()));
            if (blobs.containsKey(o.path("Id").asText())) o.put("SizeMB", sizeMb(blobs.get(o.path("Id").asText()).length));
        }
    }

    /** Mails the stand-in "sent": To, Subject, Body (security and sign-up codes, reset links, quick emails). */
    public ArrayNode outbox() {
        return list("outbox");
    }

    /** The bytes kept for a vault, converse or recording file. */
    public byte[] content(String fileId) {
        return blobs.get(fileId);
    }

    public ObjectNode company() {
        return (ObjectNode) db.get("company");
    }

    public ObjectNode user(String name) {
        return find("users", u -> name != null && (name.equalsIgnoreCase(u.path("UserName").asText()) || name.equalsIgnoreCase(u.path("LoginUserName").asText())));
    }

    public ArrayNode list(String name) {
        return (ArrayNode) db.get(name);
    }

    ObjectNode find(String list, Predicate<JsonNode> p) {
        for (JsonNode n : list(list)) if (p.test(n)) return (ObjectNode) n;
        return null;
    }

    ObjectNode byId(String list, String id) {
        return id == null ? null : find(list, n -> id.equals(n.path("Id").asText()));
    }

    List<ObjectNode> all(String list, Predicate<JsonNode> p) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : list(list)) if (p.test(n)) out.add((ObjectNode) n);
        return out;
    }

    boolean remove(String list, Predicate<JsonNode> p) {
        boolean any = false;
        for (int i = list(list).size() - 1; i >= 0; i--) if (p.test(list(list).get(i))) { list(list).remove(i); any = true; }
        return any;
    }

    String newId() {
        return String.valueOf(++mNextId);
    }

    String newToken(String user) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, user);
        used.put(t, System.currentTimeMillis());
        return t;
    }

    void end(String token, String reason) {
        if (tokens.remove(token) != null) ended.put(token, reason);
    }

    static String code() {
        return String.valueOf(100000 + new java.util.Random().nextInt(900000));
    }

    void mail(String to, String subject, String body) {
        outbox().add(obj("To", to, "Subject", subject, "Body", body, "SentTimeUTC", now()));
        System.out.println("stub mail to " + to + ": " + subject + " - " + body);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String sizeMb(long bytes) {
        return String.format(java.util.Locale.US, "%.2f", bytes / 1048576.0);
    }

    /** A JSON object from key, value pairs (nulls are skipped). */
    static ObjectNode obj(Object... kv) {
        ObjectNode o = StubServer.JSON.createObjectNode();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) o.set((String) kv[i], StubServer.JSON.valueToTree(kv[i + 1]));
        }
        return o;
    }

    /** A copy without the stand-in's own fields (names starting with "_", passwords, PINs). */
    static ObjectNode pub(JsonNode n) {
        ObjectNode o = n.deepCopy();
        List<String> keep = new ArrayList<>();
        o.fieldNames().forEachRemaining(f -> { if (!f.startsWith("_") && !f.equals("Password") && !f.equals("PinCode")) keep.add(f); });
        return o.retain(keep);
    }
}
