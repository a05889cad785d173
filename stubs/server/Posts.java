/*
 * Registers the post endpoints on the server: tags grouped by category, new text, image or video
 * posts, a raw multipart video upload, and likes, saves, WhatsApp shares, reports, deletes and
 * follows. Each action on a post goes through onPost, which signs the user in, finds the post by
 * post_id and runs the action while holding the post's lock. With no signed-in user the reply is
 * the session-lost one, and with no matching post it is a refusal. Likes, saves and follows are
 * sets of ids that toggle, so a second call undoes the first. A video post needs the file name
 * that upload_video returned, because addPost refuses a name that is not stored under
 * upload/video/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Stand-in server part: tags, new posts, video uploads and what users do on a post. */
@SuppressWarnings("unchecked")
final class Posts {
    private Posts() {
    }

    static void register(StubServer server) {
        server.endpoint("get_searched_tags", request -> tagGroups(server, request, String.valueOf(request.get("search"))));
        server.endpoint("get_all_searched_tags", request -> tagGroups(server, request, ""));
        server.endpoint("add_post", request -> addPost(server, request));
        server.rawEndpoints.put("upload_video", exchange -> uploadVideo(server, exchange));
        server.endpoint("user_like_post", request -> onPost(server, request, (user, post) -> {
            toggle(Feeds.set(post, "likes"), String.valueOf(user.get("id")));
            return count(Feeds.set(post, "likes").size());
        }));
        server.endpoint("save_post", request -> onPost(server, request, (user, post) -> {
            Map<String, Object> reply = StubServer.ok();
            reply.put("saved", toggle(Feeds.set(post, "saves"), String.valueOf(user.get("id"))) ? 1 : 0);
            return reply;
        }));
        server.endpoint("user_share_post_whatsapp", request -> onPost(server, request, (user, post) -> {
            post.put("whatsapp_share", Feeds.number(post.get("whatsapp_share")) + 1);
            return count(Feeds.number(post.get("whatsapp_share")));
        }));
        server.endpoint("report_post", request -> onPost(server, request, (user, post) -> {
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("user_id", user.get("id"));
            report.put("reason", String.valueOf(request.get("reason_text")));
            post.computeIfAbsent("reports", key -> new ArrayList<Map<String, Object>>());
            ((List<Map<String, Object>>) post.get("reports")).add(report);
            Map<String, Object> reply = StubServer.ok();
            reply.put("message", "Reported");
            return reply;
        }));
        server.endpoint("user_post_delete", request -> onPost(server, request, (user, post) -> {
            if (!user.get("id").equals(post.get("user_id"))) return refusal("Only the owner can delete a post");
            server.posts.remove(post);
            Map<String, Object> reply = StubServer.ok();
            reply.put("message", "Post deleted");
            return reply;
        }));
        server.endpoint("follow_user", request -> {
            Map<String, Object> user = server.auth(request);
            if (user == null) return StubServer.sessionLost();
            String other = String.valueOf(request.get("user_id"));
            if (!server.users.containsKey(other) || other.equals(user.get("id"))) return refusal("No such user to follow");
            Map<String, Object> reply = StubServer.ok();
            reply.put("followed", toggle(Feeds.follows(user), other) ? 1 : 0);
            return reply;
        });
    }

    /** Adds the value, or takes it away when it is there; true when it is there afterwards. */
    static boolean toggle(java.util.Set<String> set, String value) {
        if (set.remove(value)) return false;
        set.add(value);
        return true;
    }

    static Map<String, Object> count(int count) {
        Map<String, Object> reply = StubServer.ok();
        reply.put("count", String.valueOf(count));
        return reply;
    }

    static Map<String, Object> findPost(StubServer server, Object postId) {
        synchronized (server.posts) {
            for (Map<String, Object> post : server.posts) {
                if (String.valueOf(post.get("post_id")).equals(String.valueOf(postId))) return post;
            }
        }
        return null;
    }

    /** An action of the signed-in user on the post_id the request names. */
    static Map<String, Object> onPost(StubServer server, Map<String, Object> request,
                                      java.util.function.BiFunction<Map<String, Object>, Map<String, Object>, Map<String, Object>> action) {
        Map<String, Object> user = server.auth(request);
        if (user == null) return StubServer.sessionLost();
        Map<String, Object> post = findPost(server, request.get("post_id"));
        if (post == null) return refusal("No such post");
        synchronized (post) {
            return action.apply(user, post);
        }
    }

