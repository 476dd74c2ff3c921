// Replacement for the leaked-password service's range query (a third-party service that can't be
// had here), served by the API server on this machine from a small local list: GET range/<the
// first five hex digits of a SHA-1> answers "SUFFIX:COUNT" lines for the listed leaked passwords
// whose hash starts with them.
package replacement;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class PwnedPasswordsRange {
    private static final String[][] LEAKED = {
            {"123456", "37359195"}, {"password", "9545824"}, {"qwerty", "3946737"}, {"letmein", "529633"},
            {"iloveyou", "1593388"}, {"dragon", "969562"}, {"monkey", "1005876"}, {"password1", "2413945"},
    };

    private PwnedPasswordsRange() {
    }

    static void register(HttpServer http) {
        http.createContext("/range/", exchange -> {
            String prefix = exchange.getRequestURI().getPath().substring("/range/".length()).toUpperCase();
            StringBuilder lines = new StringBuilder();
            for (String[] leaked : LEAKED) {
                String hash = sha1(leaked[0]);
                if (prefix.length() == 5 && hash.startsWith(prefix)) {
                    lines.append(hash.substring(5)).append(':').append(leaked[1]).append("\r\n");
                }
            }
            byte[] body = lines.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
