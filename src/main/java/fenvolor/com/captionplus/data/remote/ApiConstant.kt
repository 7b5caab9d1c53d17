/*
 * Collects fixed strings, plus one Int, under stable names, grouped by the block comments into API
 * areas. Every member is a const val, so Kotlin inlines its value at each use site; changing a
 * value means recompiling every caller. Names and values often differ in form, so code that
 * compares text sees the value, never the name.
 */
package fenvolor.com.captionplus.data.remote

object ApiConstant {
    const val BASE_URL = "https://api.example/"

    const val AUTH_TOKEN_PREFIX = "captionv2#"


    /**
     * READ_USER shares the verb_noun value form with REGISTER_USER, UPDATE_USER and DELETE_USER
     * below. DELETE_USER's value adds a _data suffix.
     */
    const val READ_USER = "read_user"
    const val USER_IID = "user_iid"

    /**
     * Most USER_* values are the name in lower snake_case. USER_UPVOTE keeps a capital V in its
     * value.
     */
    const val USER_ID = "user_id"
    const val _ID = "_id"
    const val FAVOURITES = "favourites"
    const val USER_FAV = "user_fav"
    const val CREATED_AT = "created_at"
    const val UPDATED_AT = "updated_at"
    const val USER_EMAIL = "user_email"
    const val USER_NAME = "user_name"
    const val USER_DP = "user_dp"
    const val USER_GENDER = "user_gender"
    const val USER_TOKEN = "user_token"
    const val USER_FID = "user_fid"
    const val USER_GID = "user_gid"
    const val USER_FCM = "user_fcm"
    const val USER_NAME_INSTA = "user_name_insta"
    const val USER_UPVOTE = "user_upVote"
    const val USER_LANG = "user_lang"
    const val INSTA_TOKEN = "insta_token"
    const val REFEREE_ID = "referee_id"
    const val USER_TYPE = "user_type"
    const val USER_OID = "user_oid"
    const val HASH_COUNTRY = "hashcountry"
    const val LANG_STATUS = "lang_status"
    const val COUNTRY = "country"
    /**
     * ANONYMOUS is capitalised and SUSPENDED is not. Comparisons against them are case-sensitive
     * unless the caller ignores case.
     */
    const val ANONYMOUS = "Anonymous"
    const val SUSPENDED = "suspended"



    const val IMAGE_URL_APP = "image_url_app"
    const val SEARCH_TERM = "search_term"

    /**
     * CAPTIONPLUS and CAPTIONPLUSAPP differ in both case and suffix.
     */
    const val CAPTIONPLUS = "CaptionPlus"
    /**
     * Spelled like the standard HTTP Authorization header name.
     */
    const val AUTHORIZATION = "Authorization"


    /*
    CAPTION API
     */
    const val ENTRY_TYPE = "entry_type"
    const val CATEGORY_NAME = "category_name"
    const val IMAGE = "image"
    const val CATEGORY = "category"
    const val STATUS = "status"
    /**
     * UGC, EDITOR and CONTEST are short lowercase values sitting beside the field-name keys.
     */
    const val UGC = "ugc"
    const val EDITOR = "editor"
    const val CONTEST = "contest"
    const val CONTRIBUTED_BY = "contributed_by"
    const val CONTRIBUTOR_LINK = "contributor_link"
    const val ALL = "all"
    const val CAT_ID = "cat_id"
    const val CAPTIONPLUSAPP = "captionplusapp"
    /**
     * The name drops the underscore that the value sort_by keeps.
     */
    const val SORTBY = "sort_by"
    const val SHARED_BY_ID = "shared_by_id"
    const val LIKED_BY_ID = "liked_by_id"
    const val COPIED_BY_ID = "copied_by_id"
    const val CAPTION = "caption"
    const val ATTRIBUTE = "attribute"
    const val SUBCATEGORY_NAME = "sub_category_name"
    const val SUBCATEGORY_OID = "sub_category_oid"

