/*
 * Holds the full URL of every server endpoint the app calls, each formed by appending a fixed path
 * to the base URL from AppStrings. Because that base is only known at runtime, these fields are
 * set when the interface is first initialized, so the api.base.url property must be set before any
 * endpoint is first read.
 */
package peldera.beautifuldpstatus.videostatus2020;

public interface ApiEndpoints {
    /**
     * Interface fields are implicitly public static final, but this one is not a compile-time
     * constant, so callers read it from this interface at runtime rather than having it copied
     * into their own classes.
     */
    String baseUrl = AppStrings.apiBaseUrl;

    /**
     * Each path is appended with no separator, so baseUrl must already end with whatever delimiter
     * the server paths expect.
     */
    String userLogin = baseUrl + "user_login";
    String userDetail = baseUrl+"user_detail";
    String updateProfile = baseUrl+"update_profile";
    String checkUsername = baseUrl+"check_username";
    String totalLanguage = baseUrl+"get_total_language";
    String languageJson = baseUrl+"get_language_json";
    String mainCategories = baseUrl+"get_main_categories";
    String searchedTags = baseUrl+"get_searched_tags";
    String addPost = baseUrl+"add_post";
    String userPosts = baseUrl+"user_posts";
    String searchPost = baseUrl+"search_post";
    String userLikePost = baseUrl+"user_like_post";
    String commentOnPost = baseUrl+"comment_on_post";
    String allComments = baseUrl+"all_comments";
    String deleteComment = baseUrl+"delete_comment";
    String userProfile = baseUrl+"userprofile";
    String getUserProfile = baseUrl+"get_user_profile";
    String followUser = baseUrl+"follow_user";
    String savePost = baseUrl+"save_post";
    String allSavedPost = baseUrl+"all_saved_post";
    String tagsFilter = baseUrl+"get_tags_filter";
    String uploadVideo = baseUrl+"upload_video";
    String singlePost = baseUrl+"get_single_post";
    String saveUserContact = baseUrl+"save_user_contact";
    String searchPostInTag = baseUrl+"search_post_in_tag";
    String reportPost = baseUrl+"report_post";
    String sendOtp = baseUrl+"send_otp";
    String userSearchAll = baseUrl+"user_search_all";
    String userSearchTypeAll = baseUrl+"user_search_type_all";
    String allSearchedTags = baseUrl+"get_all_searched_tags";
    String forgotPassword = baseUrl+"forgot_password";
    String updatePasswordUser = baseUrl+"update_password_user";
    String shareSettings = baseUrl+"get_share_settings";
    String userPostDelete = baseUrl+"user_post_delete";
    String userFollowerList = baseUrl+"get_user_follower_list";
    String userFollowingList = baseUrl+"get_user_following_list";
    String userSharePostWhatsapp = baseUrl+"user_share_post_whatsapp";
    String userRegisterNew = baseUrl+"user_register_new";


}
