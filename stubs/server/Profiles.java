/*
 * Registers the profile endpoints, building each reply from the server's users and posts. Post,
 * follower and following counts are worked out again on each call by scanning every post and every
 * user's follow set. A user's own posts come through Feeds.page at Feeds.PAGE and saved posts at
 * 20 a page. Follower and following lists are cut here into pages of Feeds.PAGE by the request's
 * page number.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Stand-in server part: profiles, their posts, saved posts, followers and profile edits. */
final class Profiles {
    private Profiles() {
    }

    static void register(StubServer server) {
        server.endpoint("user_detail", request -> {
            Map<String, Object> user = server.auth(request);
            if (user == null) return StubServer.sessionLost();
            Map<String, Object> reply = StubServer.ok();
            Map<String, Object> details = counts(server, user, summary(user));
            details.put("email", user.get("email"));
            details.put("mobile", user.get("mobile"));
            reply.put("message", details);
            reply.put("followers", details.get("followers"));
            reply.put("following", details.get("following"));
            return reply;
        });
        server.endpoint("get_user_profile", request -> {
            Map<String, Object> reader = server.auth(request);
            if (reader == null) return StubServer.sessionLost();
            Map<String, Object> user = server.users.get(String.valueOf(request.get("user_id")));
            if (user == null) return Posts.refusal("No such user");
            Map<String, Object> reply = counts(server, user, StubServer.ok());
            reply.put("data", summary(user));
            reply.put("followed", Feeds.follows(reader).contains(user.get("id")) ? 1 : 0);
            reply.put("posts", Feeds.page(server, request, reader, post -> user.get("id").equals(post.get("user_id"))));
            return reply;
        });
        server.endpoint("user_posts", request -> posts(server, request, (reader, post) -> reader.get("id").equals(post.get("user_id")), Feeds.PAGE));
        // Saved posts come 20 a page: PostsFragment2 asks for more only after a page of over 10.
        server.endpoint("all_saved_post", request -> posts(server, request, (reader, post) -> Feeds.set(post, "saves").contains(reader.get("id")), 20));
        server.endpoint("get_user_follower_list", request -> people(server, request, true));
        server.endpoint("get_user_following_list", request -> people(server, request, false));
        server.endpoint("check_username", request -> {
            Map<String, Object> user = server.auth(request);
            if (user == null) return StubServer.sessionLost();
            for (Map<String, Object> other : server.users.values()) {
                if (other != user && String.valueOf(other.get("username")).equalsIgnoreCase(String.valueOf(request.get("username")))) {
                    return Posts.refusal("This username is taken");
                }
            }
            return StubServer.ok();
        });
        server.endpoint("update_profile", request -> {
            Map<String, Object> user = server.auth(request);
            if (user == null) return StubServer.sessionLost();
            for (String key : new String[]{"fullname", "username", "user_bio"}) {
                if (request.containsKey(key)) user.put(key, String.valueOf(request.get(key)));
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("message", "Profile updated");
            return reply;
        });
    }

    static Map<String, Object> summary(Map<String, Object> user) {
        Map<String, Object> summary = new LinkedHashMap<>();
        for (String key : new String[]{"id", "fullname", "username", "profile", "user_bio"}) summary.put(key, user.get(key));
        return summary;
    }

    /** The user's post, follower and following counts, put into the map. */
    static Map<String, Object> counts(StubServer server, Map<String, Object> user, Map<String, Object> into) {
        int posts = 0;
        synchronized (server.posts) {
            for (Map<String, Object> post : server.posts) if (user.get("id").equals(post.get("user_id"))) posts++;
        }
        int followers = 0;
        for (Map<String, Object> other : server.users.values()) if (Feeds.follows(other).contains(user.get("id"))) followers++;
        into.put("totalpost", posts);
        into.put("followers", followers);
        into.put("following", Feeds.follows(user).size());
        return into;
    }

    static Map<String, Object> posts(StubServer server, Map<String, Object> request,
                                     java.util.function.BiPredicate<Map<String, Object>, Map<String, Object>> mine, int size) {
        Map<String, Object> reader = server.auth(request);
        if (reader == null) return Posts.refusal("Session expired, please log in again");
        Predicate<Map<String, Object>> filter = post -> mine.test(reader, post);
        Map<String, Object> reply = StubServer.ok();
        reply.put("data", Feeds.page(server, request, reader, filter, size));
        return reply;
    }

    /** The followers (or the followings) of user_id, 10 a page, with followed for the reader. */
    static Map<String, Object> people(StubServer server, Map<String, Object> request, boolean followers) {
        Map<String, Object> reader = server.auth(request);
        if (reader == null) return StubServer.sessionLost();
        Map<String, Object> user = server.users.get(String.valueOf(request.get("user_id")));
        if (user == null) return Posts.refusal("No such user");
        List<Map<String, Object>> people = new ArrayList<>();
        for (Map<String, Object> other : server.users.values()) {
            boolean match = followers ? Feeds.follows(other).contains(user.get("id")) : Feeds.follows(user).contains(other.get("id"));
            if (match) {
                Map<String, Object> row = summary(other);
                row.put("followed", Feeds.follows(reader).contains(other.get("id")) ? 1 : 0);
                people.add(row);
            }
        }
        int from = Feeds.number(request.get("page")) * Feeds.PAGE;
        Map<String, Object> reply = StubServer.ok();
        reply.put("data", new ArrayList<>(people.subList(Math.min(from, people.size()), Math.min(from + Feeds.PAGE, people.size()))));
        return reply;
    }
}
