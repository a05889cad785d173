/*
 * Registers the search and category endpoints, and at registration stores one generated picture
 * for every category image. A search lowercases the word and matches it against post descriptions
 * and tag strings, user full names and usernames, or tag names. Posts are paged through
 * Feeds.page, while users and tags are sliced here into pages of Feeds.PAGE. user_search_all drops
 * the request's page, so each of its three lists starts at the first page.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Stand-in server part: search, the categories, the tags of a category and the posts of a tag. */
final class Search {
    private Search() {
    }

    static void register(StubServer server) {
        try {
            // The category pictures (plain frames standing for the real artwork).
            for (Map<String, Object> category : server.list("categories")) {
                server.media.put("upload/categoryimage/" + category.get("image"), Posts.thumbnail());
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        server.endpoint("user_search_all", request -> {
            Map<String, Object> reader = server.auth(request);
            if (reader == null) return StubServer.sessionLost();
            // A new search: the first page of each list (a page left in the request from paging
            // the last search does not apply).
            request.remove("page");
            Map<String, Object> reply = StubServer.ok();
            reply.put("posts", found(server, request, reader, "post"));
            reply.put("users", found(server, request, reader, "user"));
            reply.put("tags", found(server, request, reader, "tag"));
            return reply;
        });
        server.endpoint("user_search_type_all", request -> {
            Map<String, Object> reader = server.auth(request);
            if (reader == null) return StubServer.sessionLost();
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", found(server, request, reader, String.valueOf(request.get("type"))));
            return reply;
        });
        // The app asks for the categories with its language alone, signed in or not.
        server.endpoint("get_main_categories", request -> {
            List<Map<String, Object>> categories = new ArrayList<>();
            for (Map<String, Object> category : server.list("categories")) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", category.get("id"));
                entry.put("category_name", server.categoryName(category.get("id"), request.get("language_id")));
                entry.put("image", category.get("image"));
                entry.put("icon", category.get("icon"));
                categories.add(entry);
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", categories);
            return reply;
        });
        server.endpoint("get_tags_filter", request -> {
            if (server.auth(request) == null) return StubServer.sessionLost();
            List<String> ids = Feeds.categoryTags(server, request.get("category_id"));
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Map<String, Object> tag : server.tags) if (ids.contains(String.valueOf(tag.get("id")))) tags.add(tagView(tag));
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", tags);
            return reply;
        });
        server.endpoint("search_post_in_tag", request -> {
            Map<String, Object> reader = server.auth(request);
            if (reader == null) return StubServer.sessionLost();
            String tag = String.valueOf(request.get("tag_id"));
            String language = String.valueOf(request.get("language_id"));
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", Feeds.page(server, request, reader, post -> language.equals(post.get("language_id"))
                    && java.util.Arrays.asList(String.valueOf(post.get("tag_id")).split(",")).contains(tag)));
            return reply;
        });
    }

    /** A tag as the tag lists read it: id, the category's icon, its name, and the new flag. */
    static Map<String, Object> tagView(Map<String, Object> tag) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", Integer.parseInt(String.valueOf(tag.get("id"))));
        view.put("image_icon", "#");
        view.put("sub_category", tag.get("name"));
        view.put("new_tag", tag.get("new"));
        return view;
    }

    /** One page (10) of the posts, users or tags that hold the search word. */
    static List<Map<String, Object>> found(StubServer server, Map<String, Object> request, Map<String, Object> reader, String type) {
        String word = String.valueOf(request.get("search")).toLowerCase();
        int from = Feeds.number(request.get("page")) * Feeds.PAGE;
        if ("post".equals(type)) {
            Predicate<Map<String, Object>> matches = post -> String.valueOf(post.get("description")).toLowerCase().contains(word)
                    || String.valueOf(Feeds.view(server, post, reader).get("tag_string")).toLowerCase().contains(word);
            return Feeds.page(server, request, reader, matches);
        }
        List<Map<String, Object>> all = new ArrayList<>();
        if ("user".equals(type)) {
            for (Map<String, Object> user : server.users.values()) {
                if ((user.get("fullname") + " " + user.get("username")).toLowerCase().contains(word)) all.add(Profiles.summary(user));
            }
        } else {
            for (Map<String, Object> tag : server.tags) {
                if (String.valueOf(tag.get("name")).toLowerCase().contains(word)) all.add(tagView(tag));
            }
        }
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + Feeds.PAGE, all.size())));
    }
}
