/*
 * Collects, as static constants, the server endpoint strings, outside page addresses, cache folder
 * names and integer codes that the rest of the app reads directly. Most endpoint strings are
 * API_HOST plus a literal path, so they are fixed when the class is compiled. Three view addresses
 * instead pick between two strings when the class is initialised. The nested HttpRequestCommand
 * and Application classes group integer codes, many built by adding one or a fixed offset to a
 * neighbour, so changing a base value moves every code chained after it. Only SERVER_DB_VER can
 * change at run time.
 */
package com.pelretor.homeLife;

import android.util.Xml;

public final class Constants {
    /**
     * Private and empty, so this final class of static members can never be instantiated.
     */
    private Constants() {
    }

    /**
     * These two image hosts are separate literals rather than being derived from API_HOST, so
     * moving the API server does not move them.
     */
    public static final String API_HOST_PIC = "http://weixin.vendor.example/park";
    public static final String IMAGE_HOST = "http://weixin.vendor.example/avator";
    /**
     * Base of almost every endpoint below. Each endpoint is API_HOST plus a literal path, which is
     * a constant expression, so javac folds the whole string into every class that reads it;
     * changing the host means recompiling those readers as well.
     */
    public static final String API_HOST = "http://weixin.vendor.example/efamilySvc/gwn";

    /**
     * Names the same host as API_HOST but is a separate literal. The home-page endpoints and the
     * parking bill endpoint are built from it, so editing API_HOST alone leaves them on the old
     * host.
     */
    public static final String WEB_URL = "http://weixin.vendor.example";
    public static final String API_NEWS_SEARCHBYVILLAGE = API_HOST + "/news/searchByVillage";
    public static final String API_BANNER_SEARCHBYVILLAGE = API_HOST + "/banner/searchByVillage";
    public static final String API_BULLETIN_SEARCHBYVILLAGE = API_HOST + "/bulletin/searchByVillage";
    public static final String API_ACTIVITIES_SEARCHBYVILLAGE = API_HOST + "/activities/searchByVillage";
    public static final String API_ACTIVITIESJOIN_SEARCH = API_HOST + "/activitiesJoin/search";
    public static final String API_VILLAGE_SEARCH = API_HOST + "/village/search";
    public static final String API_BANNER_SEARCH = API_HOST + "/banner/search";
    public static final String API_CITY_SEARCH = API_HOST + "/city/search";
    public static final String API_PROVINCE_SEARCH = API_HOST + "/province/search";
    public static final String API_WEBINFO_SEARCH = API_HOST + "/webinfo/search";
    public static final String API_VERIFYCODE_VALID = API_HOST + "/verifycode/valid";
    public static final String API_VERIFYCODE_CREATE = API_HOST + "/verifycode/create";
    public static final String API_USER_TOKEN = API_HOST + "/s/user/token";
    public static final String API_USER_SEARCH = API_HOST + "/s/user/token";
    public static final String API_USER_SAVE = API_HOST + "/s/user/save";
    public static final String API_USER_LOGIN = API_HOST + "/user/login";
    public static final String API_USER_REG = API_HOST + "/user/reg";
    public static final String API_USER_UPDATE = API_HOST + "/s/user/update";
    public static final String API_VERIFYCODE_CHANGEPWD = API_HOST + "/verifycode/changepwd";
    public static final String API_VERIFYCODE_VALIDACCOUNT = API_HOST + "/verifycode/validAccount";
    public static final String API_USER_CHANGEPWD = API_HOST + "/s/user/changepwd";
    public static final String API_VERSION_CHECK = API_HOST + "/version/check";
    public static final String API_PIC = API_HOST + "/pic";
    public static final String API_USER_ADDRESS_GET = API_HOST + "/s/userAddress/get";
    public static final String API_USER_DEFAULT_ADDRESS_GET = API_HOST + "/s/userAddress/getDefault";
    public static final String API_USER_ADDRESS_SAVE = API_HOST + "/s/userAddress/add";
    public static final String API_USER_UPDATE_ADDRESS_UPDATE = API_HOST + "/s/userAddress/update";
    public static final String API_USER_DEFAULT_ADDRESS_SET = API_HOST + "/s/userAddress/setDefault";
    public static final String API_USER_DELETE_ADDRESS_SET = API_HOST + "/s/userAddress/delete";
    public static final String API_PROPERTYPAYINFO_SEARCH = API_HOST + "/s/propertyPayInfo/search";
    public static final String API_PROPERTYPAYORDER_SEARCH = API_HOST + "/s/propertyPayOrder/search";
    public static final String API_VILLAGEADDRESS_SEARCH = API_HOST + "/villageAddress/search";
    public static final String API_CATEGORY_SEARCH = API_HOST + "/category/search";
    public static final String API_VILLAGEFUNC_SEARCH = API_HOST + "/s/villageFunc/search";
    /**
     * The condition compares two different string literals, so equals always returns false and the
     * value is always API_HOST plus "/news/view". Because a method call is involved, this is not a
     * compile-time constant: it is computed once when Constants is initialised rather than inlined
     * into callers.
     */
    public static final String API_NEWS_VIEW = "http://weixin.vendor.example".equals("http://203.0.113.10") ?
            "http://203.0.113.10"+"/efamilySvc/gwn/news/view"
            : API_HOST + "/news/view";
    /**
     * Same pattern as API_NEWS_VIEW: the false branch is always taken, giving API_HOST plus
     * "/bulletin/view".
     */
    public static final String API_BULLETIN_VIEW = "http://weixin.vendor.example".equals("http://203.0.113.10") ?
            "http://203.0.113.10"+"/efamilySvc/gwn/bulletin/view"
            : API_HOST + "/bulletin/view";
    public static final String API_PAYPLATFORM_URL = API_HOST + "/payplatform/url";
    /**
     * Resolves the same way, to API_HOST plus "/activity/view".
     */
    public static final String API_ACTIVITY_VIEW = "http://weixin.vendor.example".equals("http://203.0.113.10") ?
            "http://203.0.113.10"+"/efamilySvc/gwn/activity/view"
            : API_HOST + "/activity/view";

