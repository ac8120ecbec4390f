package com.jaltano.sdk.union.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.BindPhoneFragment;
import com.jaltano.sdk.union.ui.BulletinFragment;
import com.jaltano.sdk.union.util.Cryptography;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * 用户信息管理类
 */
public class UserManager {
    public static boolean isMove = false;
	private static UserInfo userInfo = null;
	private static UserManager instance = new UserManager();
	private String tel = "";

	private UserManager() {}
	
	public static UserManager getInstance() {
		return instance;
	}
	
	/**检查用户信息
	 * @param context 上下文
	 * @param userName 用户名
	 * @return 用户列表
	 */
	private List<Map<String, Object>> checkUserInfo(Context context, String userName) {
		PersonService personService = new PersonService(context);
		return personService.checkUserInfo(
				"user",
				"name", userName);
		
	}
	
	/**存储用户信息
	 * @param context 上下文
	 * @param userInfo 用户信息
	 * @param normalPassword 正常的密码
	 */
	public void storeUserInfo(Context context, UserInfo userInfo, String normalPassword) {
		UserManager.userInfo = userInfo;
		PersonService personService = new PersonService(context);
		List<Map<String, Object>> personList = personService.checkUserInfo(
				"user",
				"name",
				userInfo.getUserName());
		if (personList.size() > 0) // 已存在，删除它
			personService.delete(userInfo.getUserName());
		if(TextUtils.isEmpty(normalPassword)){
			normalPassword = "";
		}

		personService.save(userInfo.getUserName(), userInfo.getPassword(),
				userInfo.getStatus(), System.currentTimeMillis(), normalPassword);
	}
	
	/**获取缓存的用户信息
	 * @param context 上下文
	 * @return 用户信息
	 */
	public Bundle getStoredUserInfo(Context context) {
		PersonService personService = new PersonService(context);
		List<Map<String, Object>> personList = personService.checkUserInfo(
				"user", null, null);
		if (personList.size() <= 0) {
			return null;
		}
		
		// build return bundle
		Bundle bundle = new Bundle();
		String userName;
		String passWord;
		String normalPass;
		int status;
		
		// id 与 time 仅读取, 不使用
		personList.get(0).get("id").toString();
		userName = personList.get(0).get("name").toString();
		passWord = personList.get(0).get("pass").toString();
		normalPass = personList.get(0).get("normalPass").toString();
		status = Integer.valueOf(personList.get(0).get("status").toString());
		personList.get(0).get("time").toString();
		
		if (TextUtils.isEmpty(passWord)) {
			passWord = null;
		}
		if (status == 0) {
			status = Constants.User.STATUS_LOGOUT;
		}
		bundle.putString("user_name", userName);
		bundle.putString("password", passWord);
		bundle.putString("normalPass", normalPass);
		bundle.putInt("status", status);
		return bundle;
	}
	
	/**删除指定用户信息
	 * @param activity 上下文
	 * @param userName 用户名
	 */
	public void deleteUserInfo(Activity activity, String userName) {
		PersonService personService = new PersonService(activity);
		personService.delete(userName);
	}

	public void updateUserName(Context context, String newUserName) {
		PersonService personService = new PersonService(context);
		List<Map<String, Object>> personList = personService.checkUserInfo(
				"user",
				"name",
				userInfo.getUserName());
		if (personList.size() > 0){
			personService.update("name",
                    newUserName, "name", userInfo.getUserName());
		}
	}
	
	/**获取用户信息
	 * @return 用户信息
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null){
			userInfo = new UserInfo();
		}
		return userInfo;
	}
	
	/**获取登录令牌
	 * @param activity 上下文
	 * @param key 要读的键 ("name" 或 "token")
	 * @return 令牌
	 */
	public String getLoginToken(Activity activity, String key) {
		SharedPreferences preferences = activity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
		long tokenTime = preferences.getLong("time", 0L);
		long currentTime = System.currentTimeMillis() / 1000L;
		if (currentTime >= tokenTime + 60 * 60 * 24 * 2){
            //令牌超过两天自动丢弃，重新登录获取新的令牌
            return "";
        }
		return preferences.getString(key, "");
	}
	
