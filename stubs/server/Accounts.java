package stubserver;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Stand-in server part: accounts and sessions. */
final class Accounts {
    private Accounts() {
    }

    static void register(StubServer server) {
        server.endpoint("user_login", request -> login(server, request));
    }

    /** mobile and password: a new token for the user, or a refusal. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> login(StubServer server, Map<String, Object> request) {
        for (Map<String, Object> user : server.users.values()) {
            if (String.valueOf(user.get("mobile")).equals(String.valueOf(request.get("mobile")))
                    && String.valueOf(user.get("password")).equals(String.valueOf(request.get("password")))) {
                String token = UUID.randomUUID().toString();
                ((List<String>) user.get("tokens")).add(token);
                Map<String, Object> reply = StubServer.ok();
                reply.put("message", "Login successful");
                reply.put("user_id", String.valueOf(user.get("id")));
                reply.put("token", token);
                reply.put("fullname", user.get("fullname"));
                reply.put("username", user.get("username"));
                reply.put("profile", user.get("profile"));
                return reply;
            }
        }
        return StubServer.fail("Wrong mobile number or password");
    }
}
