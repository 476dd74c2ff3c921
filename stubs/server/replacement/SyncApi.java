// Replacement for the app's REST API server (see ApiServer): the sync endpoints.
package replacement;

import com.google.gson.JsonObject;

final class SyncApi {
    private SyncApi() {
    }

    static void register(ApiServer server) {
        // The full sync: every record the account keeps on the server, by kind.
        server.route("GET", "/api/sync/full/", call -> {
            ApiState.Account account = call.account();
            JsonObject records = new JsonObject();
            records.add("groups", account.groups);
            records.add("hosts", account.hosts);
            records.addProperty("encryption_schema_version", account.srpVerifier != null ? "v5" : "v4");
            return ApiServer.Reply.json(200, records);
        });

        // The history load: the account's history entries.
        server.route("GET", "/api/sync/history/", call -> ApiServer.Reply.json(200, call.account().history));
    }
}