	/**保存登录令牌
	 * @param activity 上下文
	 * @param user 用户名
	 * @param token 令牌
	 */
	public void saveLoginToken(Activity activity, String user, String token) {
		SharedPreferences preferences = activity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("name", user);
		editor.putString("token", token);
		editor.putLong("time", System.currentTimeMillis() / 1000L);
		editor.apply();
	}
	
	/**已废弃, 不执行任何操作
	 * @param activity 上下文
	 */
	@Deprecated
	public void clearPassword(Activity activity) {
	}
	
	/** 检查当前账号的实名认证状态
	 * @param mActivity 上下文
	 */
	public void checkUserInfo(final Activity mActivity) {
		UserAction.getInstance().checkRealName(getInstance().getUserInfo().getUserName(), new ICallback() {
			@Override
			public void onFinished(int responseCode, JSONObject resultObj) {
				if (responseCode == 38) {
					try {
						String user_name = resultObj.getString("user_name");
						String name = resultObj.getString("name");
						String id = resultObj.getString("id");
						tel = resultObj.getString("tel");
						boolean isopen = resultObj.getBoolean("isOpen");
						int is_must_au = resultObj.optInt("is_must_au");
						int au5Hour = resultObj.optInt("au5hour");

						if(is_must_au == 1){
							SDKManager.setIsRealName(true);
						}

						if(au5Hour == 1){
							SDKManager.setIsRealNameTime(true);
						}

						if(!SDKManager.getIsRealName()){
							showBindPhoneIfNeeded(mActivity);
						}else {
							showRealNameIfNeeded(mActivity, isopen, user_name, name, id);
						}
					}catch (Exception e){
						Log.d("RealName Analysis Fail");
						BulletinFragment.showBulletin(mActivity);
					}
				}else {
				    Log.d("Request RealName API Fail");
					BulletinFragment.showBulletin(mActivity);
				}
			}
		});
	}

