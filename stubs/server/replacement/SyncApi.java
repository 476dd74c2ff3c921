// Replacement for the app's REST API server (see ApiServer): the sync endpoints.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

final class SyncApi {
    private SyncApi() {
    }

    static void register(ApiServer server) {
        // The full sync: every record the account keeps on the server and every one its team
        // shares, by kind (the team's first: a shared group has no parent).
        server.route("GET", "/api/sync/full/", call -> {
            ApiState.Account account = call.account();
            ApiState.Team team = server.state.teamOf(account);
            JsonObject records = new JsonObject();
            for (String kind : new String[]{"groups", "hosts"}) {
                JsonArray visible = team == null ? new JsonArray() : team.shared(kind).deepCopy();
                visible.addAll(account.records(kind));
                records.add(kind, visible);
            }
            records.addProperty("encryption_schema_version", account.srpVerifier != null ? "v5" : "v4");
            return ApiServer.Reply.json(200, records);
        });

        // The sending of the device's changes, in the full sync's shape: each record takes the
        // place of the account's or its team's record with its id, or is kept under a new id. A
        // group marked shared, or a host in a shared group, goes to the team's shared records
        // while the account is in a team, any other to the account's own. Answers them as kept.
        server.route("POST", "/api/sync/full/", call -> {
            ApiState.Account account = call.account();
            ApiState.Team team = server.state.teamOf(account);
            JsonObject kept = new JsonObject();
            for (String kind : new String[]{"groups", "hosts"}) {
                JsonArray records = new JsonArray();
                for (JsonElement item : call.body.getAsJsonArray(kind)) {
                    JsonObject record = item.getAsJsonObject();
                    boolean shared = team != null && (kind.equals("groups") ? record.get("is_shared").getAsBoolean()
                            : indexOf(team.shared("groups"), record.get("group")) >= 0);
                    JsonArray target = shared ? team.shared(kind) : account.records(kind);
                    JsonArray other = shared ? account.records(kind) : team == null ? new JsonArray() : team.shared(kind);
                    int index = indexOf(target, record.get("id"));
                    int moved = indexOf(other, record.get("id"));
                    record.addProperty("updated_at", Instant.now().toString());
                    if (index >= 0) {
                        target.set(index, record);
                    } else if (moved >= 0) {
                        other.remove(moved);
                        target.add(record);
                    } else {
                        server.state.addRecord(target, record);
                    }
                    records.add(record);
                }
                kept.add(kind, records);
            }
            return ApiServer.Reply.json(200, kept);
        });

        // The history load: the account's history entries.
        server.route("GET", "/api/sync/history/", call -> ApiServer.Reply.json(200, call.account().history));
    }

    /** The position of the record with the given id in the list, or -1. */
    private static int indexOf(JsonArray records, JsonElement id) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAsJsonObject().get("id").equals(id)) return i;
        }
        return -1;
    }
}
