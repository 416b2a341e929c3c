/*
 * Holds shared string constants and a fixed list of image addresses. PageJumpUtils uses KEY_TYPE,
 * KEY_DATA and KEY_ID as keys inside the Bundle it stores under the extra "intentData".
 */
package com.cn.altara.utils;

/**
 * Declared final and made only of static constants, so it is used by name and never needs an
 * instance.
 */
public final class ConstantsUtil {
    /**
     * Each key's value is its own lower-case name, so every key in this class differs from every
     * other one.
     */
    public static final String KEY_USER_INFO = "key_user_info";
    public static final String KEY_IMAGE = "key_image";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_TEL_PHONE = "key_tel_phone";
    public static final String KEY_INFO = "key_info";
    /**
     * PageJumpUtils stores an int under this key for home types 0 and 3 to 9, but a String for
     * type 17, so a reader must use the getter that matches the jump type.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_ID = "key_id";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_LOGIN_STATUS = "key_login_status";
    public static final String KEY_DEVICE_TOKEN = "key_device_token";
    public static final String KEY_HAS_SHOW_SPLASH_GUIDE = "key_has_show_splash_guide";
    public static final String KEY_HAS_SHOW_HOME_GUIDE = "key_has_show_home_guide";

    /**
     * The KEY_DEAL_ keys follow the same pattern, one for each kind of deal.
     */
    public static final String KEY_DEAL_DOG = "key_deal_dog";
    public static final String KEY_DEAL_SWIM = "key_deal_swim";
    public static final String KEY_DEAL_BATH = "key_deal_bath";
    public static final String KEY_DEAL_DOGWHERE = "key_deal_dogwhere";
    public static final String KEY_DEAL_FOSTER = "key_deal_foster";
    public static final String KEY_DEAL_MOVIE = "key_deal_movie";
    public static final String KEY_DEAL_BUY = "key_deal_buy";
    public static final String KEY_DEAL_REFUND = "key_deal_refund";

    /**
     * PageJumpUtils puts the jump content here for home types and for video type 2.
     */
    public static final String KEY_DATA = "key_data";

    /**
     * The array holds eleven entries; entries six to ten repeat entries one to five in the same
     * order. The array is public and mutable, so any caller can change its entries.
     */
    public static final String[] imageUrls = new String[]{
            "http://images.petapp.example/image/sample/1452607939.245063.jpg!w320",
            "http://images.petapp.example/image/sample/1452607939.670378.jpg!w320",
            "http://images.petapp.example/image/sample/1452607940.194638.jpg!w320",
            "http://images.petapp.example/image/sample/1452607942.089599.jpg!w320",
            "http://images.petapp.example/image/sample/1452607942.502036.jpg!w320",
            "http://images.petapp.example/image/sample/1452607939.245063.jpg!w320",
            "http://images.petapp.example/image/sample/1452607939.670378.jpg!w320",
            "http://images.petapp.example/image/sample/1452607940.194638.jpg!w320",
            "http://images.petapp.example/image/sample/1452607942.089599.jpg!w320",
            "http://images.petapp.example/image/sample/1452607942.502036.jpg!w320",
            "http://images.petapp.example/image/sample/1452607942.959844.jpg!w320"};

}
