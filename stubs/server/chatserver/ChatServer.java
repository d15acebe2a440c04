/*
 * Stand-in for the chat server (its socket.io namespace "/user"), which can't be had on this host.
 * Small and in memory, on loopback; started by the tests and by StartApp. It knows users by the id
 * they connect with ("uid" in the handshake) and answers the events the app emits, computing each
 * reply from what it received. Registered users come from its caller (see users.json). One server
 * serves the whole JVM, on the port of the "chat.base.url" system property (the app's setting);
 * reset() gives it new users and forgets all else.
 */
package chatserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ChatServer {

    private static ChatServer instance;
    private final SocketIONamespace namespace;
    private List<Map<String, Object>> users;
    private final Map<String, SocketIOClient> connected = new ConcurrentHashMap<>();
    private final Map<String, String> convIds = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> statuses = new ConcurrentHashMap<>();
    private final Set<String> acked = ConcurrentHashMap.newKeySet();
    private final Set<String> knownUsers = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> missedRemovals = new ConcurrentHashMap<>();
    private final Map<String, String> mutes = new ConcurrentHashMap<>();
    private final List<Map.Entry<String, Map<String, Object>>> received = new ArrayList<>();

    public static synchronized ChatServer reset(String usersJson) throws Exception {
        if (instance == null) {
            instance = new ChatServer();
        }
        instance.users = new ObjectMapper().readValue(usersJson, new TypeReference<List<Map<String, Object>>>() { });
        for (SocketIOClient client : instance.connected.values()) {
            client.disconnect();
        }
        instance.connected.clear();
        instance.convIds.clear();
        instance.statuses.clear();
        instance.acked.clear();
        instance.knownUsers.clear();
        instance.missedRemovals.clear();
        instance.mutes.clear();
        synchronized (instance.received) {
            instance.received.clear();
        }
        return instance;
    }

    private ChatServer() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(URI.create(System.getProperty("chat.base.url")).getPort());
        SocketIOServer server = new SocketIOServer(config);
        namespace = server.addNamespace("/user");
        namespace.addConnectListener(client -> {
            connected.put(uid(client), client);
            knownUsers.add(uid(client));
        });
        namespace.addDisconnectListener(client -> connected.remove(uid(client), client));
        on("GetFavorite", (client, data) -> {
            for (Object sent : (List<?>) data.get("contacts")) {
                Map<?, ?> contact = (Map<?, ?>) sent;
                String digits = digits(contact.get("Phno"));
                for (Map<String, Object> user : users) {
                    if (!digits.isEmpty() && digits.equals(digits(user.get("msisdn")))) {
                        Map<String, Object> favorite = new LinkedHashMap<>(user);
                        favorite.put("contactName", contact.get("Name"));
                        favorite.put("contactPhno", contact.get("Phno"));
                        favorite.put("PhNumber", user.get("msisdn"));
                        client.sendEvent("GetFavorite", Map.of("Favorites", List.of(favorite)));
                    }
                }
            }
        });
        on("getMobileConvId", (client, data) -> {
            String from = (String) data.get("from"), to = (String) data.get("to");
            String room = (from.compareTo(to) < 0 ? from + "-" + to : to + "-" + from) + "-" + data.get("secret_type");
            Map<String, Object> reply = new LinkedHashMap<>(data);
            reply.put("convId", convIds.computeIfAbsent(room, r -> "conv" + (convIds.size() + 1)));
            client.sendEvent("getMobileConvId", reply);
        });
        on("sc_message", (client, data) -> sendTo((String) data.get("to"), "sc_message", data));
        on("group", (client, data) -> { });
        on("sc_drive_settings", (client, data) -> client.sendEvent("sc_drive_settings", data));
        // Statuses, by doc id: {id, from, doc_id, time_uploaded, ...} as the app's StatusUtil writes them.
        on("sc_media_status", (client, data) -> {
            statuses.put((String) data.get("doc_id"), data);
            client.sendEvent("sc_media_status_response", Map.of("from", data.get("from"), "doc_id", data.get("doc_id")));
            connected.forEach((user, other) -> {
                if (!user.equals(data.get("from"))) other.sendEvent("sc_media_status", data);
            });
        });
        on("sc_get_offline_status", (client, data) -> client.sendEvent("sc_get_offline_status",
                Map.of("result", liveStatuses(s -> !s.get("from").equals(data.get("from"))
                        && !acked.contains(data.get("from") + "|" + s.get("doc_id"))))));
        on("sc_get_media_status", (client, data) -> client.sendEvent("sc_get_media_status",
                Map.of("from", data.get("from"), "result", liveStatuses(s -> s.get("from").equals(data.get("from"))))));
        on("sc_media_status_ack", (client, data) -> {
            acked.add(data.get("from") + "|" + data.get("doc_id"));
            client.sendEvent("sc_media_status_ack", data);
            sendTo((String) data.get("to"), "sc_media_message_status_update", data);
        });
        on("sc_mute_status", (client, data) -> {
            mutes.put(data.get("from") + "|" + data.get("to"), (String) data.get("status"));
            client.sendEvent("sc_mute_status", data);
        });
        on("sc_remove_media_status", (client, data) -> {
            statuses.remove((String) data.get("doc_id"));
            Set<String> others = new HashSet<>(knownUsers);
            users.forEach(user -> others.add((String) user.get("_id")));
            others.remove(data.get("from"));
            for (String user : others) {
                if (!sendTo(user, "sc_remove_media_status", data)) {
                    missedRemovals.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add((String) data.get("doc_id"));
                }
            }
        });
        on("sc_get_offline_deleted_status", (client, data) -> {
            List<Map<String, Object>> removed = new ArrayList<>();
            List<String> missed = missedRemovals.remove((String) data.get("from"));
            (missed == null ? List.<String>of() : missed).forEach(docId -> removed.add(Map.of("doc_id", docId)));
            client.sendEvent("sc_get_offline_deleted_status", Map.of("err", 0, "status", removed));
        });
        server.start();
    }

    private List<Map<String, Object>> liveStatuses(Predicate<Map<String, Object>> which) {
        long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        return statuses.values().stream().filter(s -> ((Number) s.get("time_uploaded")).longValue() > dayAgo)
                .filter(which).collect(Collectors.toList());
    }

    /**
     * The mute the user last asked for on the other user's statuses ("1" muted, "0" not), or null.
     */
    public String mute(String userId, String otherUserId) {
        return mutes.get(userId + "|" + otherUserId);
    }

    private interface Handler {
        void handle(SocketIOClient client, Map<String, Object> data);
    }

    @SuppressWarnings("unchecked")
    private void on(String event, Handler handler) {
        namespace.addEventListener(event, Map.class, (client, data, ack) -> {
            synchronized (received) {
                received.add(Map.entry(event, data));
            }
            handler.handle(client, data);
        });
    }

    private static String uid(SocketIOClient client) {
        return client.getHandshakeData().getSingleUrlParam("uid");
    }

    private static String digits(Object number) {
        return number == null ? "" : number.toString().replaceAll("[^0-9]", "");
    }

    /**
     * Sends to the user when connected; returns whether it was sent.
     */
    public boolean sendTo(String userId, String event, Object data) {
        SocketIOClient client = connected.get(userId);
        if (client != null) {
            client.sendEvent(event, data);
        }
        return client != null;
    }

    public boolean isConnected(String userId) {
        return connected.containsKey(userId);
    }

    /**
     * How many times an event has been received, from any user.
     */
    public int count(String event) {
        synchronized (received) {
            return (int) received.stream().filter(e -> e.getKey().equals(event)).count();
        }
    }

    /**
     * The data of the last such event received, or null.
     */
    public Map<String, Object> last(String event) {
        synchronized (received) {
            return received.stream().filter(e -> e.getKey().equals(event)).reduce((a, b) -> b).map(Map.Entry::getValue).orElse(null);
        }
    }

}