    public static final String API_USERMESSAGE_SEARCH = API_HOST + "/s/userMessage/search";
    public static final String API_PRODUCT_SEARCH = API_HOST + "/product/search";
    public static final String API_PRODUCT_SEARCHBYVILLAGE = API_HOST + "/product/searchByVillage";
    public static final String API_PRODUCT_SEARCHBYLOCATION= API_HOST + "/product/searchBylocation";

    public static final String API_PROPERTYPAY_VALIDATE = API_HOST + "/s/propertyPay/validate";
    public static final String API_REPAIRINFO = API_HOST + "/s/repairInfo";
    public static final String API_REPAIRINFO_SEARCH = API_HOST + "/s/repairInfo/search";
    public static final String API_REPAIRINFO_UPDATE = API_HOST + "/s/repairInfo/update";
    public static final String API_USERPOINT_SEARCH = API_HOST + "/s/userPoints/get";
    public static final String API_USERPOINT_ADD = API_HOST + "/s/userPoints/add";
    public static final String API_OPENDOOR_DOOR_GET = API_HOST + "/s/opendoor/door/get";
    public static final String API_OPENDOOR_DOOR_APPLY_GET = API_HOST + "/s/opendoor/apply/get";
    public static final String API_OPENDOOR_HISTORY_ADD = API_HOST + "/s/opendoor/history/add";

    public static final String API_VIEWHISTORY_CNT = API_HOST + "/viewHistory/cnt";
    public static final String API_PRODUCT_DEL= API_HOST + "/s/product/del";
    public static final String API_PRODUCT_UPDATE = API_HOST + "/s/product/update";
    /**
     * Built from WEB_URL under "/efamilySvc/home" instead of the "/gwn" path of API_HOST.
     * API_COMMUNITY_SERVICE, API_AD_INFO and API_MONEY_INFO follow the same pattern.
     */
    public static final String API_CITY_SERVICE = WEB_URL+"/efamilySvc/home/cityInfo";

