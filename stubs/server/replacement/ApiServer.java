// Replacement for the app's REST API server, which can't be had here: a small working HTTP server
// on this machine (the JDK's com.sun.net.httpserver, Gson for JSON) over the in-memory ApiState.
// Endpoints are registered by the *Api classes; errors are JSON objects of field -> [messages].
// Start: ApiServer.start(port, email, password, ...) or its main (see README).
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApiServer {
    public interface Handler {
        Reply handle(Call call);
    }

    /** One request: its JSON body and the caller's account. */
    public static final class Call {
        private final ApiState state;
        private final String authorization;
        public final JsonObject body;

        Call(ApiState state, String authorization, JsonObject body) {
            this.state = state;
            this.authorization = authorization;
            this.body = body;
        }

        /** The account whose API key the request carries ("ApiKey username:key"); else a 401. */
        public ApiState.Account account() {
            String prefix = "ApiKey ";
            ApiState.Account account = null;
            if (authorization != null && authorization.startsWith(prefix)) {
                String credentials = authorization.substring(prefix.length());
                account = state.accountByApiKey(credentials.substring(credentials.indexOf(':') + 1));
            }
            if (account == null) throw new Failure(Reply.detail(401, "Invalid API key."));
            return account;
        }

        /** While the action is locked after repeated failures, answers 429 with Retry-After. */
        public void checkNotLocked(String action) {
            int locked = state.lockedSeconds(action);
            if (locked > 0) {
                throw new Failure(Reply.detail(429, "Too many attempts.")
                        .header("Retry-After", String.valueOf(locked)));
            }
        }

        /** A string field of the body, "" when it is missing or null. */
        public String string(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    public static final class Reply {
        final int code;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }

        public static Reply json(int code, JsonElement body) {
            return new Reply(code, body);
        }

        public static Reply empty() {
            return new Reply(204, null);
        }

        public static Reply detail(int code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("detail", message);
            return new Reply(code, body);
        }

        /** A field error: {"field": ["message"]}. */
        public static Reply error(int code, String field, String message) {
            JsonObject body = new JsonObject();
            body.add(field, new Gson().toJsonTree(new String[]{message}));
            return new Reply(code, body);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by a handler to answer with its reply at once. */
    public static final class Failure extends RuntimeException {
        final Reply reply;

        public Failure(Reply reply) {
            this.reply = reply;
        }
    }

    public final ApiState state;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public ApiServer(ApiState state) {
        this.state = state;
        AccountApi.register(this);
        TeamApi.register(this);
        SyncApi.register(this);
        NewCryptoApi.register(this);
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) with the given e-mail/password accounts. */
    public static ApiServer start(int port, String... emailsAndPasswords) throws IOException {
        ApiServer server = new ApiServer(new ApiState());
        for (int i = 0; i + 1 < emailsAndPasswords.length; i += 2) {
            server.state.createAccount(emailsAndPasswords[i], emailsAndPasswords[i + 1]);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        ProductBoardPage.register(server.http);
        PwnedPasswordsRange.register(server.http);
        server.http.start();
        return server;
    }

    /** The base URL the app's "api_server_url" setting is given. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Failure failure) {
            reply = failure.reply;
        } catch (RuntimeException e) {
            reply = Reply.detail(500, String.valueOf(e));
        }
        byte[] bytes = reply.body == null ? new byte[0]
                : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) {
        Handler handler = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        if (handler == null) return Reply.detail(404, "Not found.");
        JsonElement body = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        Call call = new Call(state, exchange.getRequestHeaders().getFirst("Authorization"),
                body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        synchronized (state) {
            return handler.handle(call);
        }
    }

    /** Arguments: [port] [email password]...; prints the base URL and serves until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String[] accounts = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length)
                : new String[0];
        System.out.println("API server at " + start(port, accounts).url());
    }
}
