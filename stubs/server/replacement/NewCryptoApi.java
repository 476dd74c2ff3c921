// Replacement for the app's REST API server (see ApiServer): the endpoints of the move to the new
// crypto and of setting a new password with an e-mailed code. The "e-mail" is the account's
// recoveryCode field, where tests read it.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * Registers handlers on the given ApiServer that read and change the caller's ApiState.Account in
 * memory: a migration salt, the stored personal key, stale devices and the team members who have
 * them, clearing history, and a password reset that must run in order. POST salts stores pending
 * salts, POST password/code stores a six-character code valid for ten minutes and answers 429 with
 * a rounded-up Retry-After during the one-minute wait, then recover checks the code, its expiry
 * and that the posted salts equal the pending ones before putting them in force, issuing a new API
 * key and clearing the code.
 */
final class NewCryptoApi {
    static final int CODE_VALID_SECONDS = 600;
    static final int CODE_RESEND_SECONDS = 60;
    private static final Pattern SHA256_HEX = Pattern.compile("[0-9a-fA-F]{64}");
    private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private NewCryptoApi() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state;

        // A fresh salt for the SRP verifier of an account still on the old crypto.
        server.route("GET", "/api/account/migrate/salt/", call -> {
            ApiState.Account account = call.account();
            if (account.srpVerifier != null) {
                return ApiServer.Reply.detail(403, "The account already uses the new crypto.");
            }
            JsonObject body = new JsonObject();
            body.addProperty("salt", ApiState.randomBase64(16));
            body.addProperty("username", account.email);
            return ApiServer.Reply.json(200, body);
        });

        server.route("GET", "/api/account/keyset/", call -> {
            ApiState.Account account = call.account();
            if (account.encryptedPersonalKey == null) {
                return ApiServer.Reply.detail(404, "The account has no personal key set.");
            }
            JsonObject body = new JsonObject();
            body.addProperty("encrypted_personal_key", account.encryptedPersonalKey);
            return ApiServer.Reply.json(200, body);
        });

        server.route("GET", "/api/account/devices/stale/", call -> objects(call.account().staleDevices));

        // The members of the caller's team, which the caller owns, who still have stale devices.
        server.route("GET", "/api/team/members/stale/", call -> {
            ApiState.Account account = call.account();
            ApiState.Team team = state.teamOf(account);
            if (team == null || team.owner != account) {
                return ApiServer.Reply.detail(403, "Only the team owner can see this.");
            }
            JsonArray members = new JsonArray();
            for (int id : team.members.keySet()) {
                ApiState.Account member = state.accounts.get(id);
                if (member != account && member.staleDevices.size() > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", member.id);
                    item.addProperty("email", member.email);
                    members.add(item);
                }
            }
            return objects(members);
        });

        server.route("DELETE", "/api/sync/history/", call -> {
            JsonArray history = call.account().history;
            while (history.size() > 0) history.remove(0);
            return ApiServer.Reply.empty();
        });

        // New salts, put in force by the next password recovery.
        server.route("POST", "/api/account/salts/", call -> {
            ApiState.Account account = call.account();
            account.pendingSalt = ApiState.randomBase64(16);
            account.pendingHmacSalt = ApiState.randomBase64(16);
            JsonObject body = new JsonObject();
            body.addProperty("salt", account.pendingSalt);
            body.addProperty("hmac_salt", account.pendingHmacSalt);
            return ApiServer.Reply.json(200, body);
        });