    public static final String API_PRODUCTORDER_SEARCH = API_HOST + "/s/productOrder/search";
    public static final String API_PRODUCTORDER = API_HOST + "/s/productOrder";
    public static final String API_COMMUNITY_SERVICE = WEB_URL+"/efamilySvc/home/communityInfo";
    /**
     * A full page address on its own play host, sharing nothing with API_HOST or WEB_URL; the
     * later play addresses use that same host.
     */
    public static final String API_COMMUNITY_PLAY = "http://play.vendor.example/index.php/Home/Ababy/index.html";
    public static final String API_SHARE = API_HOST + "/s/share";// 分享
    public static final String API_SCORE = API_HOST + "/s/score";// 打分
    public static final String API_SCORE_SEARCH = API_HOST + "/s/score/search";// 打分count
    public static final String API_USERPOINTSRULE_SEARCH = API_HOST + "/s/userPointsRule/search";//获取积分规则
    public static final String API_SIGN_POINT = API_HOST + "/s/userDaySign/add";
    public static final String API_USERACTION_ADD = API_HOST + "/s/useraction/add";
    public static final String API_STATIC_UPDATE = API_HOST + "/static/update";
    public static final String API_PRODUCTORDER_CREATE = API_HOST + "/s/productOrder/create";// 下单
    public static final String API_PRODUCTORDER_UPDATE = API_HOST + "/s/productOrder/update";// 订单状态
    public static final String API_ORGANIZATION = API_HOST + "/s/organization";//创建
    public static final String API_ORGANIZATION_SEARCH = API_HOST + "/organization/search";//美食公社搜索
    public static final String API_ORGANIZATION_CLOSE = API_HOST + "/s/organization/close";// 美食公社close
    public static final String API_DISTRICT_SEARCH = API_HOST +"/district/search";// 社区列表
    public static final String API_VILLAGEAUTHUSER_SEARCHOWNER = API_HOST + "/s/villageAuthUser/searchOwner";
    public static final String API_VILLAGEAUTHUSER_VERIFY= API_HOST + "/s/villageAuthUser/verify";// 身份认证
    public static final String API_VILLAGEAUTHUSER_APPLY = API_HOST + "/s/villageAuthUser/apply";// 申请社区
    public static final String API_VILLAGEAUTHUSER_GETALL = API_HOST + "/s/villageAuthUser/getAll";// 社区成员列表
    public static final String API_VILLAGEAUTHUSER= API_HOST + "/s/villageAuthUser";// 创建社区成员
    public static final String API_VILLAGEAUTHUSER_DEL= API_HOST + "/s/villageAuthUser/del";// 删除社区成员
    public static final String API_KEY_APPLY = API_HOST + "/s/opendoor/key/apply";// 创建钥匙
    public static final String API_VILLAGEAUTHUSER_GET = API_HOST + "/s/villageAuthUser/get";
    /**
     * The mall addresses below carry their own hosts and full paths, independent of API_HOST, so
     * each must be edited by hand if those hosts move.
     */
    public static final String API_NEW_COMMUNITY_BUY = "http://mall.vendor.example/m-wap/home/apphome"; //新社区购物中心
    public static final String API_NEW_COMMUNITY_BUY_LOGIN = "http://mallapi.vendor.example/Member"; //新社区购物中心登录
    /**
     * The orderStatus=0 query is part of the constant, so a caller that wants another status has
     * to replace it rather than append one.
     */
    public static final String API_NEW_COMMUNITY_BUG_MINE_ORDER = "http://mall.vendor.example/m-Wap/Member/AppOrders?orderStatus=0"; //查看全部订单
    public static final String API_NEW_COMMUNITY_BUG_CENTER = "http://mall.vendor.example/m-Wap/Member/Center"; //个人中心
    public static final String API_NEW_COMMUNITY_BUG_FIRST_ORDER_MORE = "http://mall.vendor.example/m-Wap/search/?from=App"; //首页一级界面更多
    public static final String API_NEW_COMMUNITY_PLAY = "http://play.vendor.example/index.php/Home/Ababy/playIndex"; //新社区宝宝玩乐仲
    public static final String API_NEW_COMMUNITY_PLAY_ISTOP = "http://play.vendor.example/index.php/Api/Cheng/IsTop"; //置顶接口
    /**
     * Ends with "/id/", so a caller completes it by appending the item id, for example the
     * constant followed by "42".
     */
    public static final String API_NEW_COMMUNITY_PLAY_DETAIL = "http://play.vendor.example/index.php/Home/Ababy/detail/id/";
    /**
     * WEB_URL plus "/efamilySvc/gwn" spells the same prefix as API_HOST, so this equals API_HOST
     * plus "/s/searchParkingPayInfo" today. It will not follow a later edit to API_HOST.
     */
    public static final String API_PARKING_PROPERTYPAYORDER_SEARCH = WEB_URL+"/efamilySvc/gwn/s/searchParkingPayInfo";// 获取账单
    /**
     * Both share links end with "id=" after the "#", so the appended id travels in the fragment
     * part of the address; SHARE_BUY_URL works the same way.
     */
    public static final String SHARE_PLAY_URL = "http://weixin.vendor.example/efamily/web/mobile/index.html#/activityDetail?id=";//玩乐中心分享链接
    public static final String SHARE_BUY_URL = "http://weixin.vendor.example/efamily/web/mobile/index.html#/groupByDetail?id=";//团购分享链接
    public static final String API_AD_INFO = WEB_URL+"/efamilySvc/home/adInfo";//广告页
    public static final String API_NEW_REPAIRINFO = API_HOST + "/s/repairInfoExt/comment";//评论
    /**
     * The width, height and size query values are fixed here, so every caller gets the same
     * picture code unless it builds its own address.
     */
    public static final String API_GET_PICCODE = API_HOST + "/verifycode/pic?width=100&height=40&size=4";// 获取到字符验证码
    public static final String API_MONEY_INFO = WEB_URL+"/efamilySvc/home/cityFinanceInfo";//本地金融信息
    public static final String API_SHATIAN_REPAIRINFO = API_HOST + "/s/repairInfoExt/create";//沙田派呆呆服务
    public static final String API_SHATIAN_REPAIRINFO_SEARCH = API_HOST + "/s/repairInfoExt/getByUser";//沙田派呆呆服务历史记录
    public static final String API_ALIPAY_NOTIFY = API_HOST + "/alipay/notify";// 支付宝服务器回调
    public static final String API_LIMITPRODUCT_VALIDATE = API_HOST + "/s/limitProduct/validateByUser";//限制周派送量超过
    public static final String API_PRODUCT=API_HOST+"/s/product";//订单管理处单个商品详情
    public static final String API_SYSTEM_TIME=API_HOST+"/systime";//服务器时间
    public static final String API_BONUS_SEARCH=API_HOST+"/s/bonus/search";//订单管理处红包列表
    public static final String API_FREEPRODUCT_VALIDATE=API_HOST+"/s/freeProduct/validate";//验证该送的产品是否能送
    public static final String API_FREEPRODUCT_VALIDATE_USER=API_HOST+"/s/freeProduct/validateByUser";//验证该送的产品是否能送
    public static final String API_HOMEPAGE_PRODUCT_SEARCH=  "http://mallapi.vendor.example/Product";//订单首页单周期
    public static final String API_STREET_SEARCH = API_HOST + "/street/search";//街道列表
    public static final String API_PREFERENTIAL_SEARCH = API_HOST + "/product/preferential/search";//优惠折扣列表
    public static final String API_PAY_ORDER = API_HOST + "/s/netpay/order";//网上缴费订单号生成
    public static final String API_PAY = API_HOST + "/s/netpay";//网上缴费支付
    public static final String API_BONUS_GETBYACTION = API_HOST+"/s/bonus/getByAction";//领取抽奖红包
    public static final String API_BONUS_SEARCHBYOWN = API_HOST+"/s/bonus/searchByOwn";//我的抽奖红包
    public static final String API_FUFEITONG_SEARCH = API_HOST+"/s/fft/search";//付费通判断

