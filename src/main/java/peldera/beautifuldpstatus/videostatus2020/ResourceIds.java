/*
 * Gathers integer view ids in one place: a block of literal ids named after their hexadecimal
 * form, and a block of names that read the layouts' R.id fields. In the named block, several
 * spellings map to one id, so references written in different styles reach the same view. All
 * fields are static final and are set when the class initializes. R is used without an import, so
 * it resolves within this package.
 */
package peldera.beautifuldpstatus.videostatus2020;

/**
 * Raw resource ids, each named after its hexadecimal value.
 */
public final class ResourceIds {

    /**
     * This first group alternates between two ascending runs: 0x7f0a018f through 0x7f0a01ee, and
     * 0x7f0a02aa through 0x7f0a0379.
     */
    public static final int resourceId7f0a018f = 2131362191;
    /**
     * Worked example: 0x7f0a0000 is 2131361792 and 0x2aa is 682, so 0x7f0a02aa is 2131362474.
     * Checking a new entry this way keeps its name and value in step.
     */
    public static final int resourceId7f0a02aa = 2131362474;
    /**
     * These literals are compile-time constants, so Java copies the numbers into the classes that
     * use them. A changed value reaches those classes only after they are recompiled.
     */
    public static final int resourceId7f0a0190 = 2131362192;
    public static final int resourceId7f0a02ab = 2131362475;
    public static final int resourceId7f0a0191 = 2131362193;
    public static final int resourceId7f0a02ac = 2131362476;
    public static final int resourceId7f0a0192 = 2131362194;
    public static final int resourceId7f0a02ad = 2131362477;
    public static final int resourceId7f0a0193 = 2131362195;
    public static final int resourceId7f0a02b8 = 2131362488;
    public static final int resourceId7f0a0194 = 2131362196;
    public static final int resourceId7f0a02b9 = 2131362489;
    public static final int resourceId7f0a0195 = 2131362197;
    public static final int resourceId7f0a02e2 = 2131362530;
    public static final int resourceId7f0a0196 = 2131362198;
    public static final int resourceId7f0a02e5 = 2131362533;
    public static final int resourceId7f0a0197 = 2131362199;
    public static final int resourceId7f0a02ef = 2131362543;
    public static final int resourceId7f0a0198 = 2131362200;
    public static final int resourceId7f0a02f3 = 2131362547;
    /**
     * The runs skip some ids, for example 0x7f0a0199 to 0x7f0a019c, so a new constant belongs at
     * its numeric place within its run.
     */
    public static final int resourceId7f0a019d = 2131362205;
    public static final int resourceId7f0a02f6 = 2131362550;
    public static final int resourceId7f0a019e = 2131362206;
    public static final int resourceId7f0a02f8 = 2131362552;
    public static final int resourceId7f0a019f = 2131362207;
    public static final int resourceId7f0a032a = 2131362602;
    public static final int resourceId7f0a01a1 = 2131362209;
    public static final int resourceId7f0a032b = 2131362603;
    public static final int resourceId7f0a01a6 = 2131362214;
    public static final int resourceId7f0a033b = 2131362619;
    public static final int resourceId7f0a01a7 = 2131362215;
    public static final int resourceId7f0a033c = 2131362620;
    public static final int resourceId7f0a01c5 = 2131362245;
    public static final int resourceId7f0a033e = 2131362622;
    public static final int resourceId7f0a01c7 = 2131362247;
    public static final int resourceId7f0a0340 = 2131362624;
    public static final int resourceId7f0a01c8 = 2131362248;
    public static final int resourceId7f0a034d = 2131362637;
    public static final int resourceId7f0a01d9 = 2131362265;
    public static final int resourceId7f0a0351 = 2131362641;
    public static final int resourceId7f0a01e3 = 2131362275;
    public static final int resourceId7f0a0353 = 2131362643;
    public static final int resourceId7f0a01e7 = 2131362279;
    public static final int resourceId7f0a0354 = 2131362644;
    public static final int resourceId7f0a01e8 = 2131362280;
    public static final int resourceId7f0a0358 = 2131362648;
    public static final int resourceId7f0a01e9 = 2131362281;
    public static final int resourceId7f0a0359 = 2131362649;
    public static final int resourceId7f0a01ed = 2131362285;
    public static final int resourceId7f0a0372 = 2131362674;
    public static final int resourceId7f0a01ee = 2131362286;
    public static final int resourceId7f0a0379 = 2131362681;

