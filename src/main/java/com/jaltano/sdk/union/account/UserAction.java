/*
 * Posts each account operation to a path under one base URL and turns the reply into a result code
 * for the caller's ICallback. Every public method goes through request and passes four codes: one
 * for ret 1, one for any other ret value, one for a non-JSON reply or HTTP error status, and one
 * for no response at all. Login-type calls wrap the callback in session, so the uid and token are
 * stored in UserInfo before the caller hears of success. checkRealName wraps it to store the
 * server date.
 */
package com.jaltano.sdk.union.account;

import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.util.Cryptography;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关的服务器请求. 服务器应答 {"ret":1|0|5, "msg":..., "content":{...}}:
 * ret 1 报成功码, ret 5 (需要实名) 报 38, 其余报失败码; 回调数据是整个应答, content 的字段也提到顶层.
 */
public class UserAction {

    private static final String URL = "https://union.example/user/";
    private static final UserAction instance = new UserAction();

    /** 服务器当天日期 (yyyy-MM-dd), 查询实名时更新 */
    public String realNameTime = "";

    private UserAction() {}

    public static UserAction getInstance() {
        return instance;
    }

    /** 服务器保存的密码形式 */
    public String generatePassword(String password) {
        return Cryptography.md5(password);
    }

    public void getQuickSignUpInfo(ICallback cb) {
        // Success reports 10 and every kind of failure reports 11, so callers can tell success
        // from failure but not the cause.
        request("quickSignUpInfo", new RequestParams(), 10, 11, 11, 11, cb);
    }

    public void signUp(String userName, String md5Password, boolean isPointS, ICallback cb) {
        RequestParams params = new RequestParams("user_name", userName, "password", md5Password);
        // Without isPointS the request carries no reg_type at all.
        if (isPointS) {
            params.put("reg_type", "4");
        }
        request("register", params, Constants.User.SIGN_UP_SUCCESS, Constants.User.SIGN_UP_FAIL, Constants.User.SIGN_UP_FAIL, Constants.User.SIGN_UP_FAIL, cb);
    }

    public void login(String userName, String md5Password, ICallback cb) {
        // Here and in tokenLogin, session stores uid and token on LOGIN_SUCCESS and rebuilds the
        // data with makeLoginResponse, so the caller sees only user name, authorize code and uid.
        request("login", new RequestParams("user_name", userName, "password", md5Password), Constants.User.LOGIN_SUCCESS, Constants.User.LOGIN_FAIL, Constants.User.LOGIN_FAIL, Constants.User.LOGIN_FAIL, session(Constants.User.LOGIN_SUCCESS, cb));
    }

    public void tokenLogin(String userName, String token, ICallback cb) {
        request("tokenLogin", new RequestParams("user_name", userName, "access_token", token), Constants.User.LOGIN_SUCCESS, Constants.User.LOGIN_FAIL, Constants.User.LOGIN_FAIL, Constants.User.LOGIN_FAIL, session(Constants.User.LOGIN_SUCCESS, cb));
    }

    public void requestSMSCode(String tel, String purpose, ICallback cb) {
        // In this and the other SMS, tel-binding and password calls, a bad reply or HTTP error
        // reports 240 and only a missing response reports NET_WORK_REQUEST_FAIL.
        request("sendSmsCode", new RequestParams("tel", tel, "purpose", purpose), Constants.User.SEND_SMS_CODE_SUCCESS, Constants.User.SEND_SMS_CODE_FAIL, 240, Constants.User.NET_WORK_REQUEST_FAIL, cb);
    }

    public void validateSMSCode(String tel, String code, ICallback cb) {
        request("checkSmsCode", new RequestParams("tel", tel, "code", code), Constants.User.VALIDATE_SMS_CODE_SUCCESS, Constants.User.VALIDATE_SMS_CODE_FAIL, 240, Constants.User.NET_WORK_REQUEST_FAIL, cb);
    }

    public void telNumLogin(String tel, String code, ICallback cb) {
        request("telLogin", new RequestParams("tel", tel, "code", code), Constants.User.TEL_LOGIN_SUCCESS, Constants.User.TEL_LOGIN_FAIL, Constants.User.TEL_LOGIN_FAIL, Constants.User.TEL_LOGIN_FAIL, session(Constants.User.TEL_LOGIN_SUCCESS, cb));
    }

    public void telNumReg(String tel, String code, ICallback cb) {
        request("telReg", new RequestParams("tel", tel, "code", code), Constants.User.TEL_SIGN_UP_SUCCESS, Constants.User.TEL_SIGN_UP_FAIL, Constants.User.TEL_SIGN_UP_FAIL, Constants.User.TEL_SIGN_UP_FAIL, session(Constants.User.TEL_SIGN_UP_SUCCESS, cb));
    }

