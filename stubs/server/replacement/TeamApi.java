// Replacement for the app's REST API server (see ApiServer): the team endpoints.
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Registers team handlers on the ApiServer that work on the in-memory ApiState: inviting by
 * e-mail, which is refused when the caller's role is member, for a bad e-mail or role, or for
 * someone already invited or in the team; creating a trial team, which checks every invite e-mail
 * before anything is created; listing a trial team's shared records; and ending a trial by copying
 * the posted records into the owner's own and removing the team. The trial and deactivate handlers
 * answer with accountBody, and ownTrialTeam refuses by throwing ApiServer.Failure with a 403
 * reply.
 */
final class TeamApi {
    private static final List<String> ROLES = Arrays.asList("admin", "member");
    private static final List<String> SHARED_KINDS = Arrays.asList("groups", "hosts", "ssh_configs",
            "telnet_configs", "snippets", "proxies", "identities", "tags");

    private TeamApi() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state;

        // Invites a person by e-mail into the caller's team, which the caller owns or administers.
        server.route("POST", "/api/team/invites/", call -> {
            ApiState.Account account = call.account();
            ApiState.Team team = state.teamOf(account);
            if (team == null || "member".equals(team.members.get(account.id))) {
                return ApiServer.Reply.detail(403, "Only a team owner or admin can invite.");
            }
            String email = call.string("email");
            if (!AccountApi.EMAIL.matcher(email).matches()) {
                return ApiServer.Reply.error(400, "email", "Enter a valid email address.");
            }
            String role = call.string("role").toLowerCase();
            if (!ROLES.contains(role)) {
                return ApiServer.Reply.error(400, "role", "Unknown role.");
            }
            ApiState.Account invitee = state.accountByEmail(email);
            boolean invited = team.invites.stream().anyMatch(i -> i.email.equalsIgnoreCase(email));
            if (invited || invitee != null && team.members.containsKey(invitee.id)) {
                return ApiServer.Reply.error(400, "email", "This person is already invited.");
            }
            ApiState.Invite invite = state.invite(team, email, role, call.string("team_display_name"),
                    account);
            JsonObject body = new JsonObject();
            body.addProperty("id", invite.id);
            body.addProperty("email", invite.email);
            body.addProperty("role", invite.role);
            return ApiServer.Reply.json(201, body);
        });

        // Creates a team on its trial, owned by the caller, and invites the given e-mails into it.
        // A refused e-mail is reported at its position in "invites", and nothing is created.
        server.route("POST", "/api/team/trial/", call -> {
            ApiState.Account account = call.account();
            if (state.teamOf(account) != null) {
                return ApiServer.Reply.detail(403, "You are already in a team.");
            }
            String name = call.string("name").trim();
            if (name.isEmpty()) {
                return ApiServer.Reply.error(400, "name", "This field may not be blank.");
            }
            JsonArray invites = call.body.has("invites") ? call.body.getAsJsonArray("invites") : new JsonArray();
            JsonArray errors = new JsonArray();
            boolean refused = false;
            for (JsonElement invite : invites) {
                JsonObject error = new JsonObject();
                JsonElement email = invite.getAsJsonObject().get("email");
                if (email == null || email.isJsonNull() || !AccountApi.EMAIL.matcher(email.getAsString()).matches()) {
                    error.add("email", new Gson().toJsonTree(new String[]{"Enter a valid email address."}));
                    refused = true;
                }
                errors.add(error);
            }
            if (refused) {
                JsonObject body = new JsonObject();
                body.add("invites", errors);
                return ApiServer.Reply.json(400, body);
            }
            ApiState.Team team = state.createTeam(account, name);
            team.trialFrom = Instant.now();
            team.trialUntil = team.trialFrom.plus(ApiState.TRIAL_DAYS, ChronoUnit.DAYS);
            for (JsonElement invite : invites) {
                state.invite(team, invite.getAsJsonObject().get("email").getAsString(), "member", name, account);
            }
            return ApiServer.Reply.json(201, accountBody(state, account));
        });

        // The records the caller's team trial shares, per kind.
        server.route("GET", "/api/team/shared-data/", call -> {
            ApiState.Team team = ownTrialTeam(state, call.account());
            JsonObject body = new JsonObject();
            for (String kind : SHARED_KINDS) body.add(kind, team.shared(kind));
            return ApiServer.Reply.json(200, body);
        });

        // Ends the caller's team trial: the posted records become the caller's own, no longer
        // shared (each keeping its local id as its id), and the team goes with everything it shared.
        server.route("POST", "/api/team/deactivate/", call -> {
            ApiState.Account account = call.account();
            ApiState.Team team = ownTrialTeam(state, account);
            JsonElement objects = call.body.get("objects");
            if (objects == null || !objects.isJsonObject()) {
                return ApiServer.Reply.error(400, "objects", "This field is required.");
            }
            for (Map.Entry<String, JsonElement> kind : objects.getAsJsonObject().entrySet()) {
                for (JsonElement item : kind.getValue().getAsJsonArray()) {
                    JsonObject record = item.getAsJsonObject().deepCopy();
                    record.add("id", record.remove("local_id"));
                    record.addProperty("updated_at", Instant.now().toString());
                    if (record.has("is_shared")) record.addProperty("is_shared", false);
                    account.records(kind.getKey()).add(record);
                }
            }
            state.teams.remove(team.id);
            return ApiServer.Reply.json(200, accountBody(state, account));
        });
    }

    /** The team on its trial that the account owns; else the request is refused. */
    private static ApiState.Team ownTrialTeam(ApiState state, ApiState.Account account) {
        ApiState.Team team = state.teamOf(account);
        if (team == null || team.owner != account || team.trialUntil == null) {
            throw new ApiServer.Failure(ApiServer.Reply.detail(403, "Only the owner of a team trial can end it."));
        }
        return team;
    }

    /**
     * The caller's account and team as the app stores them. Nothing is paid for on this server,
     * so pro mode is always off; a team on its trial makes its members "Trial" users.
     */
    static JsonObject accountBody(ApiState state, ApiState.Account account) {
        ApiState.Team team = state.teamOf(account);
        boolean trial = team != null && team.trialUntil != null;
        JsonObject accountJson = new JsonObject();
        accountJson.addProperty("plan_type", team == null ? "Free" : "Team");
        accountJson.addProperty("user_type", team == null ? "Free" : trial ? "Trial" : "Team");
        accountJson.addProperty("now", Instant.now().toString());
        if (trial) {
            JsonObject period = new JsonObject();
            period.addProperty("from", team.trialFrom.toString());
            period.addProperty("until", team.trialUntil.toString());
            accountJson.add("current_period", period);
        }
        JsonObject features = new JsonObject();
        features.addProperty("show_create_team_promotions", team == null);
        accountJson.add("authorized_features", features);
        accountJson.addProperty("pro_mode", false);
        JsonObject body = new JsonObject();
        body.add("account", accountJson);
        if (team != null) {
            JsonObject teamJson = new JsonObject();
            teamJson.addProperty("id", team.id);
            teamJson.addProperty("name", team.name);
            teamJson.addProperty("owner", team.owner.email);
            teamJson.addProperty("is_owner", team.owner == account);
            body.add("team", teamJson);
        }
        return body;
    }
}
