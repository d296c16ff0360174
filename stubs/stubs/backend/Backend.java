/*
 * Stand-in for the app's backend, which can't be had here: one server on loopback (127.0.0.1, https on 443
 * and http on 80) that the code's own host names reach through the JVM hosts file stubs/hosts. Started once
 * per JVM, by the tests and by the start command. Its parts register their APIs, each answering from the
 * data it holds in memory:
 * - CatalogApi, with CatalogData: home, categories, search, product lists and product pages, from catalog.json;
 * - UserApi, with UserAccount, UserPlaces and UserSms: users, login and OTP, my account (from account.json),
 *   the app's settings (settings.json), the maps place search and the pincodes (places.json), and the SMS
 *   gateway;
 * - OrderApi, with OrderAccountApi and OrderData: wishlist, cart, checkout and payment, orders, returns,
 *   reviews and sharing;
 * - ResaleApi: selling a used mobile (the C2B screen), from resale.json;
 * - ReturnQrApi: the QR code on the shipping label of a return;
 * - PagesApi: the store's web pages, from pages.json and the catalog.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

    /** One request as the handlers see it. */
    public static final class Call {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        /** Form fields of a urlencoded body. */
        public final Map<String, String> form = new LinkedHashMap<>();
        public String body = "";
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Every value of each query or form parameter, in order (a=1&a=2). */
        public final Map<String, List<String>> multi = new LinkedHashMap<>();

        /** A parameter from the query string or the form body. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        /** All the values of a parameter that the query string and the form body repeat. */
        public List<String> params(String name) {
            List<String> values = multi.get(name);
            return values != null ? values : new ArrayList<String>();
        }

        public String param(String name, String fallback) {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : value;
        }
    }

    /** What a handler answers: a status and a body (JSON unless the type says otherwise). */
    public static final class Reply {
        public final int status;
        public final String body;
        public final String type;
        /** The bytes sent: the body's, or those of a file such as an image. */
        final byte[] data;

        public Reply(int status, String body, String type) {
            this(status, body, body.getBytes(StandardCharsets.UTF_8), type);
        }

        private Reply(int status, String body, byte[] data, String type) {
            this.status = status;
            this.body = body;
            this.data = data;
            this.type = type;
        }

        public static Reply file(byte[] data, String type) {
            return new Reply(200, "", data, type);
        }

        public static Reply json(Object json) {
            return new Reply(200, String.valueOf(json), "application/json; charset=utf-8");
        }

        public static Reply status(int status, Object json) {
            return new Reply(status, String.valueOf(json), "application/json; charset=utf-8");
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final String STARTED = "stubs.backend.started";
    private static final List<String> PREFIXES = new ArrayList<>();
    private static final List<Handler> HANDLERS = new ArrayList<>();

    private Backend() {
    }

    /** Routes every request whose path starts with the prefix (longest prefix wins). */
    public static synchronized void route(String pathPrefix, Handler handler) {
        PREFIXES.add(pathPrefix);
        HANDLERS.add(handler);
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        CatalogApi.register();
        UserApi.register();
        OrderApi.register();
        ResaleApi.register();
        ReturnQrApi.register();
        PagesApi.register();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(stubs.Tls.serverContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        System.setProperty(STARTED, "true");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = read(exchange);
            Handler handler = find(call.path);
            reply = handler == null ? Reply.status(404, "{\"status\":\"fail\",\"message\":\"not found\"}")
                    : handler.handle(call);
            System.out.println("[backend] " + call.method + " " + call.host + call.path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "{\"status\":\"fail\",\"message\":\"server error\"}");
        }
        byte[] bytes = reply.data;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized Handler find(String path) {
        int best = -1;
        for (int i = 0; i < PREFIXES.size(); i++) {
            String prefix = PREFIXES.get(i);
            if (path.startsWith(prefix) && (best < 0 || prefix.length() > PREFIXES.get(best).length())) {
                best = i;
            }
        }
        return best < 0 ? null : HANDLERS.get(best);
    }

    private static Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.host = exchange.getRequestHeaders().getFirst("Host");
        call.path = exchange.getRequestURI().getPath();
        decode(exchange.getRequestURI().getRawQuery(), call.query, call.multi);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            call.body = bytes.toString("UTF-8");
        }
        String type = call.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(call.body, call.form, call.multi);
        }
        return call;
    }

    private static void decode(String encoded, Map<String, String> into, Map<String, List<String>> multi)
            throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
            if (!multi.containsKey(name)) {
                multi.put(name, new ArrayList<String>());
            }
            multi.get(name).add(value);
        }
    }
}