    public static final String TAG = "MapActivity";

    /**
     * LOCAL_DB_VER is fixed at compile time. SERVER_DB_VER on the next line is the only non-final
     * field here: any code can overwrite it, and the new value is shared by every reader in the
     * process. Both start at 1, so they compare equal until something updates SERVER_DB_VER.
     */
    public static final int LOCAL_DB_VER = 1;
    public static int SERVER_DB_VER = 1;
    public static final int GET_RESPONSE_SUCCESS = 1;

    /**
     * The two app id fields hold identical strings, so code reading either gets the same id;
     * changing one does not change the other.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * An android.util.Xml.Encoding value, so callers that take that type can be handed UTF-8
     * without naming the charset themselves.
     */
    public static final Xml.Encoding DEFAULT_ENCODING = Xml.Encoding.UTF_8;

    // 本地路径
    public static final String CACHE_DIR = "HomeLife/caches";
    /**
     * Cache paths are relative strings joined with "/": CACHE_DIR_TEMP resolves to
     * "HomeLife/caches/temp" and CACHE_DIR_IMAGE to "HomeLife/caches/images". The base directory
     * they hang from is chosen by whoever uses them.
     */
    public static final String CACHE_DIR_TEMP = CACHE_DIR + "/temp";
    public static final String CACHE_DIR_IMAGE = CACHE_DIR + "/images";

