/*
 * Stand-in for the chat server of the chat SDK (com.soldelor), which can't be had here. It serves
 * https://mchat.example/oyetalk/... on port 443 and the chat socket on port 5050, both at the
 * address of mchat.example (127.0.0.2 in stubs/hosts), and keeps everything in memory:
 * <ul>
 * <li>registration (rest/1_53) makes or finds the account of a device and hands out its token,
 * the socket address and the other urls below; rest/updateUser renames it;</li>
 * <li>rest/representative names the representative of a business, an account this server makes
 * for each business the first time it is asked (stub/representative, posted {"bId": ...}, tells
 * its token, so that a test or a developer can answer as the seller);</li>
 * <li>rest/message and rest/media store a text, product or media message of a conversation
 * ("businessId_consumerId") from its sender to its receiver; media files are served back under
 * media/; rest/deleteChat hides a conversation's messages from the one who deletes it;</li>
 * <li>the socket (ChatSocket) relays the stored messages to both sides and reports their
 * delivery.</li>
 * </ul>
 * start() runs it once per JVM.
 */
package stubs.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.Tls;

public final class ChatServer {

    static final String HOST = "mchat.example";
    static final int HTTPS_PORT = 443;
    static final int SOCKET_PORT = 5050;
    static final String BASE = "https://" + HOST + "/oyetalk/";
    static final String MEDIA_BASE = BASE + "media/";

    private static final String RUNNING = "stubs.chat.running";
    private static final Gson GSON = new Gson();

    static final class User {
        final String id;
        final String token = UUID.randomUUID().toString();
        String deviceId;
        String fName;
        String lName;
        String image;
        /** Per conversation, the last message id the user deleted the conversation at. */
        final Map<String, Long> clearedUpTo = new HashMap<>();

        User(String id) {
            this.id = id;
        }

        String name() {
            return ((fName == null ? "" : fName) + " " + (lName == null ? "" : lName)).trim();
        }
    }

    static final class Message {
        final long id;
        final String cmi;
        final String cId;
        final String senderId;
        final String receiverId;
        final JsonObject chat;
        boolean delivered;

