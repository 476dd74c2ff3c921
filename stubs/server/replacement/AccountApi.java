// Replacement for the app's REST API server (see ApiServer): the account endpoints.
package replacement;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.regex.Pattern;

final class AccountApi {
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern HEX = Pattern.compile("[0-9a-fA-F]+");

    private AccountApi() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state;

        // Checks the account's password, sent as its SHA-256 in hex, and answers with a security
        // token that proves it; too many wrong passwords lock it for a while.
        server.route("POST", "/api/account/security-token/", call -> {
            ApiState.Account account = call.account();
            String action = "security-token:" + account.id;
            call.checkNotLocked(action);
            if (!call.string("password").equalsIgnoreCase(account.passwordSha256)) {
                state.failed(action);
                return ApiServer.Reply.error(400, "password", "Invalid password.");
            }
            state.succeeded(action);
            JsonObject body = new JsonObject();
            body.addProperty("security_token", state.issueSecurityToken(account));
            return ApiServer.Reply.json(200, body);
        });

        // Moves the account to the new crypto: keeps the SRP salt and verifier that the login
        // server checks from now on. The old password is proven by a security token.
        server.route("POST", "/api/account/migrate/", call -> {
            ApiState.Account account = call.account();
            String action = "migrate:" + account.id;
            call.checkNotLocked(action);
            if (account.srpVerifier != null) {
                return ApiServer.Reply.detail(403, "The account already uses the new crypto.");
            }
            String token = call.string("security_token");
            if (!state.isSecurityTokenValid(account, token)) {
                state.failed(action);
                return ApiServer.Reply.error(400, "security_token", "Token is invalid.");
            }
            String verifier = call.string("verifier");
            if (!HEX.matcher(verifier).matches()) {
                return ApiServer.Reply.error(400, "verifier", "Enter a valid verifier.");
            }
            byte[] salt;
            try {
                salt = Base64.getMimeDecoder().decode(call.string("salt"));
            } catch (IllegalArgumentException e) {
                salt = new byte[0];
            }
            if (salt.length == 0) {
                return ApiServer.Reply.error(400, "salt", "Enter a valid salt.");
            }
            state.useSecurityToken(token);
            state.succeeded(action);
            account.srpSalt = Base64.getEncoder().encodeToString(salt);
            account.srpVerifier = verifier.toLowerCase();
            return ApiServer.Reply.empty();
        });

        // Registers an account on a trial. The app sends the password hashed (SHA-256, hex) in
        // both fields.
        server.route("POST", "/api/account/trial/", call -> {
            String email = call.string("username").trim();
            if (!EMAIL.matcher(email).matches()) {
                return ApiServer.Reply.error(400, "username", "Enter a valid email address.");
            }
            if (state.accountByEmail(email) != null) {
                return ApiServer.Reply.error(400, "username", "This email is already in use.");
            }
            String password = call.string("password1");
            if (password.isEmpty() || !password.equals(call.string("password2"))) {
                return ApiServer.Reply.error(400, "password2", "The two passwords don't match.");
            }
            state.addAccount(email, password.toLowerCase());
            return ApiServer.Reply.json(201, new JsonObject());
        });

        // Sends the account a link to set a new password: here, keeps the link's token.
        server.route("POST", "/api/account/password/reset/", call -> {
            String email = call.string("email").trim();
            if (!EMAIL.matcher(email).matches()) {
                return ApiServer.Reply.error(400, "email", "Enter a valid email address.");
            }
            ApiState.Account account = state.accountByEmail(email);
            if (account == null) {
                return ApiServer.Reply.error(400, "email", "No account is registered with this email.");
            }
            account.passwordResetToken = ApiState.randomHex(16);
            return ApiServer.Reply.empty();
        });

        // Changes the account's e-mail; the password is proven by a security token, and a
        // one-time code is asked for while two-factor authentication is on.
        server.route("POST", "/api/user/email/", call -> {
            ApiState.Account account = call.account();
            String email = call.string("email");
            if (!EMAIL.matcher(email).matches()) {
                return ApiServer.Reply.error(400, "email", "Enter a valid email address.");
            }
            ApiState.Account owner = state.accountByEmail(email);
            if (owner != null && owner != account) {
                return ApiServer.Reply.error(400, "email", "This email is already in use.");
            }
            String token = call.string("security_token");
            if (!state.isSecurityTokenValid(account, token)) {
                return ApiServer.Reply.error(400, "security_token", "Token is invalid.");
            }
            if (account.otpSecret != null) {
                String otp = call.string("otp_token");
                if (otp.isEmpty()) {
                    return ApiServer.Reply.error(487, "otp_token", "One-time code is required.");
                }
                if (!ApiState.isOtpValid(account.otpSecret, otp)) {
                    return ApiServer.Reply.error(487, "otp_token", "Token is invalid.");
                }
            }
            state.useSecurityToken(token);
            account.email = email;
            return ApiServer.Reply.empty();
        });
    }
}
