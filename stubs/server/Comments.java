package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in server part: the comments on a post, and one post by its id. */
@SuppressWarnings("unchecked")
final class Comments {
    static final int PAGE = 20;

    private Comments() {
    }

    static void register(StubServer server) {
        server.endpoint("all_comments", request -> Posts.onPost(server, request, (user, post) -> {
            List<Map<String, Object>> comments = (List<Map<String, Object>>) post.get("comments");
            int from = Feeds.number(request.get("page")) * PAGE;
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = from; i < Math.min(from + PAGE, comments.size()); i++) page.add(view(server, comments.get(i)));
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", page);
            return reply;
        }));
        server.endpoint("comment_on_post", request -> Posts.onPost(server, request, (user, post) -> {
            String text = String.valueOf(request.get("comment")).trim();
            if (text.isEmpty()) return Posts.refusal("Write a comment first");
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("comment_id", server.newId());
            comment.put("post_id", post.get("post_id"));
            comment.put("user_id", user.get("id"));
            comment.put("comment", text);
            comment.put("timestamps", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            ((List<Map<String, Object>>) post.get("comments")).add(comment);
            Map<String, Object> reply = StubServer.ok();
            reply.put("addjson", view(server, comment));
            return reply;
        }));
        server.endpoint("delete_comment", request -> Posts.onPost(server, request, (user, post) -> {
            List<Map<String, Object>> comments = (List<Map<String, Object>>) post.get("comments");
            for (Map<String, Object> comment : comments) {
                if (String.valueOf(comment.get("comment_id")).equals(String.valueOf(request.get("comment_id")))) {
                    if (!comment.get("user_id").equals(user.get("id"))) return Posts.refusal("Only the author can delete a comment");
                    comments.remove(comment);
                    Map<String, Object> reply = StubServer.ok();
                    reply.put("message", "Comment deleted");
                    return reply;
                }
            }
            return Posts.refusal("No such comment");
        }));
        server.endpoint("get_single_post", request -> {
            Map<String, Object> user = server.auth(request);
            if (user == null) return StubServer.sessionLost();
            Map<String, Object> post = Posts.findPost(server, request.get("post_id"));
            if (post == null) return null;
            Map<String, Object> reply = StubServer.ok();
            List<Map<String, Object>> data = new ArrayList<>();
            data.add(Feeds.view(server, post, user));
            reply.put("data", data);
            return reply;
        });
    }

    /** A comment with its author's name, username and picture. */
    static Map<String, Object> view(StubServer server, Map<String, Object> comment) {
        Map<String, Object> author = server.users.get(comment.get("user_id"));
        Map<String, Object> view = new LinkedHashMap<>(comment);
        view.put("fullname", author.get("fullname"));
        view.put("username", author.get("username"));
        view.put("profile", author.get("profile"));
        return view;
    }
}
