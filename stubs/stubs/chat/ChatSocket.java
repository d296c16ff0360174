/*
 * Stand-in for the chat server's socket (see ChatServer). A client sends one JSON packet a line:
 * "auth" with its user id, token and the id of the last message it holds, then "ack0" with that
 * id again whenever the server asks. The server sends packets of MessageData, each followed by
 * "!@&$ABCD" + the user id + "=": dtc 1 the answer to auth, dtc 0 "there are messages after your
 * last one", dtc 2 one message, dtc 4 the delivery of a message the client sent. A message counts
 * as delivered once its receiver names it, or a later one, as its last.
 */
package stubs.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

final class ChatSocket {

    private static final Gson GSON = new Gson();

    private final ChatServer server;
    private final Map<String, List<Session>> sessions = new HashMap<>();

    private static final class Session {
        final Socket socket;
        final OutputStream out;
        String userId;
        long lastSent;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(JsonObject packet) {
            try {
                out.write((GSON.toJson(packet) + "!@&$ABCD" + userId + "=").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    ChatSocket(ChatServer server, InetAddress address, int port, ExecutorService executor) throws IOException {
        this.server = server;
        ServerSocket listener = new ServerSocket(port, 50, address);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = listener.accept();
                    executor.execute(() -> serve(socket));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "chat stand-in socket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            session = new Session(socket);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject packet;
                try {
                    packet = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    continue;
                }
                String type = ChatServer.string(packet, "messageType");
                if ("auth".equals(type)) {
                    ChatServer.User user = server.authorised(ChatServer.string(packet, "userId"),
                            ChatServer.string(packet, "authToken"));
                    session.userId = ChatServer.string(packet, "userId");
                    if (user == null) {
                        session.send(status("401", "not authorised"));
                        break;
                    }
                    synchronized (sessions) {
                        sessions.computeIfAbsent(user.id, id -> new ArrayList<>()).add(session);
                    }
                    session.send(status("200", "authenticated"));
                    sync(session, ChatServer.string(packet, "lastMsgId"));
                } else if ("ack0".equals(type) && session.userId != null) {
                    sync(session, ChatServer.string(packet, "lastMsgId"));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (session != null) {
                synchronized (sessions) {
                    List<Session> open = sessions.get(session.userId);
                    if (open != null) {
                        open.remove(session);
                    }
                }
                session.close();
            }
        }
    }

    /**
     * Reports the deliveries the client's last message id shows, and sends the client what it
     * lacks, then asks for its last message id again.
     */
    private void sync(Session session, String lastMsgId) {
        long last = 0;
        try {
            last = lastMsgId == null ? 0 : Long.parseLong(lastMsgId);
        } catch (NumberFormatException e) {
            // not one of ours: send everything
        }
        for (ChatServer.Message message : server.deliveredTo(session.userId, last)) {
            JsonObject chat = new JsonObject();
            chat.addProperty("id", String.valueOf(message.id));
            chat.addProperty("cId", message.cId);
            JsonObject packet = new JsonObject();
            packet.addProperty("dtc", 4);
            packet.add("c", chat);
            for (Session sender : sessionsOf(message.senderId)) {
                sender.send(packet);
            }
        }
        List<JsonObject> pending;
        synchronized (session) {
            pending = server.messagesFor(session.userId, Math.max(last, session.lastSent));
            for (JsonObject chat : pending) {
                session.lastSent = Math.max(session.lastSent, Long.parseLong(ChatServer.string(chat, "id")));
            }
        }
        for (JsonObject chat : pending) {
            JsonObject packet = new JsonObject();
            packet.addProperty("dtc", 2);
            packet.add("c", chat);
            session.send(packet);
        }
        if (!pending.isEmpty()) {
            session.send(newMessages());
        }
    }

    /**
     * Tells the user's open sockets that there are new messages.
     */
    void announce(String userId) {
        for (Session session : sessionsOf(userId)) {
            session.send(newMessages());
        }
    }

    private List<Session> sessionsOf(String userId) {
        synchronized (sessions) {
            return new ArrayList<>(sessions.getOrDefault(userId, new ArrayList<>()));
        }
    }

    private static JsonObject newMessages() {
        JsonObject packet = new JsonObject();
        packet.addProperty("dtc", 0);
        return packet;
    }

    private static JsonObject status(String code, String text) {
        JsonObject status = new JsonObject();
        status.addProperty("c", code);
        status.addProperty("msg", text);
        JsonObject packet = new JsonObject();
        packet.addProperty("dtc", 1);
        packet.add("s", status);
        return packet;
    }
}