    // WebView 网页跳转的路径 类型。
    public static final int WEBVIEW_URL_TYPE_DEFAULT = -1;  // 默认
    /**
     * Each type is the previous one plus 1, giving DEFAULT -1, BULLETIN 0, NEWS 1 and ACTIVITY 2.
     * Inserting a type in the middle of the chain shifts every later value.
     */
    public static final int WEBVIEW_URL_TYPE_BULLETIN = WEBVIEW_URL_TYPE_DEFAULT + 1;// 通知
    public static final int WEBVIEW_URL_TYPE_NEWS = WEBVIEW_URL_TYPE_BULLETIN + 1;// 资讯
    public static final int WEBVIEW_URL_TYPE_ACTIVITY = WEBVIEW_URL_TYPE_NEWS + 1;// 活动

    /**
     * 后台API
     */

    public static final class HttpRequestCommand {
        /**
         * Command codes are grouped by hundreds, and each group counts up by 1 from its base: user
         * 100 to 102, pet 201 to 203, walk 301 to 302, temp 401 to 402, position 501 to 502. The
         * groups are declared out of numeric order, and a group that grows past its hundred would
         * collide with the next group's base.
         */
        public static final int HTTP_CMD_USER_LOGIN = 100;
        public static final int HTTP_CMD_USER_REGISTER = HTTP_CMD_USER_LOGIN + 1;
        public static final int HTTP_CMD_USER_UPDATE = HTTP_CMD_USER_REGISTER + 1;

        public static final int HTTP_CMD_PET_SYNC = 201;
        public static final int HTTP_CMD_PET_UPLOADHEAD = HTTP_CMD_PET_SYNC + 1;
        public static final int HTTP_CMD_PET_UPDATE = HTTP_CMD_PET_UPLOADHEAD + 1;

        public static final int HTTP_CMD_TEMP_SYNC = 401;
        public static final int HTTP_CMD_TEMP_ADD = HTTP_CMD_TEMP_SYNC + 1;

        public static final int HTTP_CMD_WALK_SYNC = 301;
        public static final int HTTP_CMD_WALK_ADD = HTTP_CMD_WALK_SYNC + 1;

        public static final int HTTP_CMD_POSITION_SYNC = 501;
        public static final int HTTP_CMD_POSITION_ADD = HTTP_CMD_POSITION_SYNC + 1;

    }

    /**
     * Application to Activity/Fragment
     */
    public static final class Application {
        // 裁剪图片
        public static final int REQUEST_CODE_CROP = 0x7FA8;

        /**
         * REQUEST_CODE_PICK_PHOTO is 0x7F80 + 20 = 0x7F94, and REQUEST_CODE_LAUNCH_PAY_ENTER adds
         * 7340 to that: 32660 + 7340 = 40000 (0x9C40). Moving TAKE_PHOTO therefore moves both, and
         * the new values must still avoid every other code in this class.
         */
        public static final int REQUEST_CODE_TAKE_PHOTO = 0x7F80;
        public static final int REQUEST_CODE_PICK_PHOTO = REQUEST_CODE_TAKE_PHOTO + 20;
        public static final int REQUEST_CODE_LAUNCH_PAY_ENTER = REQUEST_CODE_PICK_PHOTO + 7340;