    /*
    ANALYTICS API
     */
    const val LIKE = "like"
    /**
     * CAPTION_ID and CAPTION_OID differ by one letter in both name and value.
     */
    const val CAPTION_ID = "caption_id"
    const val CAPTION_OID = "caption_oid"
    const val COPY = "copy"
    const val SHARE = "share"
    const val CONTRIBUTOR = "contributor"
    const val VIEW = "view"
    const val UPVOTE = "upvote"

    /*
    User contribution
     */
    const val TAG_CATEGORY_NAME = "tag_category_name"
    /**
     * Key value is tag_country, paired with the tag_category_name key above it.
     */
    const val TAG_COUNTRY = "tag_country"

    const val LANG = "lang"

    const val COMPLETED = "completed"
    /**
     * REMOVE and ADD are capitalised, unlike almost every other value here.
     */
    const val REMOVE = "Remove"
    const val ADD = "Add"
    /**
     * Plural forms, distinct from the singular LIKE, SHARE and COPY keys above.
     */
    const val LIKES = "likes"
    const val SHARES = "shares"
    const val COPIES = "copies"
    const val CONTEST_ID = "contest_id"
    /**
     * LIMIT_INT is the only Int member. Any page arithmetic built on it depends on 20; for
     * example, the third page of 20 starts at offset 40.
     */
    const val OFFSET = "offset"
    const val LIMIT_INT = 20
    /**
     * Same text as the tag_status column that CaptionDao's category queries filter on.
     */
    const val TAG_STATUS = "tag_status"
    const val PUBLIC = "public"
    const val DETAILS = "details"





    /*
    ANALYTICS API END
     */

    /*
    CAPTION API END
     */

    /*
    REPORT API
     */
    const val REPORT_CAPTION = "report_caption"
    /**
     * Value repeats the name in lowercase, like REPORT_CAPTION above it.
     */
    const val REPORT_TYPE = "report_type"



    /*
    REPORT API END
     */

    /*
    CONTEST API
     */
    const val CATEGORY_OID = "category_oid"
    const val CONTRIBUTOR_ID = "contributor_id"
    /**
     * The only value here that uses a hyphen instead of an underscore.
     */
    const val IMAGE_UPLOAD = "image-upload"
    const val CONTRIBUTOR_UID = "contributor_uid"
    const val CONTEST_BODY = "contest_body"
    const val SUBCATEGORY = "subcategory"
    const val PERMISSION = "permission"
    const val CONTRIBUTOR_NAME = "contributor_name"
    /**
     * CONTRIBUTOR_OID, CONTRIBUTOR_ID, CONTRIBUTOR_UID and CONTRIBUTOR_IDENTITY are
     * near-identical, so pick by exact value.
     */
    const val CONTRIBUTOR_OID = "contributor_oid"
    const val CONTRIBUTOR_IDENTITY = "contributor_identity"
    const val CONTEST_CATEGORY = "contest_category"
    const val LEADERBOARD = "leaderboard"
    const val STORY_ID = "story_id"

    const val REGISTER_USER = "register_user"
    const val CREATE_USER_PURCHASE = "create_user_purchase"
    /**
     * PRODUCT_ID and PURCHASE_TOKEN hold mixed-case values, unlike the snake_case keys around
     * them.
     */
    const val PRODUCT_ID = "ProductID"
    const val PURCHASE_TOKEN = "purchaseToken"
    const val READ_PLAN = "read_plan"
    const val PLAN_OID = "plan_oid"
    const val CHECK_PLAN_EXPIRY = "check_plan_expiry"
    const val PLAN_STATUS = "plan_status"
    const val ACTIVE = "active"
    /**
     * FOLLOWER_OID and FOLLOWED_OID differ by a single letter.
     */
    const val FOLLOWER_OID = "follower_oid"
    const val FOLLOWED_OID = "followed_oid"
    const val CREATE_FOLLOWER = "create_follower"
    const val DELETE_FOLLOWER = "delete_follower"
    /**
     * The value carries a _v3_ segment that the name does not show.
     */
    const val CREATE_FOLLOWER_ADFREE = "create_follower_v3_adfree"
    const val READ_FOLLOWERS = "read_follower"
    const val UPDATE_USER = "update_user"

