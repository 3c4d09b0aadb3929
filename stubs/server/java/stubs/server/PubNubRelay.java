// Stand-in for PubNub's network (part of StubServer): the REST calls that pubnub-gson 5.0.0 makes - subscribe long-poll
// with timetokens, publish, here-now, heartbeat, leave, where-now, time - so a message published by one client reaches
// the subscribers of its channel, and presence events (join, leave, timeout) go out on "<channel>-pnpres".
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PubNubRelay {
    private static final long HOLD_MS = 20_000;
    private final List<Msg> mLog = new ArrayList<>();
    /** channel -> uuid -> time (ms) its presence expires */
    private final Map<String, Map<String, Long>> mPresence = new HashMap<>();
    private long mLastTt;
    private boolean mClosed;

    private static final class Msg {
        final long tt;
        final String channel, publisher;
        final JsonNode payload;

        Msg(long tt, String channel, String publisher, JsonNode payload) {
            this.tt = tt;
            this.channel = channel;
            this.publisher = publisher;
            this.payload = payload;
        }
    }

    synchronized void close() {
        mClosed = true;
        notifyAll();
    }

    /**
     * Publish and subscribe keys in the path are read past but never checked, so any keys are
     * accepted here, unlike PubNub, which rejects a request whose key it does not know.
     */
    synchronized Object handle(StubServer.Req r) throws Exception {
        String[] s = Arrays.stream(r.rawPath.substring(1).split("/")).map(StubServer.Req::dec).toArray(String[]::new);
        String uuid = r.get("uuid");
        expire();
        if (s[0].equals("time")) return StubServer.JSON.createArrayNode().add(nextTt());
        if (s[0].equals("publish")) {
            // publish/{pubKey}/{subKey}/0/{channel}/0/{message} or POST .../0 with the message as body
            JsonNode payload = StubServer.JSON.readTree(s.length > 6 ? s[6] : new String(r.body, "UTF-8"));
            long tt = publish(s[4], uuid, payload);
            return StubServer.JSON.createArrayNode().add(1).add("Sent").add(String.valueOf(tt));
        }
        if (s[1].equals("subscribe")) return subscribe(channels(s[3]), uuid, r);
        // v2/presence/sub-key/{sub}/channel/{ch}/heartbeat|leave, v2/presence/sub_key/{sub}[/channel/{ch}], .../uuid/{uuid}
        if (s.length > 4 && s[4].equals("uuid")) {
            ArrayNode chs = StubServer.JSON.createArrayNode();
            mPresence.forEach((ch, m) -> { if (m.containsKey(s[5])) chs.add(ch); });
            return envelope().set("payload", StubServer.JSON.createObjectNode().set("channels", chs));
        }
        if (s.length > 6 && s[6].equals("leave")) {
            for (String ch : channels(s[5])) leave(ch, uuid, "leave");
            return envelope().put("action", "leave");
        }
        if (s.length > 6 && s[6].equals("heartbeat")) {
            for (String ch : channels(s[5])) join(ch, uuid, heartbeat(r));
            return envelope();
        }
        // Any other path under /v2/ that reaches here, history included, gets this presence reply.
        // PubNub would answer such a request with its own service's data.
        return hereNow(s.length > 5 ? channels(s[5]) : new ArrayList<>(mPresence.keySet()), s.length <= 5 || s[5].contains(","), "1".equals(r.get("state")), !"1".equals(r.get("disable_uuids")));
    }

    private Object subscribe(List<String> channels, String uuid, StubServer.Req r) throws InterruptedException {
        long tt = r.get("tt") == null ? 0 : Long.parseLong(r.get("tt"));
        for (String ch : channels) if (!ch.endsWith("-pnpres")) join(ch, uuid, heartbeat(r));
        ObjectNode out = StubServer.JSON.createObjectNode();
        ArrayNode m = out.putArray("m");
        if (tt != 0) {
            long until = System.currentTimeMillis() + HOLD_MS;
            while (true) {
                for (Msg msg : mLog) {
                    if (msg.tt > tt && channels.contains(msg.channel)) {
                        ObjectNode e = m.addObject();
                        e.put("a", "1").put("f", 0).put("i", msg.publisher).put("k", "sub").put("c", msg.channel)
                                .put("b", msg.channel).set("d", msg.payload);
                        e.putObject("p").put("t", String.valueOf(msg.tt)).put("r", 1);
                    }
                }
                long left = until - System.currentTimeMillis();
                if (m.size() > 0 || mClosed || left <= 0) break;
                wait(left);
            }
        }
        long last = m.size() > 0 ? m.get(m.size() - 1).path("p").path("t").asLong() : Math.max(tt, mLastTt);
        out.putObject("t").put("t", String.valueOf(last == 0 ? nextTt() : last)).put("r", 1);
        return out;
    }

    private long publish(String channel, String publisher, JsonNode payload) {
        long tt = nextTt();
        mLog.add(new Msg(tt, channel, publisher, payload));
        if (mLog.size() > 2000) mLog.remove(0);
        notifyAll();
        return tt;
    }

    private void join(String ch, String uuid, long heartbeatSec) {
        if (uuid == null) return;
        Map<String, Long> m = mPresence.computeIfAbsent(ch, k -> new LinkedHashMap<>());
        boolean isNew = m.put(uuid, System.currentTimeMillis() + heartbeatSec * 1000) == null;
        if (isNew) presenceEvent(ch, "join", uuid, m.size());
    }

    private void leave(String ch, String uuid, String action) {
        Map<String, Long> m = mPresence.get(ch);
        if (m != null && m.remove(uuid) != null) presenceEvent(ch, action, uuid, m.size());
    }

    private void expire() {
        long now = System.currentTimeMillis();
        mPresence.forEach((ch, m) -> new ArrayList<>(m.keySet()).forEach(u -> {
            if (m.get(u) < now) leave(ch, u, "timeout");
        }));
    }

    private void presenceEvent(String ch, String action, String uuid, int occupancy) {
        ObjectNode e = StubServer.JSON.createObjectNode().put("action", action).put("uuid", uuid)
                .put("occupancy", occupancy).put("timestamp", System.currentTimeMillis() / 1000);
        publish(ch + "-pnpres", uuid, e);
    }

    private ObjectNode hereNow(List<String> channels, boolean multi, boolean state, boolean uuids) {
        ObjectNode out = envelope(), payload = StubServer.JSON.createObjectNode(), chs = payload.putObject("channels");
        int total = 0;
        for (String ch : channels) {
            Map<String, Long> m = mPresence.getOrDefault(ch, Map.of());
            ObjectNode c = (multi ? chs.putObject(ch) : out).put("occupancy", m.size());
            if (uuids) {
                ArrayNode a = c.putArray("uuids");
                // With state=1, each uuid gets an empty state object, since this stub keeps no
                // presence state. PubNub returns the state that was set for that uuid.
                m.keySet().forEach(u -> { if (state) a.addObject().put("uuid", u).putObject("state"); else a.add(u); });
            }
            total += m.size();
        }
        if (multi) out.set("payload", payload.put("total_channels", channels.size()).put("total_occupancy", total));
        return out;
    }

    private static ObjectNode envelope() {
        return StubServer.JSON.createObjectNode().put("status", 200).put("message", "OK").put("service", "Presence");
    }

    private static List<String> channels(String path) {
        List<String> out = new ArrayList<>();
        for (String c : path.split(",")) if (!c.isEmpty()) out.add(c);
        return out;
    }

    private static long heartbeat(StubServer.Req r) {
        return r.get("heartbeat") == null ? 300 : Long.parseLong(r.get("heartbeat"));
    }

    private long nextTt() {
        mLastTt = Math.max(System.currentTimeMillis() * 10_000, mLastTt + 1);
        return mLastTt;
    }
}
