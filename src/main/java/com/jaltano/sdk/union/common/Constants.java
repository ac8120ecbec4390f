/*
 * Holds the shared string keys and integer result codes used across the SDK, grouped into nested
 * classes. The groups cover SDK config keys, init, pay and user result codes, server response
 * fields, device upload fields, common HTTP parameters, role fields, retry tags and control flags.
 * The same number appears in several groups, so a code has meaning only within its group. The
 * nested classes are never instantiated; their static final constants are read as
 * Constants.Group.NAME.
 */
package com.jaltano.sdk.union.common;

public class Constants {

    public static final String TAG = "BINGNIAO";
    /**
     * These top-level codes (0xf0, 0xf1) lie outside every nested group's numeric range;
     * User.NET_WORK_REQUEST_FAIL has the same name but the value 0xAA.
     */
    public static final int INTERNAL_ERROR = 0xf0;
    public static final int NET_WORK_REQUEST_FAIL = 0xf1;


    /**
     * Key names under which the app id, key, channel, signature and version values are looked up.
     */
    public class Sdk {
        public static final String APP_ID = "jh_app_id";
        public static final String APP_KEY = "jh_app_key";
        public static final String CHANNEL_ID = "jh_channel";
        public static final String JH_SIGN = "jh_sign";
        public static final String TDGA_ID = "tdga_id";
        public static final String SDK_VERSION = "sdk_version";
    }

    /**
     * 0x40 and 0x41 collide with no pay or user code.
     */
    public static final class Init {
        public static final int INIT_OK = 0x40;
        public static final int INIT_FAIL = 0x41;
    }

    /**
     * Pay results run from 0x20 to 0x27, the same numbers that User uses for phone binding and
     * real-name codes, so a handler must know which flow it is in before matching.
     */
    public static final class Pay {

        /**
         * MSG shares the value "msg" with User.MSG and Server.MSG.
         */
        public static final String PAY_TYPE = "type";
        public static final String ORDER_INFO = "order_info";
        public static final String MSG = "msg";
        public static final String ORDER = "order";

        public static final int PAY_SUCCESS = 0x20;
        public static final int PAY_FAIL = 0x21;
        public static final int PAY_CANCEL = 0x22;
        public static final int PAY_INPROGRESS = 0x23;
        public static final int PAY_NET_WORK_ERROR = 0x24;
        public static final int PAY_UNKNOWN = 0x25;
        public static final int GET_ORDER_SUCCESS = 0x26;
        public static final int GET_ORDER_FAIL = 0x27;

        /**
         * Payment channel ids run from 1 to 6, then jump to 20 for ZWXPAY, so they cannot be
         * treated as a dense index.
         */
        public class Type {
            public static final int ALIPAY = 1;
            public static final int WANYIN_PAY = 2;
            public static final int UNION_PAY = 3;
            public static final int TEN_PAY = 4;
            public static final int YIBAO_PAY = 5;
            public static final int WEIXIN_PAY = 6;
            public static final int ZWXPAY = 20;
        }


    }

    public static final class User {
        /**
         * LOGIN_SUCCESS is 0 and LOGIN_RSP_SUCCESS is 5, while the login failures below are 1 to 4
         * and 6.
         */
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_RSP_SUCCESS = 5;


        public static final String TEL_NUM = "tel_num";
        public static final String SMS_CODE = "sms_code";
        public static final String PASSWORD = "password";
        public static final String USER_NAME = "user_name";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String AVATAR = "avatar";
        public static final String UID = "uid";
        public static final String JH_CHANNEL = "jh_channel_id";
        public static final String STATUS = "status";
        public static final String MSG = "msg";
        public static final String AUTHORIZE_CODE = "authorize_code";
        public static final String GENDER = "gender";
        /**
         * These are the values stored under the GENDER key.
         */
        public static final String MALE = "m";
        public static final String FEMALE = "f";
        public static final String AUTO_LOGIN = "auto_login";
        public static final String LAST_LOGIN_TIME = "last_login";

