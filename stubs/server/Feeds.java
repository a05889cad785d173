package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Stand-in server part: the feeds, and a post as a reader sees it. */
final class Feeds {
    static final int PAGE = 10;

    private Feeds() {
    }

    static void register(StubServer server) {
        server.endpoint("search_post", request -> searchPost(server, request));
    }

    @SuppressWarnings("unchecked")
    static Set<String> set(Map<String, Object> map, String key) {
        return (Set<String>) map.get(key);
    }

    static int number(Object value) {
        return value == null ? 0 : Integer.parseInt(String.valueOf(value));
    }

    /** The user's ids of the users they follow (kept on the user as "follows"). */
    @SuppressWarnings("unchecked")
    static Set<String> follows(Map<String, Object> user) {
        return (Set<String>) user.computeIfAbsent("follows", key -> new java.util.HashSet<String>());
    }

    /** The post with its author and its counts, and liked / saved / followed for this reader. */
    static Map<String, Object> view(StubServer server, Map<String, Object> post, Map<String, Object> reader) {
        Map<String, Object> author = server.users.get(post.get("user_id"));
        Map<String, Object> view = new LinkedHashMap<>();
        for (String key : Arrays.asList("post_id", "user_id", "type", "post_content", "thumbnail", "share_url", "description", "color", "tag_id")) {
            if (post.containsKey(key)) view.put(key, post.get(key));
        }
        view.put("fullname", author.get("fullname"));
        view.put("username", author.get("username"));
        view.put("profile", author.get("profile"));
        view.put("user_bio", author.get("user_bio"));
        List<String> names = new ArrayList<>();
        for (String id : String.valueOf(post.get("tag_id")).split(",")) {
            for (Map<String, Object> tag : server.tags) {
                if (String.valueOf(tag.get("id")).equals(id)) names.add(String.valueOf(tag.get("name")));
            }
        }
        view.put("tag_string", String.join(",", names));
        String readerId = String.valueOf(reader.get("id"));
        view.put("liked", set(post, "likes").contains(readerId) ? 1 : 0);
        view.put("saved", set(post, "saves").contains(readerId) ? 1 : 0);
        view.put("followed", follows(reader).contains(post.get("user_id")) ? 1 : 0);
        view.put("likes", String.valueOf(set(post, "likes").size()));
        view.put("comments", String.valueOf(((Collection<?>) post.get("comments")).size()));
        view.put("shares", String.valueOf(post.get("shares")));
        view.put("whatsapp_share", String.valueOf(post.get("whatsapp_share")));
        return view;
    }

    /** One page (page, from 0) of the posts that pass the filter, in the order order_by asks for. */
    static List<Map<String, Object>> page(StubServer server, Map<String, Object> request, Map<String, Object> reader,
                                          Predicate<Map<String, Object>> filter) {
        return page(server, request, reader, filter, PAGE);
    }

    static List<Map<String, Object>> page(StubServer server, Map<String, Object> request, Map<String, Object> reader,
                                          Predicate<Map<String, Object>> filter, int size) {
        List<Map<String, Object>> posts = new ArrayList<>();
        synchronized (server.posts) {
            for (Map<String, Object> post : server.posts) {
                if (filter.test(post)) posts.add(post);
            }
        }
        int orderBy = number(request.get("order_by"));
        Comparator<Map<String, Object>> newest = Comparator.comparing(post -> -Integer.parseInt(String.valueOf(post.get("post_id"))));
        if (orderBy == 1) newest = newest.reversed();
        if (orderBy == 2) newest = Comparator.<Map<String, Object>>comparingInt(post -> -set(post, "likes").size()).thenComparing(newest);
        if (orderBy == 3) newest = Comparator.<Map<String, Object>>comparingInt(post -> -number(post.get("shares")) - number(post.get("whatsapp_share"))).thenComparing(newest);
        posts.sort(newest);
        int from = number(request.get("page")) * size;
        List<Map<String, Object>> views = new ArrayList<>();
        for (int i = from; i < Math.min(from + size, posts.size()); i++) views.add(view(server, posts.get(i), reader));
        return views;
    }

    /** The tag ids of a category. */
    static List<String> categoryTags(StubServer server, Object categoryId) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> tag : server.tags) {
            if (String.valueOf(tag.get("category_id")).equals(String.valueOf(categoryId))) ids.add(String.valueOf(tag.get("id")));
        }
        return ids;
    }

    /**
     * The feeds by type: following (posts of users the reader follows), popular (all), image,
     * text, video, category (posts carrying a tag of category_id), or all when no type is given;
     * in the request's language. The reply carries the trending tags too.
     */
    static Map<String, Object> searchPost(StubServer server, Map<String, Object> request) {
        Map<String, Object> reader = server.auth(request);
        if (reader == null) return StubServer.sessionLost();
        String type = String.valueOf(request.getOrDefault("type", "popular"));
        String language = String.valueOf(request.get("language_id"));
        List<String> category = categoryTags(server, request.get("category_id"));
        Predicate<Map<String, Object>> filter = post -> language.equals(post.get("language_id"));
        switch (type) {
            case "following":
                filter = filter.and(post -> follows(reader).contains(post.get("user_id")));
                break;
            case "image":
            case "text":
            case "video":
                filter = filter.and(post -> type.equals(post.get("type")));
                break;
            case "category":
                filter = filter.and(post -> Arrays.stream(String.valueOf(post.get("tag_id")).split(",")).anyMatch(category::contains));
                break;
            default:
        }
        Map<String, Object> reply = StubServer.ok();
        reply.put("data", page(server, request, reader, filter));
        reply.put("trending", trending(server));
        return reply;
    }

    /** Tags by the number of posts carrying them, most first, as sub_category names. */
    static List<Map<String, Object>> trending(StubServer server) {
        List<Map<String, Object>> tags = new ArrayList<>(server.tags);
        Map<String, Integer> uses = new LinkedHashMap<>();
        synchronized (server.posts) {
            for (Map<String, Object> post : server.posts) {
                for (String id : String.valueOf(post.get("tag_id")).split(",")) uses.merge(id, 1, Integer::sum);
            }
        }
        tags.sort(Comparator.comparingInt(tag -> -uses.getOrDefault(String.valueOf(tag.get("id")), 0)));
        List<Map<String, Object>> trending = new ArrayList<>();
        for (Map<String, Object> tag : tags) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("tag_id", tag.get("id"));
            entry.put("sub_category", tag.get("name"));
            trending.add(entry);
        }
        return trending;
    }
}