        // E-mails a code for setting a new password; another may be asked for after a while.
        server.route("POST", "/api/account/password/code/", call -> {
            ApiState.Account account = call.account();
            long now = System.currentTimeMillis();
            if (account.codeResendAt > now) {
                return ApiServer.Reply.detail(429, "A code was sent a short while ago.")
                        .header("Retry-After", String.valueOf((account.codeResendAt - now + 999) / 1000));
            }
            StringBuilder code = new StringBuilder();
            for (byte b : ApiState.randomBytes(6)) code.append(CODE_CHARACTERS.charAt((b & 0xff) % CODE_CHARACTERS.length()));
            account.recoveryCode = code.toString();
            account.recoveryCodeExpiresAt = now + CODE_VALID_SECONDS * 1000L;
            account.codeResendAt = now + CODE_RESEND_SECONDS * 1000L;
            JsonObject body = new JsonObject();
            body.addProperty("resend_after", CODE_RESEND_SECONDS);
            return ApiServer.Reply.json(200, body);
        });

        // Sets the new password (its SHA-256) with the e-mailed code, puts the regenerated salts in
        // force and keeps the personal key set; the account gets a new API key.
        server.route("POST", "/api/account/password/recover/", call -> {
            ApiState.Account account = call.account();
            String action = "recover:" + account.id;
            call.checkNotLocked(action);
            if (account.recoveryCode == null || !account.recoveryCode.equals(call.string("jwt_token"))) {
                state.failed(action);
                return ApiServer.Reply.error(400, "jwt_token", "The code is incorrect.");
            }
            if (System.currentTimeMillis() > account.recoveryCodeExpiresAt) {
                return ApiServer.Reply.detail(423, "The code has expired.");
            }
            if (account.pendingSalt == null || !account.pendingSalt.equals(call.string("salt"))
                    || !account.pendingHmacSalt.equals(call.string("hmac_salt"))) {
                return ApiServer.Reply.error(400, "salt", "These salts were not given out.");
            }
            String password = call.string("password");
            if (!SHA256_HEX.matcher(password).matches()) {
                return ApiServer.Reply.error(400, "password", "Enter a valid password.");
            }
            state.succeeded(action);
            account.passwordSha256 = password.toLowerCase();
            account.salt = account.pendingSalt;
            account.hmacSalt = account.pendingHmacSalt;
            account.pendingSalt = null;
            account.pendingHmacSalt = null;
            account.recoveryCode = null;
            account.apiKey = ApiState.randomHex(20);
            JsonElement keySet = call.body.get("encrypted_personal_key_set");
            if (keySet != null && keySet.isJsonObject() && keySet.getAsJsonObject().has("value")) {
                account.encryptedPersonalKey = keySet.getAsJsonObject().get("value").getAsString();
            }
            JsonObject body = new JsonObject();
            body.add("terminal_objects", saveAnew(account, call.body.get("types")));
            body.addProperty("username", account.email);
            body.addProperty("key", account.apiKey);
            body.addProperty("salt", account.salt);
            body.addProperty("hmac_salt", account.hmacSalt);
            return ApiServer.Reply.json(200, body);
        });
    }

    // The account's records that the device sent (by "idOnServer"), each updated now, by kind.
    private static JsonObject saveAnew(ApiState.Account account, JsonElement types) {
        JsonObject saved = new JsonObject();
        saved.add("groups", new JsonArray());
        saved.add("hosts", new JsonArray());
        if (types == null || !types.isJsonArray()) return saved;
        for (JsonElement type : types.getAsJsonArray()) {
            JsonElement id = type.isJsonObject() ? type.getAsJsonObject().get("idOnServer") : null;
            if (id == null || id.isJsonNull()) continue;
            for (String kind : new String[]{"groups", "hosts"}) {
                for (JsonElement record : kind.equals("groups") ? account.groups : account.hosts) {
                    if (record.getAsJsonObject().get("id").getAsLong() == id.getAsLong()) {
                        record.getAsJsonObject().addProperty("updated_at", java.time.Instant.now().toString());
                        saved.getAsJsonArray(kind).add(record);
                    }
                }
            }
        }
        return saved;
    }

    private static ApiServer.Reply objects(JsonArray objects) {
        JsonObject body = new JsonObject();
        body.add("objects", objects);
        return ApiServer.Reply.json(200, body);
    }
}
