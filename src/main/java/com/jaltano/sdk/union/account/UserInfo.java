/*
 * Carries the current account. User name, hashed password and status belong to each object, while
 * uid and access token are static and so shared by every instance. makeLoginResponse builds the
 * JSON handed to login callbacks from those values.
 */
package com.jaltano.sdk.union.account;

import android.text.TextUtils;

import com.jaltano.sdk.union.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {

    /**
     * uid 与 token 属于本次登录: 登录页在登录成功的回调里会新建 UserInfo 存进 UserManager,
     * 所以它们不随对象走, 新对象也能读到.
     */
    private static String uid = "";
    private static String accessToken = "";

    private String userName = "";
    /** md5 后的密码 */
    private String password = "";
    private int status = Constants.User.STATUS_UNKNOWN;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Writes the same field as setPassword.
     */
    public void setPass(String pass) {
        this.password = pass;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Instance setters write the static fields, so calling them on any UserInfo changes what every
     * other instance returns.
     */
    public void setUid(String uid) {
        UserInfo.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        UserInfo.accessToken = accessToken;
    }

    @Override
    public String toString() {
        // The password and access token are left out of the text.
        return "UserInfo{userName=" + userName + ", status=" + status + ", uid=" + uid + "}";
    }

    /** 交给登录回调的结果; uid 为 null 时用本次登录的 uid, 仍为空则不带 */
    public static JSONObject makeLoginResponse(String uid, String userName, String authorizeCode) {
        JSONObject response = new JSONObject();
        try {
            response.put(Constants.User.USER_NAME, userName);
            response.put(Constants.User.AUTHORIZE_CODE, authorizeCode);
            // Only null falls back to the stored uid. An empty string, which optString gives for a
            // missing uid, skips the fallback, and the uid key is then omitted.
            if (uid == null) {
                uid = UserInfo.uid;
            }
            if (!TextUtils.isEmpty(uid)) {
                response.put(Constants.User.UID, uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