    /**
     * The second group interleaves three ascending runs, 0x0041 to 0x018e, 0x01ef to 0x02a9 and
     * 0x039a to 0x03b8. They come in threes until the last run ends at 0x03b8, then in pairs.
     * Together with the first group, the runs meet end to end (0x018e before 0x018f, 0x01ee before
     * 0x01ef, 0x02a9 before 0x02aa), apart from the gap between 0x0379 and 0x039a. To see whether
     * an id is already defined, it is enough to check the run that covers its range.
     */
    public static final int resourceId7f0a0041 = 2131361857;
    /**
     * Worked example: 0x1ef is 495, and 2131361792 plus 495 gives 2131362287.
     */
    public static final int resourceId7f0a01ef = 2131362287;
    public static final int resourceId7f0a039a = 2131362714;
    public static final int resourceId7f0a007c = 2131361916;
    public static final int resourceId7f0a01f8 = 2131362296;
    public static final int resourceId7f0a039d = 2131362717;
    public static final int resourceId7f0a007d = 2131361917;
    public static final int resourceId7f0a01fc = 2131362300;
    public static final int resourceId7f0a039f = 2131362719;
    public static final int resourceId7f0a0083 = 2131361923;
    public static final int resourceId7f0a0200 = 2131362304;
    public static final int resourceId7f0a03a0 = 2131362720;
    public static final int resourceId7f0a008a = 2131361930;
    public static final int resourceId7f0a0264 = 2131362404;
    public static final int resourceId7f0a03a1 = 2131362721;
    public static final int resourceId7f0a0094 = 2131361940;
    public static final int resourceId7f0a0265 = 2131362405;
    public static final int resourceId7f0a03a3 = 2131362723;
    public static final int resourceId7f0a0095 = 2131361941;
    public static final int resourceId7f0a026c = 2131362412;
    public static final int resourceId7f0a03b4 = 2131362740;
    public static final int resourceId7f0a0096 = 2131361942;
    public static final int resourceId7f0a0277 = 2131362423;
    public static final int resourceId7f0a03b5 = 2131362741;
    public static final int resourceId7f0a00a5 = 2131361957;
    public static final int resourceId7f0a0282 = 2131362434;
    public static final int resourceId7f0a03b7 = 2131362743;
    public static final int resourceId7f0a00a6 = 2131361958;
    public static final int resourceId7f0a0289 = 2131362441;
    public static final int resourceId7f0a03b8 = 2131362744;
    public static final int resourceId7f0a00a7 = 2131361959;
    public static final int resourceId7f0a0292 = 2131362450;
    public static final int resourceId7f0a00bd = 2131361981;
    public static final int resourceId7f0a0294 = 2131362452;
    public static final int resourceId7f0a00cd = 2131361997;
    public static final int resourceId7f0a0295 = 2131362453;
    public static final int resourceId7f0a00ce = 2131361998;
    public static final int resourceId7f0a0296 = 2131362454;
    public static final int resourceId7f0a00cf = 2131361999;
    public static final int resourceId7f0a0298 = 2131362456;
    public static final int resourceId7f0a00f4 = 2131362036;
    public static final int resourceId7f0a029c = 2131362460;
    public static final int resourceId7f0a00f5 = 2131362037;
    public static final int resourceId7f0a029d = 2131362461;
    public static final int resourceId7f0a00f8 = 2131362040;
    public static final int resourceId7f0a02a0 = 2131362464;
    public static final int resourceId7f0a0110 = 2131362064;
    public static final int resourceId7f0a02a1 = 2131362465;
    public static final int resourceId7f0a0112 = 2131362066;
    public static final int resourceId7f0a02a2 = 2131362466;
    public static final int resourceId7f0a011c = 2131362076;
    public static final int resourceId7f0a02a3 = 2131362467;
    public static final int resourceId7f0a0121 = 2131362081;
    public static final int resourceId7f0a02a4 = 2131362468;
    public static final int resourceId7f0a0123 = 2131362083;
    public static final int resourceId7f0a02a5 = 2131362469;
    public static final int resourceId7f0a012a = 2131362090;
    public static final int resourceId7f0a02a6 = 2131362470;
    public static final int resourceId7f0a012b = 2131362091;
    public static final int resourceId7f0a02a7 = 2131362471;
    /**
     * 0x18e is 398, giving 2131362190. This closes the lowest run one below 0x7f0a018f, where the
     * first group begins.
     */
    public static final int resourceId7f0a018e = 2131362190;
    /**
     * 0x2a9 is 681, giving 2131362473, one below the 0x7f0a02aa that opens the first group's
     * second run.
     */
    public static final int resourceId7f0a02a9 = 2131362473;