        /**
         * Request codes are matched against the code returned with an activity result, so they
         * must stay distinct. The values in this class all differ from one another and all fit in
         * 16 bits.
         */
        public static final int REQUEST_CODE_LAUNCH_MAIN = 0x8214;
        public static final int REQUEST_CODE_LAUNCH_USER = 0x81B0;
        public static final int REQUEST_CODE_LAUNCH_SELECT_COMMUNITY = 0x8279;
        public static final int REQUEST_CODE_LAUNCH_NOTICE = 0x827A;
        public static final int REQUEST_CODE_LAUNCH_HEAD = 0x827B;
        public static final int REQUEST_CODE_LAUNCH_PHOTO = 0x82DF;
        public static final int REQUEST_CODE_LAUNCH_PAY = 0x82E0;
        public static final int REQUEST_CODE_LAUNCH_PAY_HISTORY = 0x82E1;
        public static final int REQUEST_CODE_LAUNCH_PAY_DETAIL = 0x82E2;
        public static final int REQUEST_CODE_LAUNCH_REPAIR_APPLY = 0x82DC;
        public static final int REQUEST_CODE_LAUNCH_REPAIR_HISTORY = 0x82DD;
        public static final int REQUEST_CODE_LAUNCH_REPAIR_DETAIL = 0x82DE;
        public static final int REQUEST_CODE_LAUNCH_DOOR_DETAIL = 0x83A5;
        public static final int REQUEST_CODE_LAUNCH_LOGIN = 0x8341;
        public static final int REQUEST_CODE_LAUNCH_REG = 0x8342;
        public static final int REQUEST_CODE_LAUNCH_VALID = 0x8343;
        public static final int REQUEST_CODE_LAUNCH_CHANGE = 0x8344;
        public static final int REQUEST_CODE_LAUNCH_DATA = 0x8345;
        /**
         * Codes 0x8409 to 0x8414 are packed closely and partly out of order (0x8412 is declared
         * after 0x8414), so check the whole block before picking a new value.
         */
        public static final int REQUEST_CODE_LAUNCH_ADDRESS_MANAGE= 0x840C;
        public static final int REQUEST_CODE_LAUNCH_ACCOUNT_SECURITY = 0x840D;
        public static final  int REQUEST_CODE_LAUNCH_ADDRESS_LIST= 0x840E;//添加地址界面传递地址展示在地址列表界面
        public static final  int REQUEST_CODE_LAUNCH_AUTHENTICATION= 0x840F;
        public static final int REQUEST_CODE_LAUNCH_WHOAMI = 0x8410;
        public static final int REQUEST_CODE_LAUNCH_AUTH = 0x8411;
        public static final int REQUEST_CODE_LAUNCH_BONUSGET = 0x8413;//领取红包
        public static final int REQUEST_CODE_LAUNCH_KEY_APPLY = 0x8414;
        public static final int REQUEST_CODE_LAUNCH_PRODUCT_PUBLISH = 0x8412;
        public static final int REQUEST_CODE_LAUNCH_SETTING = 0x8409;
        public static final int REQUEST_CODE_LAUNCH_SELLER = 0x840A;
        public static final int REQUEST_CODE_LAUNCH_SELLER_APPLY = 0x840B;
        /**
         * The 0x846B to 0x8471 block skips 0x846C, which no field here uses.
         */
        public static final int REQUEST_CODE_LAUNCH_SELLER_FAILED = 0x846B;
        public static final int REQUEST_CODE_LAUNCH_BUY = 0x846D;//购物
        public static final int REQUEST_CODE_LAUNCH_BONUS_USE= 0x8471;
        public static final int REQUEST_CODE_LAUNCH_BONUS = 0x846F;//红包
        public static final int REQUEST_CODE_LAUNCH_ORDER_DETAIL = 0x846E;//订单详情
        public static final int REQUEST_CODE_LAUNCH_ORDER_WATCH = 0x8470;

    }



}