	private void showRealNameIfNeeded(Activity mActivity, boolean isopen, final String user_name, String name, String id){
		if (isopen) {
			// 商务端配置打开
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(id)){
                // 需要弹实名认证
				if(SDKManager.getIsRealNameTime()){
                    // 限制未实名账号的游戏时长
                    savaUserGameTime(mActivity, "显示", user_name, 0);
                }else {
                    ActivityContainer.invokeAction(mActivity, 49, null, null);
                }
			} else {
                // 已实名认证
                Log.d("Current Account is RealName");

                showBindPhoneIfNeeded(mActivity);
			}
		}
		else {
			// 商务端配置关闭
            Log.d("RealName Closed");

            showBindPhoneIfNeeded(mActivity);
		}
	}

	public void showBindPhoneIfNeeded(Activity mActivity){
		boolean isShow = BindPhoneFragment.isShowBindPhone(mActivity);
		if (!isShow) {
			// 执行正常逻辑
            Log.i("绑定手机提示 已点击过 下次再说");
			BulletinFragment.showBulletin(mActivity);
		} else {
			if (TextUtils.isEmpty(tel)) {
				Log.i("需要绑定手机");
				ActivityContainer.invokeAction(mActivity, 38, null, null);
			} else {
				Log.i("已绑定了手机");
                // 同时清空标记
				BindPhoneFragment.delBindPhone(mActivity);
				BulletinFragment.showBulletin(mActivity);
			}
		}
	}

	private static final Handler gameTimeHandler = new Handler(Looper.getMainLooper());

	private static void savaUserGameTime(final Activity mActivity, String mode, final String userName, final int c_time) {
		final String date = UserAction.getInstance().realNameTime;
		Log.d("当前游戏内 游玩时间 : " + c_time + "毫秒");
		try {
			JSONObject obj;
            obj = readGameTime();
            if (obj != null && obj.has(userName)) {
                String dataStr = obj.getString(userName);
                String[] datas = dataStr.split(",");
                if (datas[0].equals(date)) {
                    // 保存类容相同 比对游玩时间是否满五个小时
                    if ((Integer.valueOf(datas[1]) + 60000) >= 300 * 60 * 1000) {
                        // 已超过 5 个小时 退出游戏
                        Log.e("已超过 5 个小时 , 退出游戏");
                        showDialog();
                        return;
                    }else if((Integer.valueOf(datas[1]) + 60000) >= 290 * 60 * 1000){
						// 距离五小时判定 还有:10分钟
						Toast.makeText(mActivity,"当前账号未实名认证,还有10分钟即将到达每天游玩时间",Toast.LENGTH_LONG).show();
					}
                }
            }
        }catch (Exception e){
            e.printStackTrace();
		}

		if(mode.equals("显示")){
			ActivityContainer.invokeAction(mActivity, 49, null, null);
		}

		// 开始计时 , 1分钟后; 之前的计时(如上一次登录的)停止, 只留一个
		gameTimeHandler.removeCallbacksAndMessages(null);
		gameTimeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("当前账号 : " + userName);
					JSONObject obj;
					obj = readGameTime();
					if (obj == null) {
						obj = new JSONObject();
						Log.d("当前日期: " + date + " , 游戏时间 : " + (60000) + "毫秒");
						obj.put(userName, date + "," + (60000));
					} else {
						if (obj.has(userName)) {
							// 游戏内有当前账号 对比当前保存类容的时间是否为当天, 并对比当前保存的日期在游戏内游戏时间是否超过 5 个小时
							String dataStr = obj.getString(userName);
							String[] datas = dataStr.split(",");
							if (datas[0].equals(date)) {
								// 保存类容相同 比对游玩时间是否满五个小时
								if ((Integer.valueOf(datas[1]) + 60000) >= 300 * 60 * 1000) {
									// 已超过 5 个小时 退出游戏
									Log.e("已超过 5 个小时 , 退出游戏");
									return;
								}

								Log.d("保存日期: " + datas[0] + " , 游戏时间 : " + (Integer.valueOf(datas[1]) + 60000) + "毫秒");
								obj.put(userName, date + "," + (Integer.valueOf(datas[1]) + 60000));
							} else {
								// 保存类容不同 将当前时间和游玩时间设置
								Log.d("当前保存的日期 不是今天 所以需要重新计算之前的日期 : " + datas[0] + "现在的日期: " + date);
								Log.d("日期: " + Arrays.toString(datas) + " , 游戏时间 : " + (Integer.valueOf(datas[1]) + 60000) + "毫秒");
								obj.put(userName, date + "," + (60000));
							}
						} else {
							// 游戏内没有当前账号 将当前保存类容的时间和 游玩时间写入
							Log.d("当前日期: " + date + " , 游戏时间 : " + (60000) + "毫秒");
							obj.put(userName, date + "," + (60000));
						}
					}
					String path = Environment.getExternalStorageDirectory().getPath();
					File dir = new File(path + "/jaltano");
                    // 如果父文件夹不存在，则先创建父文件夹
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    try (FileWriter fw = new FileWriter(path + "/jaltano/bn_info")) {
                        fw.flush();
                        fw.write(obj.toString());
                    }
					Log.e("保存游戏时间成功");
				}catch (Exception e){
					e.printStackTrace();
					Log.e("游戏时间保存失败 , 具体原因请查看Log");
				}
				savaUserGameTime(mActivity, "", userName, c_time + 60000);
			}
		}, 60000L);
	}

	private static JSONObject readGameTime() {
		try {
			String dataStr;
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new FileReader(new File(Environment.getExternalStorageDirectory().getPath() + "/jaltano/bn_info")));
			while ((dataStr = reader.readLine()) != null) {
				builder.append(dataStr);
			}
			reader.close();
			return new JSONObject(builder.toString());
		}catch (Exception e){
		}
		return null;
	}

	private static void showDialog() {
		try {
			new AlertDialog.Builder(UnionSDK.getInstance().getLoginContext(), AlertDialog.THEME_HOLO_LIGHT).setTitle("重要提示")
					.setMessage("当前账号 未实名认证 且当天已游玩超过5个小时, 请进行实名认证 否则将不能继续游戏")
					.setCancelable(false)
					.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle extra = new Bundle();
							extra.putString("type", "quit");
							ActivityContainer.invokeAction(UnionSDK.getInstance().getLoginContext(), 49, extra, null);
						}
					})
					.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UnionSDK.getInstance().getLoginContext().finish();
							int pid = android.os.Process.myPid();
							if (pid != 0) {
								android.os.Process.killProcess(pid);
							}
						}
					})
					.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    public void moveYhGameInfo(Context context, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                String appID = obj.optString("app_id");
                String packageName = obj.optString("package");
                Log.i("Start Move YH UserInfo , AppID : " + appID + ", Package : " + packageName);
                startMoveData(context, appID, packageName);
                Log.i("Move End , AppID : " + appID + ", Package : " + packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void moveBnMergeYhUserInfo(Context context) {
        try {
            String appID = ChannelManager.getInstance().getAppID();
            String packageName = SDKManager.getInstance().getPackageName();
            Log.i("BnMerge : Start Move YH UserInfo , AppID : " + appID + ", Package : " + packageName);
            startMoveData(context, appID, packageName);
            Log.i("BnMerge : Move End , AppID : " + appID + ", Package : " + packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void startMoveData(Context context, String appID, String packageName) {
        try {
            Context otherContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences sharedPreferences = otherContext.getSharedPreferences(appID, Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
            Map<String, ?> map = sharedPreferences.getAll();
            Set<String> yhUidSet = map.keySet();

            for (String yhUid : yhUidSet) {
                getYhGameInfo(context, map, yhUid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        moveSDCardYhGameInfo(context, appID);
    }

    @SuppressLint("WrongConstant")
    private void getYhGameInfo(Context context, Map<String, ?> map, String yhUid) {
        try {
            JSONObject obj = new JSONObject(map.get(yhUid.toString()).toString());
            boolean isBind = obj.optBoolean("isBind");
            if (!isBind) {
                return;
            }

            String userName = obj.optString("user_name");
            String pass = obj.optString("pass");
            String gameName = obj.optString("game_name");
            String roleName = obj.optString("role_name");
            String serverName = obj.optString("server_name", "");

            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(userName);
            userInfo.setStatus(Constants.User.STATUS_LOGINED);
            userInfo.setPassword(UserAction.getInstance().generatePassword(pass));
            storeUserInfo(context, userInfo, pass);

            SharedPreferences sharedPreferences = context.getSharedPreferences("isMoveYhInfo",Context.MODE_APPEND);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(userName, gameName + " | " + roleName + " | " + serverName);
            editor.apply();
            isMove = true;
            Log.d("Move Success App yhUid : " + yhUid + ", userName : " + userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void getSDCardYhGameInfo(Context context, JSONObject sdCardObj, String yhUid) {
        try {
            JSONObject obj = new JSONObject(sdCardObj.optString(yhUid));
            boolean isBind = obj.optBoolean("isBind");
            if (!isBind) {
                return;
            }

            String userName = obj.optString("user_name");
            String pass = obj.optString("pass");
            String gameName = obj.optString("game_name");
            String roleName = obj.optString("role_name");

            if (checkUserInfo(context, userName).size() > 0) {
                return;
            }

            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(userName);
            userInfo.setStatus(Constants.User.STATUS_LOGINED);
            userInfo.setPassword(UserAction.getInstance().generatePassword(pass));
            storeUserInfo(context, userInfo, pass);

            SharedPreferences sharedPreferences = context.getSharedPreferences("isMoveYhInfo",Context.MODE_APPEND);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(userName, gameName + " | " + roleName);
            editor.apply();

            isMove = true;
            Log.d("Move Success SD_Card yhUid : " + yhUid + ", userName : " + userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** 迁移 YH SD卡数据 ***/
    private void moveSDCardYhGameInfo(Context context,String appID) {
        try {
            BufferedReader reader;
            StringBuffer stringBuffer = new StringBuffer();
            String savePath = Environment.getExternalStorageDirectory() + "/jaltano/" + Cryptography.md5("bnBindInfo");
            String readPath = savePath + "/" + appID;
            reader = new BufferedReader(new FileReader(new File(readPath)));
            String data;
            while ((data = reader.readLine()) != null) {
                stringBuffer.append(data);
            }
            reader.close();
            JSONObject sdCardObj = new JSONObject(stringBuffer.toString());
            Iterator<String> sdCardKeys = sdCardObj.keys();
            while (sdCardKeys.hasNext()) {
                String yhUid = sdCardKeys.next();
                getSDCardYhGameInfo(context, sdCardObj, yhUid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Get SD Card BnBindInfo Fail , Data Exception");
        }
    }
}