    public void checkRealName(String userName, final ICallback cb) {
        // Success is passed as 38, the same code request reports for any ret 5 reply, so both a
        // ret 1 and a ret 5 answer store the server date; everything else reports 39 or a network
        // failure.
        request("checkRealName", new RequestParams("user_name", userName), 38, 39, 39, Constants.User.NET_WORK_REQUEST_FAIL, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                if (code == 38) {
                    realNameTime = data.optString("date");
                }
                cb.onFinished(code, data);
            }
        });
    }

    /** 通过后服务器给出登录信息, 等待中的登录可以继续 */
    public void realName(String userName, String realName, String idCard, String password, String code, ICallback cb) {
        request("realName", new RequestParams("user_name", userName, "real_name", realName, "id_card", idCard,
                "password", password, "code", code), Constants.User.REAL_NAME_SUCCESS, Constants.User.REAL_NAME_FAIL, Constants.User.REAL_NAME_FAIL, Constants.User.REAL_NAME_FAIL, session(Constants.User.REAL_NAME_SUCCESS, cb));
    }

    public void bindTel(String userName, String tel, String code, ICallback cb) {
        // Sends the token that session stored at the last successful login, so this call belongs
        // after login.
        request("bindTel", new RequestParams("user_name", userName, "tel", tel, "code", code,
                "access_token", UserManager.getInstance().getUserInfo().getAccessToken()), Constants.User.BIND_TEL_SUCCESS, Constants.User.BIND_TEL_FAIL, 240, Constants.User.NET_WORK_REQUEST_FAIL, cb);
    }

    public void unBindTel(String tel, String code, ICallback cb) {
        request("unbindTel", new RequestParams("tel", tel, "code", code,
                "access_token", UserManager.getInstance().getUserInfo().getAccessToken()), Constants.User.UNBIND_TEL_SUCCESS, Constants.User.UNBIND_TEL_FAIL, 240, Constants.User.NET_WORK_REQUEST_FAIL, cb);
    }

    public void unionResetPassword(String userName, String oldMd5Password, String newMd5Password, ICallback cb) {
        request("resetPassword", new RequestParams("user_name", userName, "password", oldMd5Password,
                "new_password", newMd5Password), Constants.User.RESET_PASSWORD_SUCCESS, Constants.User.RESET_PASSWORD_FAIL, 240, Constants.User.NET_WORK_REQUEST_FAIL, cb);
    }

    public void resetPasswordByTel(String tel, String code, String newMd5Password, ICallback cb) {
        request("resetPasswordByTel", new RequestParams("tel", tel, "code", code, "new_password", newMd5Password),
                Constants.User.RESET_PASSWORD_SUCCESS, Constants.User.RESET_PASSWORD_FAIL, 240, Constants.User.NET_WORK_REQUEST_FAIL, cb);
    }

    /** 登录成功时把服务器给的 uid 与 token 记到当前用户; 账号登录 (ok 为 0) 回调登录结果 */
    private ICallback session(final int ok, final ICallback cb) {
        // Runs before the caller's callback, so when the caller sees success, getUid and
        // getAccessToken already return the new values. Failure codes pass straight through with
        // the server data.
        return new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                if (code == ok) {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    userInfo.setUid(data.optString("uid"));
                    userInfo.setAccessToken(data.optString("access_token"));
                    if (ok == Constants.User.LOGIN_SUCCESS) {
                        // The rebuilt object replaces the reply. For
                        // {"uid":"7","user_name":"a","authorize_code":"x","msg":...} the caller
                        // gets only the three fields, and a reply with no uid yields a response
                        // without a uid key.
                        data = UserInfo.makeLoginResponse(data.optString("uid"), data.optString("user_name"),
                                data.optString("authorize_code"));
                    }
                }
                cb.onFinished(code, data);
            }
        };
    }

    private void request(final String path, RequestParams params, final int ok, final int fail,
                         final int serverError, final int netError, final ICallback cb) {
        // request returns at once; cb is called later from the response handler.
        AsyncHttpClientInstance.post(URL + path, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.d(path + " response: " + response);
                JSONObject answer;
                try {
                    answer = new JSONObject(response);
                    JSONObject content = answer.optJSONObject("content");
                    // Copying content's keys to the top level lets callers read fields such as uid
                    // directly. A key present in both is overwritten by content's value, so a
                    // content msg replaces the outer msg.
                    if (content != null) {
                        for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            answer.put(key, content.get(key));
                        }
                    }
                } catch (JSONException e) {
                    cb.onFinished(serverError, MyCommon.jsonMsg("服务器异常~"));
                    return;
                }
                // A missing or non-numeric ret reads as 0. So ret 1 gives ok, ret 5 gives 38, and
                // ret 0 or 2 gives fail.
                int ret = answer.optInt("ret");
                cb.onFinished(ret == Constants.Server.CODE_OK ? ok : ret == Constants.Server.CODE_REAL_NAME ? 38 : fail, answer);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e(path + " failed, status " + statusCode + ": " + throwable);
                // Status 0 means no HTTP response arrived, so it maps to netError; any real
                // status, such as 500, maps to serverError.
                if (statusCode == 0) {
                    cb.onFinished(netError, MyCommon.jsonMsg("网络异常~"));
                } else {
                    cb.onFinished(serverError, MyCommon.jsonMsg("服务器异常~"));
                }
            }
        });
    }
}