        Message(long id, String cmi, String cId, String senderId, String receiverId, JsonObject chat) {
            this.id = id;
            this.cmi = cmi;
            this.cId = cId;
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.chat = chat;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> usersByKey = new HashMap<>();
    private final Map<String, User> representatives = new HashMap<>();
    private final Map<String, String> productOfConversation = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Message> messagesByCmi = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastId;
    private ChatSocket socket;

    private ChatServer() {
    }

    /**
     * Starts the servers unless they already run in this JVM.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(HOST);
        } catch (IOException e) {
            address = InetAddress.getByName("127.0.0.2");
        }
        ChatServer server = new ChatServer();
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "chat stand-in");
            thread.setDaemon(true);
            return thread;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext()));
        https.setExecutor(executor);
        server.route(https);
        server.socket = new ChatSocket(server, address, SOCKET_PORT, executor);
        https.start();
        System.setProperty(RUNNING, address.getHostAddress());
    }

    private void route(HttpsServer https) {
        https.createContext("/oyetalk/rest/1_53", call(exchange -> register(form(exchange))));
        https.createContext("/oyetalk/rest/updateUser", call(exchange -> updateUser(form(exchange))));
        https.createContext("/oyetalk/rest/representative", call(exchange -> representative(json(exchange))));
        https.createContext("/oyetalk/rest/message", call(exchange -> post(json(exchange), null)));
        https.createContext("/oyetalk/rest/media", call(this::postMedia));
        https.createContext("/oyetalk/rest/deleteChat", call(exchange -> deleteChat(json(exchange))));
        https.createContext("/oyetalk/media/", this::file);
        https.createContext("/oyetalk/stub/representative", call(exchange -> seller(json(exchange))));
    }

    private synchronized JsonObject register(Map<String, List<Multipart.Part>> form) {
        JsonObject request = dataPart(form);
        String vendorKey = string(request, "vendorKey");
        if (vendorKey == null || vendorKey.trim().isEmpty()) {
            return failure("400", "vendor key missing");
        }
        User user = usersByKey.get(accountKey(request));
        if (user == null) {
            user = new User(String.valueOf(1000 + users.size() + 1));
            users.put(user.id, user);
            usersByKey.put(accountKey(request), user);
        }
        user.deviceId = string(request, "deviceId") != null ? string(request, "deviceId") : "device" + user.id;
        user.fName = string(request, "fName");
        user.lName = string(request, "lName");
        user.image = string(request, "uImage");

        JsonObject sdkUser = new JsonObject();
        sdkUser.addProperty("userId", user.id);
        sdkUser.addProperty("token", user.token);
        sdkUser.addProperty("appId", vendorKey);
        sdkUser.addProperty("deviceId", user.deviceId);
        sdkUser.addProperty("fName", user.fName);
        sdkUser.addProperty("lName", user.lName);
        JsonObject socketData = new JsonObject();
        socketData.addProperty("ip", System.getProperty(RUNNING));
        socketData.addProperty("port", SOCKET_PORT);
        JsonObject data = new JsonObject();
        data.add("sdkUser", sdkUser);
        data.add("socketData", socketData);
        data.addProperty("mediaBaseUrl", MEDIA_BASE);
        data.addProperty("textMsgUrl", BASE + "rest/message");
        data.addProperty("mediaMsgUrl", BASE + "rest/media");
        data.addProperty("repStatusUrl", BASE + "rest/representative");
        data.addProperty("delChatUrl", BASE + "rest/deleteChat");
        data.addProperty("updateUserNameUrl", BASE + "rest/updateUser");
        return success(data);
    }

    private synchronized JsonObject updateUser(Map<String, List<Multipart.Part>> form) {
        JsonObject request = dataPart(form);
        User user = usersByKey.get(accountKey(request));
        if (user == null) {
            return failure("404", "no such user");
        }
        user.fName = string(request, "fName");
        user.lName = string(request, "lName");
        return success(null);
    }

    /**
     * An account is the app's own id for the user when it gives one, else the user's email.
     */
    private static String accountKey(JsonObject request) {
        String hbId = string(request, "hbId");
        String who = hbId != null && !hbId.trim().isEmpty() ? "id:" + hbId : "email:" + string(request, "email");
        return string(request, "vendorKey") + "|" + who;
    }

    private synchronized JsonObject representative(JsonObject request) {
        if (authorised(string(request, "userId"), string(request, "token")) == null) {
            return failure("401", "not authorised");
        }
        String bId = string(request, "bId");
        if (bId == null || bId.isEmpty()) {
            return failure("400", "business id missing");
        }
        User representative = users.get(string(request, "rId"));
        if (representative == null) {
            representative = representativeOf(bId);
        }
        JsonObject body = new JsonObject();
        body.addProperty("userId", representative.id);
        body.addProperty("fName", representative.fName);
        body.addProperty("lName", representative.lName);
        body.addProperty("status", "1");
        JsonObject data = new JsonObject();
        data.add("representative", body);
        return success(data);
    }

    private User representativeOf(String bId) {
        User representative = representatives.get(bId);
        if (representative == null) {
            representative = new User("R" + bId);
            representative.fName = "Seller";
            representative.lName = bId;
            users.put(representative.id, representative);
            representatives.put(bId, representative);
        }
        return representative;
    }

    private JsonObject seller(JsonObject request) {
        String bId = string(request, "bId");
        if (bId == null || bId.isEmpty()) {
            return failure("400", "business id missing");
        }
        synchronized (this) {
            User representative = representativeOf(bId);
            JsonObject data = new JsonObject();
            data.addProperty("userId", representative.id);
            data.addProperty("token", representative.token);
            data.addProperty("fName", representative.fName);
            data.addProperty("lName", representative.lName);
            return success(data);
        }
    }

    private JsonObject postMedia(HttpExchange exchange) throws IOException {
        Map<String, List<Multipart.Part>> form = form(exchange);
        List<Multipart.Part> parts = form.getOrDefault("file", new ArrayList<>());
        JsonArray media = new JsonArray();
        synchronized (this) {
            for (Multipart.Part part : parts) {
                String extension = part.fileName != null && part.fileName.contains(".")
                        ? part.fileName.substring(part.fileName.lastIndexOf('.')) : "";
                String fileId = "f" + (files.size() + 1) + extension;
                files.put(fileId, part.content);
                JsonObject item = new JsonObject();
                item.addProperty("ty", "image");
                item.addProperty("mUrl", fileId);
                item.addProperty("fe", extension);
                item.addProperty("s", String.valueOf(part.content.length));
                item.addProperty("d", "0");
                media.add(item);
            }
        }
        return post(dataPart(form), media);
    }

    /**
     * Stores a message posted by its sender and has the socket relay it.
     */
    private JsonObject post(JsonObject request, JsonArray media) {
        Message message;
        synchronized (this) {
            User sender = authorised(string(request, "sId"), string(request, "token"));
            if (sender == null) {
                return failure("401", "not authorised", "1001");
            }
            String cmi = string(request, "cmi");
            String cId = string(request, "cId");
            String bId = string(request, "bId");
            if (cmi == null || cId == null || bId == null) {
                return failure("400", "cmi, cId and bId are needed", "1002");
            }
            if (messagesByCmi.containsKey(cmi)) {
                return failure("202", "message already received", "1104");
            }
            User representative = representativeOf(bId);
            User receiver = users.get(string(request, "rId"));
            if (receiver == null) {
                // a consumer writing before it knows the representative
                receiver = sender == representative ? null : representative;
            }
            if (receiver == null) {
                return failure("400", "no receiver", "1003");
            }
            String type = type(string(request, "cmType"));
            String text = string(request, "message");
            if ("2-6".equals(type)) {
                try {
                    JsonObject product = JsonParser.parseString(text).getAsJsonObject();
                    productOfConversation.put(cId, string(product, "product_id"));
                } catch (RuntimeException e) {
                    return failure("400", "product message is not a product", "1005");
                }
            }
            long id = ++lastId;
            JsonObject chat = new JsonObject();
            chat.addProperty("id", String.valueOf(id));
            chat.addProperty("cmi", cmi);
            chat.addProperty("cId", cId);
            chat.addProperty("ty", type);
            chat.addProperty("son", String.valueOf(System.currentTimeMillis()));
            chat.addProperty("sType", string(request, "sType"));
            chat.addProperty("cntId", string(request, "cntId"));
            chat.addProperty("pId", productOfConversation.get(cId));
            chat.addProperty("oId", representative.id);
            chat.add("s", person(sender));
            chat.add("r", person(receiver));
            JsonObject biz = new JsonObject();
            biz.addProperty("bId", bId);
            biz.addProperty("n", representative.name());
            chat.add("biz", biz);
            if (media != null) {
                JsonElement captions = request.get("cpn");
                chat.add("mel", media);
                chat.addProperty("mBUrl", MEDIA_BASE);
                if (captions != null && captions.isJsonArray()) {
                    chat.add("cpn", captions);
                    if (captions.getAsJsonArray().size() > 0 && !captions.getAsJsonArray().get(0).isJsonNull()) {
                        text = captions.getAsJsonArray().get(0).getAsString();
                    }
                }
            }
            chat.addProperty("t", text == null ? "" : text);
            message = new Message(id, cmi, cId, sender.id, receiver.id, chat);
            messages.add(message);
            messagesByCmi.put(cmi, message);
        }
        socket.announce(message.senderId);
        socket.announce(message.receiverId);
        JsonObject data = new JsonObject();
        data.add("chat", message.chat);
        return success(data);
    }

    private static String type(String cmType) {
        if ("chatp2ppi".equals(cmType)) {
            return "2-6";
        }
        if ("chatp2pm".equals(cmType)) {
            return "2-2";
        }
        return "2-1";
    }

    private static JsonObject person(User user) {
        JsonObject person = new JsonObject();
        person.addProperty("id", user.id);
        person.addProperty("n", user.name());
        person.addProperty("uimg", user.image);
        person.addProperty("mBUrl", MEDIA_BASE);
        return person;
    }

    private synchronized JsonObject deleteChat(JsonObject request) {
        User user = authorised(string(request, "userId"), string(request, "token"));
        if (user == null) {
            return failure("401", "not authorised");
        }
        String consumer = string(request, "consumerId") != null ? string(request, "consumerId") : user.id;
        user.clearedUpTo.put(string(request, "bId") + "_" + consumer, lastId);
        return success(null);
    }

    private void file(HttpExchange exchange) throws IOException {
        String fileId = exchange.getRequestURI().getPath().substring("/oyetalk/media/".length());
        byte[] content;
        synchronized (this) {
            content = files.get(fileId);
        }
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
        exchange.close();
    }

    synchronized User authorised(String userId, String token) {
        User user = userId == null ? null : users.get(userId);
        return user != null && user.token.equals(token) ? user : null;
    }

    /**
     * The messages the user takes part in with an id above since, oldest first, without those of
     * conversations the user deleted.
     */
    synchronized List<JsonObject> messagesFor(String userId, long since) {
        List<JsonObject> found = new ArrayList<>();
        User user = users.get(userId);
        for (Message message : messages) {
            if (message.id > since && (userId.equals(message.senderId) || userId.equals(message.receiverId))
                    && message.id > user.clearedUpTo.getOrDefault(message.cId, 0L)) {
                found.add(message.chat.deepCopy());
            }
        }
        return found;
    }

    /**
     * Marks the user's received messages up to id upTo delivered, and returns them so that their
     * senders can be told.
     */
    synchronized List<Message> deliveredTo(String userId, long upTo) {
        List<Message> delivered = new ArrayList<>();
        for (Message message : messages) {
            if (message.id <= upTo && !message.delivered && userId.equals(message.receiverId)) {
                message.delivered = true;
                message.chat.addProperty("rs", "1");
                delivered.add(message);
            }
        }
        return delivered;
    }

    private interface Call {
        JsonObject handle(HttpExchange exchange) throws IOException;
    }

    /**
     * Answers with the JSON the call makes, or with code "500" when it fails.
     */
    private static HttpHandler call(Call call) {
        return exchange -> {
            JsonObject body;
            try {
                body = call.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                body = failure("500", String.valueOf(e));
            }
            reply(exchange, body);
        };
    }

    private static void reply(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static JsonObject json(HttpExchange exchange) throws IOException {
        String body = new String(Multipart.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, List<Multipart.Part>> form(HttpExchange exchange) throws IOException {
        byte[] body = Multipart.readAll(exchange.getRequestBody());
        Map<String, List<Multipart.Part>> form = new HashMap<>();
        for (Multipart.Part part : Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body)) {
            form.computeIfAbsent(part.name, name -> new ArrayList<>()).add(part);
        }
        return form;
    }

    private static JsonObject dataPart(Map<String, List<Multipart.Part>> form) {
        List<Multipart.Part> data = form.get("data");
        try {
            return JsonParser.parseString(data.get(0).text()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject success(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", "200");
        if (data != null) {
            body.add("data", data);
        }
        return body;
    }

    private static JsonObject failure(String code, String text) {
        return failure(code, text, null);
    }

    private static JsonObject failure(String code, String text, String errorCode) {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        if (errorCode != null) {
            error.addProperty("errorCode", errorCode);
        }
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.add("errors", errors);
        return body;
    }
}