    const val READ_AVENUE = "read_avenue"

    /*
    INSTA FOLLOWING
     */
    const val PAGING_TOKEN_FOR_INSTA = "instaPaging"

    const val READ_CAPTION = "read_caption"
    const val READ_CAPTION_AD_FREE = "read_caption_adfree"
    /**
     * The value lacks the read_ prefix that the name suggests.
     */
    const val READ_USER_RANK = "user_rank"
    const val READ_GENRE = "read_genre"
    const val READ_CAPTION_CATEGORY = "read_caption_category"
    const val OPTYPE = "optype"
    const val READ_CAPTION_SUBCATEGORY = "read_caption_subcategory"

    /**
     * The value is singular (read_story); READ_STORIES_V2 appends _v2.
     */
    const val READ_STORIES = "read_story"
    const val READ_STORIES_V2 = "read_story_v2"
    const val READ_FOLLOWER_CAPTION = "read_followercaption"
    const val READ_CONTEST = "read_contest"
    const val CREATE_USER_CAPTION_COMPLETION = "create_usercaption_completion"
    const val READ_CONTEST_COMPLETE_CAPTIONS = "read_usercaption_completion"
    /**
     * The ad-free value splits user_caption with an underscore and adds _v3_, unlike
     * read_usercaption_completion.
     */
    const val READ_CONTEST_COMPLETE_CAPTIONS_ADFREE = "read_user_caption_completion_v3_adfree"
    const val UPDATE_USER_CAPTION_COMPLETION_PUBLIC = "update_captioncompletion_public"
    const val CREATE_CAPTION_PUBLIC = "create_caption_public"
    const val UPDATE_CAPTION_PUBLIC = "update_caption_public"
    const val CREATE_ENTRY_PUBLIC = "create_entry_public"
    const val SEARCH_STORY = "search_story"
    const val SEARCH_CAPTION = "search_caption"
    /**
     * The value is search_caption_suggestions, so the name's word order is reversed.
     */
    const val SUGGESTION_CAPTION = "search_caption_suggestions"
    const val PUSH_NOTIFICATION = "push_notification"
    const val DELETE_USER = "delete_user_data"
    const val NEWS_LETTER = "newsletter"
    const val REPORT_TYPES = "report_types"
    const val DELETE_CAPTION = "delete_caption"

    /**
     * CREATE_TRANSACTION, VALIDATE_TRANSACTION and READ_TRANSACTION share the verb_noun form. The
     * other TRANSACTION_* and PAYMENT_ID names hold field-style keys.
     */
    const val CREATE_TRANSACTION = "create_transaction"
    const val TRANSACTION_STATUS = "transaction_status"
    const val TRANSACTION_ID = "transaction_id"
    const val TRANSACTION_DESCRIPTION = "transaction_description"
    const val PAYMENT_ID = "payment_id"

    const val TRANSACTION_DATE = "transaction_date"
    const val TRANSACTION_AMOUNT = "transaction_amount"
    const val VALIDATE_TRANSACTION = "validate_transaction"
    const val READ_TRANSACTION = "read_transaction"

    /**
     * Three lowercase status values, with an extra space before PENDING's equals sign.
     */
    const val REJECTED = "rejected"
    const val PENDING  = "pending"
    const val APPROVED = "approved"

    /**
     * Values say tag, not hashtag: read_tag here and search_tag for SEARCH_HASHTAG.
     */
    const val READ_HASHTAGS = "read_tag"
    const val READ_HASHTAG_CATEGORY = "read_hashtag_category"

    const val READ_USER_CONTRIBUTION = "read_user_submissions"
    const val READ_LANGUAGE = "read_lang"
    /**
     * MALE and FEMALE are capitalised values.
     */
    const val MALE = "Male"
    const val FEMALE = "Female"
    const val SEARCH_HASHTAG = "search_tag"

}