    /**
     * Named views, each the R.id of its layout; where two names stand for one view, both point at
     * the id the layout has.
     */
    public static final int toolbar = R.id.toolbar;
    /**
     * Unlike the literal ids above, these read R.id fields, so they follow whatever ids the build
     * assigns. If a layout id is renamed, the R.id reference here must be renamed too, or the
     * class will not compile.
     */
    public static final int progress = R.id.progress;
    public static final int descriptiontext = R.id.descriptiontext;
    /**
     * descriptionText differs from the line above only in case and reads the same
     * R.id.descriptiontext.
     */
    public static final int descriptionText = R.id.descriptiontext;
    public static final int postimage = R.id.postimage;
    /**
     * postImage reads the same id as postimage. R.id.post_image further down is a separate id.
     */
    public static final int postImage = R.id.postimage;
    public static final int imagePreview = R.id.imagePreview;
    public static final int cropButton = R.id.cropButton;
    public static final int closeTagsButton = R.id.closeTagsButton;
    public static final int tagsView = R.id.tagsView;
    public static final int player = R.id.player;
    public static final int playerFrame = R.id.playerFrame;
    public static final int playpouse = R.id.playpouse;
    public static final int accountdetails = R.id.accountdetails;
    public static final int backButton = R.id.backButton;
    /**
     * The Java name is camel case, but the layout id it reads uses an underscore. The other
     * ImageView names below follow the same pattern.
     */
    public static final int backImageView = R.id.back_imageview;
    public static final int bio = R.id.bio;
    public static final int bottom_nav = R.id.bottom_nav;
    public static final int comment_button = R.id.comment_button;
    public static final int comment_count = R.id.comment_count;
    public static final int commentImageView = R.id.comment_imageview;
    public static final int delete_button = R.id.delete_button;
    public static final int deleteImageView = R.id.delete_imageview;
    public static final int download_button = R.id.download_button;
    public static final int downloadImageView = R.id.download_imageview;
    public static final int editnew = R.id.editnew;
    public static final int fab = R.id.fab;
    /**
     * follower_layout and followersLayout read two separate ids, as do following_layout and
     * followingLayout below. Because they are not aliases, swapping them reaches a different view.
     */
    public static final int follower_layout = R.id.follower_layout;
    public static final int followersLayout = R.id.followersLayout;
    public static final int followestring = R.id.followestring;
    public static final int followImageView = R.id.follow_imageview;
    public static final int following = R.id.following;
    public static final int following_layout = R.id.following_layout;
    public static final int followingLayout = R.id.followingLayout;
    public static final int followingstrin = R.id.followingstrin;
    public static final int foloeingtext = R.id.foloeingtext;
    public static final int folowe = R.id.folowe;
    public static final int folowetext = R.id.folowetext;
    public static final int frame_containersetternew = R.id.frame_containersetternew;
    public static final int friend_no = R.id.friend_no;
    public static final int friend_yes = R.id.friend_yes;
    public static final int friends = R.id.friends;
    public static final int image = R.id.image;
    public static final int image_holder_new = R.id.image_holder_new;
    public static final int ivLike1 = R.id.ivLike1;
    public static final int layout = R.id.layout;
    public static final int like_button = R.id.like_button;
    public static final int like_count = R.id.like_count;
    public static final int likeImageView = R.id.like_imageview;
    public static final int name = R.id.name;
    public static final int post_desc = R.id.post_desc;
    /**
     * This is its own id, not the postimage id aliased above.
     */
    public static final int post_image = R.id.post_image;
    public static final int post_profile = R.id.post_profile;
    public static final int post_profile_pic = R.id.post_profile_pic;
    public static final int post_username = R.id.post_username;
    public static final int posts = R.id.posts;
    public static final int posts_recyclerview = R.id.posts_recyclerview;
    /**
     * postsRecyclerView, postsRecyclerview and posts_recyclerview all read
     * R.id.posts_recyclerview, so these three names find one view.
     */
    public static final int postsRecyclerView = R.id.posts_recyclerview;
    public static final int postsRecyclerview = R.id.posts_recyclerview;
    public static final int postUserImage = R.id.post_user_image;
    public static final int postUserName = R.id.post_user_name;
    /**
     * postUsername is an alias of post_username above. postUserName on the line before reads
     * R.id.post_user_name, which is a different id.
     */
    public static final int postUsername = R.id.post_username;
    public static final int profile_image = R.id.profile_image;
    /**
     * profileImage is an alias of profile_image.
     */
    public static final int profileImage = R.id.profile_image;
    public static final int progressBar = R.id.progressBar;
    public static final int recyclerView = R.id.recyclerView;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int sendButton = R.id.sendButton;
    public static final int share_button = R.id.share_button;
    /**
     * shareButton reads R.id.shareButton, an id separate from the share_button above.
     */
    public static final int shareButton = R.id.shareButton;
    public static final int shareImageView = R.id.share_imageview;
    public static final int skeletonLayout = R.id.skeletonLayout;
    public static final int text_preview = R.id.text_preview;
    public static final int textComment = R.id.text_comment;
    public static final int textcommwent = R.id.textcommwent;
    public static final int textLike = R.id.text_like;
    public static final int textShare = R.id.text_share;
    public static final int textWa = R.id.text_wa;
    public static final int totalpost = R.id.totalpost;
    public static final int userbiotext = R.id.userbiotext;
    public static final int username = R.id.username;
    public static final int vBgLike1 = R.id.vBgLike1;
    public static final int whatsapp_button = R.id.whatsapp_button;
    public static final int whatsapp_count = R.id.whatsapp_count;
    /**
     * whatsappImageView reads R.id.wa_imageview rather than an id spelled after its own name.
     */
    public static final int whatsappImageView = R.id.wa_imageview;
}