        /**
         * Unbind codes 0x201 and 0x202 need more than one byte, unlike the other user codes.
         */
        public static final int UNBIND_TEL_SUCCESS = 0x201;
        public static final int UNBIND_TEL_FAIL = 0x202;

        /**
         * Sign-up codes fill 0x0A to 0x0E, next to the login codes 0x00 to 0x08.
         */
        public static final int SIGN_UP_SUCCESS = 0x0A;
        public static final int SIGN_UP_FAIL = 0x0B;
        public static final int SIGN_UP_INPROGRESS = 0x0C;
        public static final int TEL_SIGN_UP_SUCCESS = 0x0D;
        public static final int TEL_SIGN_UP_FAIL = 0x0E;
        public static final int TEL_LOGIN_SUCCESS = 0x07;
        public static final int TEL_LOGIN_FAIL = 0x08;
        /**
         * Here the failure code is the lower number (0x15 below 0x16), the reverse of the sign-up
         * and phone-login pairs, so a success code cannot be derived from its failure code by
         * adding or subtracting 1.
         */
        public static final int SEND_SMS_CODE_SUCCESS = 0x16;
        public static final int SEND_SMS_CODE_FAIL = 0x15;
        public static final int VALIDATE_SMS_CODE_SUCCESS = 0x18;
        public static final int VALIDATE_SMS_CODE_FAIL = 0x17;
        public static final int RESET_PASSWORD_FAIL = 0x19;
        public static final int RESET_PASSWORD_SUCCESS = 0x1A;
        public static final int QUIT_GAME = 0x1B;
        /**
         * A different value from the top-level Constants.NET_WORK_REQUEST_FAIL, so the qualified
         * name decides which one is compared.
         */
        public static final int NET_WORK_REQUEST_FAIL = 0xAA;

        //绑定手机号码
        public static final int BIND_TEL_SUCCESS = 0x20;
        /**
         * Here too the order is not by meaning: BINDED_TEL is 0x23 and NO_BIND_TEL is 0x22.
         */
        public static final int BIND_TEL_FAIL = 0x21;
        public static final int BINDED_TEL = 0x23;
        public static final int NO_BIND_TEL = 0x22;

        //实名认证
        public static final int REAL_NAME_SUCCESS = 0x24;
        public static final int REAL_NAME_FAIL = 0x25;
        public static final int REAL_NAME = 0x26;
        public static final int NO_REAL_NAME = 0x27;

        //登录
        public static final int LOGIN_FAIL = 0x01;
        public static final int LOGIN_CANCEL = 0x02;
        public static final int LOGIN_INPROGRESS = 0x03;
        public static final int NO_NETWORK = 0x04;
        public static final int LOGIN_RSP_FAIL = 0x06;

        //用户状态
        public static final int STATUS_LOGINED = 0x10;
        /**
         * Status codes 0x10 to 0x13 overlap none of the login, sign-up or SMS codes in this class.
         */
        public static final int STATUS_LOGOUT = 0x11;
        public static final int STATUS_TEL_LOGIN = 0x12;
        public static final int STATUS_UNKNOWN = 0x13;

    }

    /**
     * Field names read from server JSON responses. SMS_CODE maps to "code", not "sms_code" as in
     * User.
     */
    public class Server {

        public static final String RET_CODE = "ret";
        public static final String MSG = "msg";

        public static final String EXPIRE = "expire";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String AUTHORIZE_CODE = "authorize_code";
        public static final String UID = "uid";
        public static final String USER_NAME = "user_name";
        public static final String SMS_CODE = "code";

        public static final String REG_TYPE = "reg_type";
        public static final String REG_TYPE_QUICK = "4";

