/*
 * Singleton that forwards the game's calls to UnionSDK. Only resume, pause, stop, destroy and
 * activity results reach the SDK; the other lifecycle hooks only log. Login runs action 33 and
 * then confirms the session through onLoginRsp before reporting sid, uid and extra. Purchases and
 * role reports rename the game's keys to the SDK's names. Role updates add an event tag.
 */
package prj.iyinghun.platform.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.pay.PayParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * 平台接口: 把游戏的调用转交 UnionSDK
 */
public class YH_Platform {

    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final YH_Platform instance = new YH_Platform();

    private YH_Platform() {
    }

    public static YH_Platform getInstance() {
        return instance;
    }

    //=========================== 生命周期 =============================
    public void onCreate(Activity activity) {
        // Only logged; UnionSDK is not told about this event.
        Log.d("YH_Platform onCreate");
    }

    public void onStart(Activity activity) {
        Log.d("YH_Platform onStart");
    }

    public void onRestart(Activity activity) {
        Log.d("YH_Platform onRestart");
    }

    public void onResume(Activity activity) {
        UnionSDK.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        UnionSDK.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        UnionSDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        UnionSDK.getInstance().onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UnionSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.d("YH_Platform onWindowFocusChanged : " + hasFocus);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d("YH_Platform onNewIntent");
    }

    //=========================== 接口 =============================
    public void init(Activity activity, int orientation, boolean debug, String version, ICallback callback) {
        // debug and version are only logged, never passed on.
        UnionSDK.getInstance().init(activity, orientation, callback);
        Log.d("YH_Platform init, debug : " + debug + ", version : " + version);
    }

    /**
     * 登录成功报 0, 悬浮球切换账号成功报 5, 都带 sid (access token), uid, extra (授权码); 取消 2 原样转交
     */
    public void login(Activity activity, final ICallback callback) {
        // Set before the login action and replaced on every login call; a successful switch goes
        // through the same session check but reports 5.
        UnionSDK.getInstance().setSwitchingAccountCallBack(new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                onLoginResult(code, data, 5, callback);
            }
        });
        // Action 33 with no parameters starts the SDK login.
        UnionSDK.getInstance().invokeAction(activity, 33, null, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                onLoginResult(code, data, Constants.User.LOGIN_SUCCESS, callback);
            }
        });
    }

    private void onLoginResult(int code, final JSONObject data, final int successCode, final ICallback callback) {
        // Any code other than success, such as cancel, goes to the game unchanged with the SDK's
        // data.
        if (code != Constants.User.LOGIN_SUCCESS) {
            callback.onFinished(code, data);
            return;
        }
        // Read only after a success code, when UserManager is expected to hold the logged-in user.
        final UserInfo user = UserManager.getInstance().getUserInfo();
        HashMap<String, Object> session = new HashMap<>();
        session.put("uid", user.getUid());
        session.put("access_token", user.getAccessToken());
        // The game is only answered after this confirmation, so success is never reported before
        // onLoginRsp returns.
        UnionSDK.getInstance().onLoginRsp(session, new ICallback() {
            @Override
            public void onFinished(int rspCode, JSONObject rspData) {
                if (rspCode != Constants.User.LOGIN_RSP_SUCCESS) {
                    // A failed confirmation is reported as LOGIN_FAIL, carrying the confirmation's
                    // data instead of the login data.
                    callback.onFinished(Constants.User.LOGIN_FAIL, rspData);
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("sid", user.getAccessToken());
                    result.put("uid", user.getUid());
                    // extra comes from the original login data, not from the confirmation, and is
                    // "" when no authorize code was sent.
                    result.put("extra", data.optString(Constants.User.AUTHORIZE_CODE, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // successCode is 0 for a direct login and 5 for a floating-widget switch.
                callback.onFinished(successCode, result);
            }
        });
    }

    /**
     * 游戏的订单参数转为 PayParams 的键, amount 以分为单位
     */
    public void buy(Activity activity, HashMap<String, String> role, ICallback callback) {
        // Every key is always put; a key missing from role maps to null.
        HashMap<String, Object> params = new HashMap<>();
        params.put(PayParams.ORDER_ID, role.get("cp_order_id"));
        // Passed through as the game's string, with no unit conversion.
        params.put(PayParams.AMOUNT, role.get("amount"));
        params.put(PayParams.PRODUCT_NAME, role.get("product_name"));
        params.put(PayParams.PRODUCT_ID, role.get("product_id"));
        params.put(PayParams.PAY_INFO, role.get("desc"));
        params.put(PayParams.RATE, role.get("rate"));
        params.put(PayParams.NOTIFY_URL, role.get("notify_url"));
        params.put(PayParams.SERVER_ID, role.get("server_id"));
        params.put(PayParams.ROLE_ID, role.get("role_id"));
        params.put(PayParams.ROLE_NAME, role.get("role_name"));
        UnionSDK.getInstance().onPay(activity, params, callback);
    }

    public void exit(Activity activity, ICallback callback) {
        // Exit is action 35; the callback is handed straight to the SDK.
        UnionSDK.getInstance().invokeAction(activity, 35, null, callback);
    }

    public void showGameSpirit(Activity activity) {
        UnionSDK.getInstance().onShowFloatWidget(activity);
    }

    //=========================== 角色上报 =============================
    // 游戏的角色键转为 Constants.RoleData 的名称, 其余键原样保留
    private HashMap<String, Object> roleData(HashMap<String, String> role) {
        // Works on a copy, so the caller's map keeps its short keys.
        HashMap<String, Object> data = new HashMap<String, Object>(role);
        // remove returns null for an absent key, so the SDK name is still added with a null value.
        // Example: {"uid":"u1","rid":"r9","vip":"1"} gives UID u1 and Roleid r9, null for
        // Rolename, Level and Serverid, and keeps vip.
        data.put(Constants.RoleData.UID, data.remove("uid"));
        data.put(Constants.RoleData.Roleid, data.remove("rid"));
        data.put(Constants.RoleData.Rolename, data.remove("rn"));
        data.put(Constants.RoleData.Level, data.remove("rl"));
        data.put(Constants.RoleData.Serverid, data.remove("sid"));
        return data;
    }

    private void updateRole(HashMap<String, Object> data, String event) {
        // Any "event" key the game sent is overwritten.
        data.put("event", event);
        UnionSDK.getInstance().updateRoleInfo(data);
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, String> role) {
        // The login report goes through initRoleInfo and carries no event tag.
        UnionSDK.getInstance().initRoleInfo(roleData(role));
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, String> role) {
        updateRole(roleData(role), "update_role");
    }

    public void onUploadCreateRole(Activity activity, HashMap<String, String> role) {
        updateRole(roleData(role), "create_role");
    }

    public void onReportTaskEvent(Activity activity, String eventId, HashMap<String, String> role) {
        HashMap<String, Object> data = roleData(role);
        data.put("event_id", eventId);
        updateRole(data, "task");
    }

    public void onBuyItem(Activity activity, HashMap<String, String> role, HashMap<String, Object> item) {
        HashMap<String, Object> data = roleData(role);
        // Item entries are added last, so they replace role entries with the same key.
        data.putAll(item);
        updateRole(data, "buy_item");
    }

    public String getGameID() {
        return ChannelManager.getInstance().getGameID();
    }

    public String getChannelID() {
        return ChannelManager.getInstance().getChannelID();
    }

    public String getAppID() {
        return ChannelManager.getInstance().getAppID();
    }
}
