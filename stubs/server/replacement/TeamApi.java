// Replacement for the app's REST API server (see ApiServer): the team endpoints.
package replacement;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class TeamApi {
    private static final List<String> ROLES = Arrays.asList("admin", "member");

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
    }
}