        /**
         * The expected values of the RET_CODE field: 1 means ok, 0 means fail, and 5 signals the
         * real-name case.
         */
        public static final int CODE_OK = 1;
        public static final int CODE_FAIL = 0;
        public static final int CODE_REAL_NAME = 5;

        /**
         * 悬浮球接口字段
         */
        public static final String CONTENT = "content";
        /**
         * Keys of the float widget section inside the response's CONTENT object.
         */
        public static final String FLOAT_WIDGET = "float_widget";
        public static final String FLOAT_HOME_PAGE = "home_page";
        public static final String FLOAT_NEW_GAME = "new_game";
        public static final String FLOAT_GIFT = "gift";
        public static final String FLOAT_ACCOUNT = "account";
        public static final String FLOAT_ACTIVITY = "activity";

    }

    /**
     * Keys for device data uploads. IMEI is sent under "imsi" here, while OS.IMEI uses "imei".
     */
    public class UpData {
        /**
         * device uuid 设备的唯一标识
         */
        public static final String DEVICEID = "deviceid";
        /**
         * device model 设备型号
         */
        public static final String DEVICE_NAME = "device_name";
        /**
         * android os api level 系统版本
         */
        public static final String OS_VERSION = "os_version";
        /**
         * android sdk version sdk版本
         */
        public static final String SDK_VERSION = "sdk_version";
        /**
         * channel 渠道号
         */
        public static final String CHANNEL = "channel";
        /**
         * imsi imsi号
         */
        public static final String IMEI = "imsi";
        /**
         * 屏幕大小
         */
        public static final String SCREEN_SIZE = "screen_size";
        /**
         * network 网络状态
         */
        public static final String NETWORK = "network";

        /**
         * Same "and_id" and "ad_id" values as in OS, so both groups produce the same parameter
         * names.
         */
        public static final String ANDROID_ID = "and_id";

        public static final String AD_ID = "ad_id";
    }

    /**
     * Device and OS keys, some of which match UpData keys in value but not in name.
     */
    public class OS {

        public static final String OS = "os";
        public static final String DEVICE_ID = "device_id";
        public static final String IMEI = "imei";
        public static final String IP_ADDR = "ip";
        public static final String ANDROID_SDK_LEVEL = "android_sdk_level";
        public static final String ANDROID_VERSION = "android_version";
        public static final String DEVICE_NAME = "device_name";
        public static final String ANDROID_ID = "and_id";
        public static final String AD_ID = "ad_id";

    }

    /**
     * Parameter names for the signature, timestamp and extra data attached to HTTP requests.
     */
    public class HttpCommon {
        public static final String SIGN = "sign";
        public static final String TIME_STAMP = "time";
        public static final String EXTRA = "extra_data";
    }

    /**
     * Role report fields. The constant names are mixed case, but the values are all lower case.
     */
    public class RoleData {
        public static final String UID = "uid";
        public static final String Roleid = "roleid";
        public static final String Rolename = "rolename";
        public static final String Level = "level";
        public static final String Serverid = "serverid";
    }

    /**
     * String tags naming the request that a retry belongs to.
     */
    public static final class Retry {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        public static final String U_START = "upload_start";
        public static final String U_GAME = "upload_game";
        public static final String TEL_REG = "tel_reg";
        public static final String TEL_LOGIN = "tel_login";
        public static final String GET_SIGN_UP_INFO = "get_sign_up_info";
    }

    /**
     * Every control flag key carries the "BN_" prefix.
     */
    public class Control {
        public static final String SHOW_BN_INFO = "BN_SHOW_BN_INFO";
        public static final String IS_SHOW_SIGN_UP = "BN_IS_SHOW_SIGN_UP";
        public static final String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";
        public static final String IS_OPEN_A_SDK = "BN_IS_OPEN_A_S";
        public static final String IS_REAL_NAME = "BN_IS_REAL_NAME";
        public static final String IS_REAL_NAME_TIME = "BN_IS_REAL_NAME_TIME";
    }
}