    /** Ids of the tags a request names in tags.tagid ("1,2"). */
    static List<String> chosenTags(Map<String, Object> request) {
        Object tags = request.get("tags");
        if (!(tags instanceof Map)) return new ArrayList<>();
        String ids = String.valueOf(((Map<?, ?>) tags).get("tagid"));
        return ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    /**
     * Tags whose name holds the word, less those already chosen, grouped by category as the tag
     * lists read them: category_name, image, and '#'-ended parallel lists tags and tagids.
     */
    static Map<String, Object> tagGroups(StubServer server, Map<String, Object> request, String word) {
        if (server.auth(request) == null) return StubServer.sessionLost();
        List<String> chosen = chosenTags(request);
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> category : server.list("categories")) {
            StringBuilder names = new StringBuilder();
            StringBuilder ids = new StringBuilder();
            for (Map<String, Object> tag : server.tags) {
                String id = String.valueOf(tag.get("id"));
                if (String.valueOf(tag.get("category_id")).equals(String.valueOf(category.get("id")))
                        && String.valueOf(tag.get("name")).toLowerCase().contains(word.toLowerCase())
                        && !chosen.contains(id)) {
                    names.append(tag.get("name")).append('#');
                    ids.append(id).append('#');
                }
            }
            if (names.length() == 0) continue;
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("category_name", server.categoryName(category.get("id"), request.get("language_id")));
            group.put("image", category.get("image"));
            group.put("tags", names.toString());
            group.put("tagids", ids.toString());
            groups.add(group);
        }
        Map<String, Object> reply = StubServer.ok();
        reply.put("data", groups);
        return reply;
    }

    /** A text or image post (base64 PNG in image) or a video post (the uploaded file's name in video). */
    static Map<String, Object> addPost(StubServer server, Map<String, Object> request) {
        Map<String, Object> user = server.auth(request);
        if (user == null) return StubServer.sessionLost();
        String type = String.valueOf(request.get("type"));
        List<String> tagIds = chosenTags(request);
        if (tagIds.isEmpty()) return refusal("Choose at least one tag");
        String postId = server.newId();
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("post_id", postId);
        post.put("user_id", String.valueOf(user.get("id")));
        post.put("type", type);
        String description = String.valueOf(request.get("description"));
        if ("video".equals(type)) {
            String video = String.valueOf(request.get("video"));
            if (!server.media.containsKey("upload/video/" + video)) return refusal("No uploaded video " + video);
            post.put("post_content", "upload/video/" + video);
            post.put("thumbnail", video + ".png");
            post.put("share_url", "upload/video/" + video);
        } else {
            // A text post shows its text on its gradient; the picture the composer drew is what
            // is shared. An image post shows and shares its picture.
            String image = String.valueOf(request.get("image")).replaceAll("\\s", "");
            if (image.isEmpty()) return refusal("The post has no image");
            String path = "upload/post/" + postId + ".png";
            server.media.put(path, Base64.getDecoder().decode(image));
            post.put("post_content", "text".equals(type) ? description : path);
            post.put("share_url", path);
        }
        post.put("description", description);
        post.put("tag_id", String.join(",", tagIds));
        post.put("language_id", String.valueOf(request.get("language_id")));
        post.put("color", String.valueOf(request.getOrDefault("color", "1")));
        post.put("likes", new java.util.HashSet<String>());
        post.put("saves", new java.util.HashSet<String>());
        post.put("shares", 0);
        post.put("whatsapp_share", 0);
        post.put("comments", new ArrayList<Map<String, Object>>());
        server.posts.add(post);
        Map<String, Object> reply = StubServer.ok();
        reply.put("message", "Post added successfully");
        reply.put("post_id", postId);
        return reply;
    }

    /** A failed reply with the message where each composer reads it (message, data). */
    static Map<String, Object> refusal(String message) {
        Map<String, Object> reply = StubServer.fail(message);
        reply.put("data", message);
        return reply;
    }

    /** Multipart upload of one file: stored under upload/video/, its name returned as filename. */
    static Map<String, Object> uploadVideo(StubServer server, HttpExchange exchange) {
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int headerEnd = text.indexOf("\r\n\r\n", text.indexOf(boundary));
            int end = text.lastIndexOf("\r\n" + boundary + "--");
            if (headerEnd < 0 || end < headerEnd) return StubServer.fail("No file in the upload");
            String headers = text.substring(0, headerEnd);
            int dot = headers.lastIndexOf('.');
            String extension = dot >= 0 ? headers.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "";
            String name = "video" + server.newId() + extension;
            server.media.put("upload/video/" + name, Arrays.copyOfRange(body, headerEnd + 4, end));
            server.media.put("upload/thumb/" + name + ".png", thumbnail());
            Map<String, Object> reply = StubServer.ok();
            reply.put("filename", name);
            return reply;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A plain frame standing for the video's first picture (the stand-in decodes no video). */
    static byte[] thumbnail() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, 0x37474F);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
