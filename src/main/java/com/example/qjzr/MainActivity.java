/*
 * Bridges a Unity game activity to the YH_Platform SDK, the device and the camera. Each lifecycle
 * callback is forwarded to the YH_Platform singleton. Public methods run SDK login, payment and
 * role reports, and read battery and Wi-Fi levels. Results go back to Unity through
 * UnitySendMessage, aimed at the object named in myGameObject. The photo flow runs TakePhoto, then
 * onActivityResult, HandleTakePhoto, startPhotoZoom, and finally the handler and SaveBitmap. Along
 * the way it shares the static CropSize and the save path that onCreate builds.
 */
package com.example.qjzr;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.leishen.utils.Config;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.jaltania.utils.VoiceTool;
import com.jaltano.sdk.union.common.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Crop intent action; startPhotoZoom launches it and IntentIsForPhoto matches it.
     */
    public static final String PHOTO_ACTION_CROP = "com.android.camera.action.CROP";
    /**
     * Static and overwritten by every TakePhoto call; startPhotoZoom reads it for the crop output
     * size and SaveBitmap for the final trim and the returned rate.
     */
    public static int CropSize = 200;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Name of the Unity object that receives every UnitySendMessage here; it stays empty until
     * setAndroidCallbackUnityObjectName is called.
     */
    private String myGameObject = "";
    /**
     * Stays null when VoiceTool.onCreate reports failure, so each voice method checks for null
     * first.
     */
    private VoiceTool mVoiceTool = null;
 
    /**
     * Built by initPhotoPath; if it is still null, SaveBitmap throws FileNotFoundException before
     * writing anything.
     */
    private String photoSavePath;
    
    private String fileName;
    
    /**
     * NONE is compared against resultCode, and 0 is Activity.RESULT_CANCELED; the other three are
     * request codes that route results back into HandleTakePhoto.
     */
    public static final int NONE = 0;  
    public static final int PHOTOHRAPH = 1;// 拍照  
    public static final int PHOTOZOOM = 2; // 缩放  
    public static final int PHOTORESOULT = 3;// 结果 
    
    /**
     * Used only as Message.what values, to tell the handler's two jobs apart.
     */
    private int CODE_LIGTH = 256 ;
    private int CODE_BITMAP = 257 ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The SDK gets onCreate before init is called in initSDK; initPhotoPath runs last, so
        // photo saving depends on onCreate having finished.
        YH_Platform.getInstance().onCreate(this);
        
        logKeyHash();
        
        initSDK();
        
        initVoice();
    	
    	initBugly();
    	
    	initPhotoPath();
    	
    }
 
    //=========================== 生命周期函数 =============================
    // Quit Unity
    @Override protected void onDestroy ()
    {
        // Each lifecycle override calls super first, then hands the same event to the YH_Platform
        // singleton.
        super.onDestroy();
    	YH_Platform.getInstance().onDestroy(this);
    }

    // Pause Unity
    @Override protected void onPause()
    {	
        super.onPause();
    	YH_Platform.getInstance().onPause(this);
    }
    @Override
    protected void onRestart() {
    	super.onRestart();
    	YH_Platform.getInstance().onRestart(this);
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
    	YH_Platform.getInstance().onResume(this);
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	YH_Platform.getInstance().onStart(this);
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	YH_Platform.getInstance().onStop(this);
    }
    // Get result from another activity
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Photo request codes are handled here and never reach the SDK; every other result is
    	// passed to YH_Platform.
    	if(RequestCodeIsForPhoto(requestCode))
    		HandleTakePhoto(requestCode,resultCode,data);
    	else
    	YH_Platform.getInstance().onActivityResult(this,requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        YH_Platform.getInstance().onWindowFocusChanged(this,hasFocus);
    }
    @Override 
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	YH_Platform.getInstance().onNewIntent(this,intent);
    }
 //可能会用到的函数开始
    //电量
    @SuppressLint("InlinedApi")
	public int GetBattery(){
    	BatteryManager bManager = (BatteryManager)getSystemService(BATTERY_SERVICE);
    	// BATTERY_PROPERTY_CAPACITY exists from API 21 (Lollipop), so older devices get a fixed
    	// 100.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
    	{
    		return 100;
    	}
    	else
    	{
    		return bManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    	}
    }
    
    public void exit(){
    	// Only QUIT_GAME acts: it finishes the activity and kills this process. Any other flag
    	// leaves the game running.
    	YH_Platform.getInstance().exit(this, new ICallback() {
            @Override
            public void onFinished(int flag, JSONObject result) {
                switch(flag){
                case Constants.User.QUIT_GAME:
                	finish();
                    int pid = android.os.Process.myPid();
                    if (pid != 0) {
                        android.os.Process.killProcess(pid);
                    }
                    break;
                }
            }
        });
    }
    
    public boolean isLoginned(){
    	// Mirrors Config.isLoginDone; the login callback sets it true on success or account switch
    	// and false on flag 6.
    	return Config.isLoginDone;
    }
    
    //信号强度
    public int getWifiSignal() {
    	int signalQuality = -1;
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        int level = info.getRssi();

        // Maps RSSI in dBm to 3/2/1. For example, -45 gives 3, -50 gives 2, -70 gives 1, and -100
        // or below, or any positive value, gives -1.
        if (level <= 0 && level > -50) {
            signalQuality = 3;
        } else if (level <= -50 && level > -70) {
            signalQuality = 2;
        } else if (level <= -70 && level > -100) {
            signalQuality = 1;
        } else {
            signalQuality = -1;
        }

        return signalQuality;
    }
 
    public void logLoginFinish(String loginStr) {
		Log.e("Unity", "Unity logLoginFinish msg : " + loginStr);
    }
	
	// 设置游戏物体 拍照的时候反馈用的
	public void setAndroidCallbackUnityObjectName(String gameObjectName) {
		// Set this before login or photo calls, or their replies go to an empty object name.
		myGameObject = gameObjectName;
	}
	//设置亮度
	public void SetLight(int light){
		try {
			// Brightness is applied through the handler rather than directly; arg1 carries the
			// 0-255 value and arg2 is unused.
			Message sendMessage = Message.obtain(handler, CODE_LIGTH, light, -1);
			handler.sendMessage(sendMessage);  
		} catch (Exception e) {
			e.printStackTrace();		
			return;  
		}  		
	}

  
	//回调 Handler
	private Handler handler = new Handler() {
		@Override  
	    public void handleMessage(Message msg) {  
	        if(msg.what == CODE_LIGTH)
	        {
	        	int light = msg.arg1 ;
	        	SetLightInSync(light);
	        }
	        else if(msg.what == CODE_BITMAP){
	        	Bitmap bitmap = (Bitmap)msg.obj;
	        	// Defaults to 1.0, so Unity still gets OnTakePhotoFinished, with "1.0", when
	        	// SaveBitmap throws.
	        	double rate = 1.0 ;
			       
				try {
					
					rate = SaveBitmap(bitmap);
	       
				} catch (IOException e) {
					e.printStackTrace();;
					Log.d("AriTest", "onActivityResult:" + e.getMessage());
				} 
				
	        	 // The rate is sent as a string, for example "2.0" for the 400x100 case traced in
	        	 // SaveBitmap.
	        	 UnityPlayer.UnitySendMessage(myGameObject, "OnTakePhotoFinished", rate+""); 
	        }
	    }  
	};
	
	//同步设置亮度
	public void SetLightInSync(int light){
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
        // Scales 0-255 to the 0-1 range of screenBrightness; for example, 255 gives 1.0 and 128
        // gives about 0.502.
        lp.screenBrightness = Float.valueOf(light)*(1.0f/255.0f);  
        getWindow().setAttributes(lp);  
		
	}
	
	public void StartToRecordVoice(String path){
		if(mVoiceTool != null){
			mVoiceTool.StartToRecordVoice();
		}
		
	}
	
	public void StopRecordVoice(){
		if(mVoiceTool != null){
			try {
				// An IOException from stopTalk is printed and swallowed; the caller gets no
				// signal.
				mVoiceTool.stopTalk();
			} catch (IOException e) {
				e.printStackTrace();		
				return ;
			}
		}
	}
	
	public void PlayMusic(String path){
		if(mVoiceTool != null){
			mVoiceTool.playMusic(path);
		}
	}
	
	//拍照或者选择从相册中取出
	public void TakePhoto(String path,String suffix,String isCut ,String cutSize){
		
        Log.e("AriTest", "TakePhoto:" + path +"/" + suffix +"/" + isCut);
       
        // A non-numeric cutSize throws NumberFormatException here, before any intent starts, and
        // CropSize keeps its old value.
        CropSize = Integer.valueOf(cutSize);
	        
        // Any path other than "takePhoto" opens the gallery picker instead of the camera.
        if (path.equals("takePhoto")) {
			//如果是拍照就启动相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		// The camera writes to temp.jpg at the external storage root; HandleTakePhoto reads
    		// that same path back, so the two must match.
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
    		startActivityForResult(intent, PHOTOHRAPH);
    		
			
		} else {
			//如果是从相册选择
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);  
            intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                            IMAGE_UNSPECIFIED);  
            startActivityForResult(intentFromGallery, PHOTOZOOM);     
			
		}
        
        
	}
	   
	//release log打印
	public void showLog(String str){
		Log.e("Unity", "Unity msg : " + str);		
	}
	
	//游戏精灵
	public void showGameSpirit(){
		YH_Platform.getInstance().showGameSpirit(this);
		Log.e("Unity", "调用方法showGameSpirit");
	}
	
	protected void HandleTakePhoto(int requestCode, int resultCode, Intent data){
        // A cancel is only logged, and Unity gets no callback for it.
        if (resultCode == NONE)
            Log.e("AriTest", "resultCode == NONE");
        else if (requestCode == PHOTOHRAPH) {
            //拍照文件放在外部存储根目录下
            File picture = new File(Environment.getExternalStorageDirectory()+ "/temp.jpg");
            startPhotoZoom(Uri.fromFile(picture));
        }else if (data == null ){
            Log.e("AriTest", "data == null:");
        }else{
        	// A gallery result supplies its image URI to the crop step; the crop step's own result
        	// comes back as PHOTORESOULT.
        	if (requestCode == PHOTOZOOM) 
                startPhotoZoom(data.getData());
        	if (requestCode == PHOTORESOULT) {
                Bundle extras =  data.getExtras();
                
                //直接回调过来的Bitmap经过Message来保存到本地
                if (extras != null){                       
                    // With return-data set in startPhotoZoom, the cropped Bitmap arrives under the
                    // "data" extra.
                    Bitmap bm = extras.getParcelable("data");
            		// Saving is handed to the handler, which also sends the reply to Unity.
            		Message msg = Message.obtain( handler, CODE_BITMAP, bm);
            		handler.sendMessage(msg); 
                }else{
                	Log.d("AriTest", "extras == null");
                }
            }
        }        
        
	}
	protected boolean IntentIsForPhoto(Intent data){
		// True only for a non-null Intent whose action is camera capture, pick, or crop.
		if(data != null){
			String act = data.getAction();
			if(MediaStore.ACTION_IMAGE_CAPTURE.equals(act) || Intent.ACTION_PICK.equals(act) || PHOTO_ACTION_CROP.equals(act))
				return true;
		}
		return false;
	}
	protected boolean RequestCodeIsForPhoto(int requestCode){
		// True for request codes 1, 2 and 3, which are the three photo steps.
		if(requestCode == PHOTOHRAPH || requestCode == PHOTOZOOM || requestCode == PHOTORESOULT)
			return true;
		return false;
	}
	public void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent(PHOTO_ACTION_CROP);  
        intent.setDataAndType(uri, "image/*");  
        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", "true"); 
        
        //设置裁切框为正方形
        intent.putExtra("circleCrop", "false");  
        
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        // Together with aspectX, this fixes a 1:1 crop box, so the crop is square.
        intent.putExtra("aspectY", 1);  
        //设置要裁剪块的宽和高  
        intent.putExtra("outputX", CropSize);  
        // The crop output is CropSize by CropSize; for example, cutSize "200" asks for 200x200.
        intent.putExtra("outputY", CropSize);  
        // Makes the cropper return the bitmap inside the result Intent rather than only writing a
        // file.
        intent.putExtra("return-data", true);  
        // The result comes back through onActivityResult with PHOTORESOULT and ends in the
        // handler's CODE_BITMAP branch.
        startActivityForResult(intent, PHOTORESOULT);  
         
	}
	
	//保存照片到本地
	public double SaveBitmap(Bitmap bmp) throws IOException{
		
	    double rate = 1/1.0;
		double widthRate = CropSize/(1.0*bmp.getWidth());
        double heightRate = CropSize/(1.0*bmp.getHeight());
        // The rate is the larger of CropSize/width and CropSize/height. With CropSize 200 and a
        // 400x100 bitmap, widthRate is 0.5 and heightRate is 2.0, so it returns 2.0; a 200x200
        // bitmap gives 1.0.
        rate = (widthRate>heightRate)?widthRate:heightRate;
        // Takes the top-left CropSize x CropSize square of the input, or all of a smaller crop.
        Bitmap output = Bitmap.createBitmap(bmp, 0, 0,Math.min(CropSize, bmp.getWidth()),Math.min(CropSize, bmp.getHeight()));		
    	FileOutputStream fout = null;  
        
        String _path = photoSavePath;
        // photoSavePath is null when initPhotoPath found no external files directory.
        if (_path == null) {
            throw new FileNotFoundException("no photo folder");
        }
        try {                           
            File file = new File(_path);
            // The Photos folder is created on demand. The file name is fixed, so each save
            // overwrites the previous PNG.
            if (!file.exists()){
                file.mkdirs(); 
            }
            
            fout = new FileOutputStream(_path + "/" + fileName);  
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
           
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        output.compress(Bitmap.CompressFormat.PNG, 100, fout);
        try { 
           fout.flush(); 
        }catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Both the input and the trimmed bitmap are recycled, so neither may be used after this
        // returns.
        bmp.recycle();
        output.recycle();
        
        return rate;
        
    }
    
    //sdk yinghun
    private void initSDK() {

        // Starts the SDK locked to sensor landscape. On INIT_OK it copies the game, channel and
        // app IDs into Config; on any other flag it only logs.
        YH_Platform.getInstance().init(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, true, "0.0.1", new ICallback() {
            @Override
            public void onFinished(int flag, JSONObject result) {
                if ( Constants.Init.INIT_OK == flag){
                	 Log.e("Unity", "初始化成功");
                	 Config.gameId = YH_Platform.getInstance().getGameID();
                	 Config.channelId = YH_Platform.getInstance().getChannelID();
                	 Config.appId = YH_Platform.getInstance().getAppID();

                }
                else
               	 	Log.e("Unity", "初始化失败");
            }
        });
        
    }
    //SDK 登录
    public void login(){
    	// Unity receives OnComplete on success, OnSwitchAccountBySDK with "1" after an account
    	// switch, OnSwitchAccountBySDK with "2" on flag 6, and onError for unknown flags. A cancel
    	// is only logged.
    	YH_Platform.getInstance().login(this,new ICallback() {
            @Override
            public void onFinished(int flag, JSONObject result) {
                switch (flag){
                    case Constants.User.LOGIN_SUCCESS:
                    	// JSONObject.optString returns "" for a missing key, so absent fields are
                    	// stored as empty strings in Config.
                    	String sid = result.optString("sid");
                    	String uid = result.optString("uid");
                    	String extra = result.optString("extra");
                    	Log.e("Unity", "登录成功\nSid : " + sid + "\nUserID :" + uid + "\nextra:" + extra);
                    	
                    	Config.isLoginDone = true;
                    	Config.uid = uid;
                    	Config.sid = sid;
                    	Config.extra = extra;
                    	Config.gameId = YH_Platform.getInstance().getGameID();
                    	Config.channelId = YH_Platform.getInstance().getChannelID();
                    	Config.appId = YH_Platform.getInstance().getAppID();
                    	UnityPlayer.UnitySendMessage(myGameObject, "OnComplete", "");
                        break;
                    case Constants.User.LOGIN_CANCEL:
                    	Log.e("Unity", "登录取消");
                        break;
                    case 5:
                    	String sid1 = result.optString("sid");
                    	String uid1 = result.optString("uid");
                        String extra1 = result.optString("extra");
                        Log.e("Unity", "切换账号 登录成功 , Sid : " + sid1 + "\nUserID :" + uid1);
                        Config.isLoginDone = true;
                    	Config.uid = uid1;
                    	Config.sid = sid1;
                    	Config.extra = extra1;
                   	 	Config.gameId = YH_Platform.getInstance().getGameID();
                   	 	Config.channelId = YH_Platform.getInstance().getChannelID();
                   	 	UnityPlayer.UnitySendMessage(myGameObject, "OnSwitchAccountBySDK", "1");
                        break;
                    case 6:
                    	Log.e("Unity", "注销账号");
                    	 // Clears the login state, so isLoginned returns false until the next
                    	 // successful login.
                    	 Config.isLoginDone = false;
                    	 Config.uid = "";
                     	 Config.sid = "";
                     	 Config.extra = "";
                     	 UnityPlayer.UnitySendMessage(myGameObject, "OnSwitchAccountBySDK", "2");
                        break;
                    default:
                    	Log.e("Unity", "登录失败");
                    	 UnityPlayer.UnitySendMessage(myGameObject, "onError", "");
                        break;
                }
            }
        });
    }
    //支付
    public void charge(String cpOrderId, String roleId,
            String roleName, String roleLevel, String vipLevel, String serverId,
            String serverName, String amount, String productCount, String productName, String productType,
            String productId, String desc, String rate, String notifyUrl){
    	
    	Log.e("Unity", "charge start");
    	
    	// Every value goes to the SDK as a string under the snake_case keys that buy receives.
    	HashMap<String, String> role = new HashMap<>();
        role.put("cp_order_id", cpOrderId);
        role.put("role_id", roleId);
        role.put("role_name", roleName);
        role.put("role_level", roleLevel);
        role.put("vip_level", vipLevel);
        role.put("server_id", serverId);
        role.put("server_name", serverName);
        role.put("amount", amount);
        role.put("product_count", productCount);
        role.put("product_name", productName);
        role.put("product_type", productType);
        role.put("product_id", productId);
        role.put("desc", desc);
        role.put("rate", rate);
        role.put("notify_url", notifyUrl);
        
    	Log.e("Unity", "charge YH_Platform.getInstance().buy");
    	 // The payment outcome is only logged; nothing is sent back to Unity from this callback.
    	 YH_Platform.getInstance().buy(this, role, new ICallback() {
             @Override
             public void onFinished(int flag, JSONObject result) {
            	
            	 
                 switch (flag){
                     case 32:
                    	 Log.e("Unity", "支付成功");
                         break;
                     case 34:
                    	 Log.e("Unity", "支付取消");
                         break;
                     case 37:
                    	 Log.e("Unity", "支付查询结果未知 , 以服务器回调结果为准 , 一般出现此回调为 查询订单状态失败");
                         break;
                     default:
                    	 Log.e("Unity", "支付失败");
                         break;
                 }
             }
         });
    }
    //角色 数据修改通用
    public void onLoginRoleInfo(String sdkUserId, String roleId, String roleName, String roleGrade, String vip,
               String serverId, String serverName, String balance, String guild_name, String callBackData){
    	
    	// The same short keys (uid, rid, rn, rl, vl, sid, sn, rcoin, party, rctime) describe a
    	// role in each role report and in onBuyItem.
    	HashMap<String, String> role = new HashMap<>();
        role.put("uid", sdkUserId);
        role.put("rid", roleId);
        role.put("rn", roleName);
        role.put("rl", roleGrade);
        role.put("vl", vip);
        role.put("sid", serverId);
        role.put("sn", serverName);
        role.put("rcoin", balance);
        role.put("party", guild_name);
        role.put("rctime", callBackData);
    
         YH_Platform.getInstance().onLoginRoleInfo(this, role);
         Log.e("Unity", "onLoginRoleInfo 成功");
    }
    public void onUpdateRoleInfo(String sdkUserId, String roleId, String roleName, String roleGrade, String vip,
            String serverId, String serverName, String balance, String guild_name, String callBackData){
	
		HashMap<String, String> role = new HashMap<>();
	     role.put("uid", sdkUserId);
	     role.put("rid", roleId);
	     role.put("rn", roleName);
	     role.put("rl", roleGrade);
	     role.put("vl", vip);
	     role.put("sid", serverId);
	     role.put("sn", serverName);
	     role.put("rcoin", balance);
	     role.put("party", guild_name);
	     role.put("rctime", callBackData);

      YH_Platform.getInstance().onUpdateRoleInfo(this, role);
      Log.e("Unity", "onUpdateRoleInfo 成功");
 }
    public void onUploadCreateRole(String sdkUserId, String roleId, String roleName, String roleGrade, String vip,
            String serverId, String serverName, String balance, String guild_name, String callBackData){
	
		HashMap<String, String> role = new HashMap<>();
	     role.put("uid", sdkUserId);
	     role.put("rid", roleId);
	     role.put("rn", roleName);
	     role.put("rl", roleGrade);
	     role.put("vl", vip);
	     role.put("sid", serverId);
	     role.put("sn", serverName);
	     role.put("rcoin", balance);
	     role.put("party", guild_name);
	     role.put("rctime", callBackData);

      YH_Platform.getInstance().onUploadCreateRole(this, role);
      Log.e("Unity", "onUploadCreateRole 成功");
 }
    
   public void onUpdateRoleEventInfo(String sdkUserId, String roleId, String roleName, String roleGrade, String vip,
                   String serverId, String serverName, String balance, String guild_name, String eventId){
    	
    		HashMap<String, String> role = new HashMap<>();
    	     role.put("uid", sdkUserId);
    	     role.put("rid", roleId);
    	     role.put("rn", roleName);
    	     role.put("rl", roleGrade);
    	     role.put("vl", vip);
    	     role.put("sid", serverId);
    	     role.put("sn", serverName);
    	     role.put("rcoin", balance);
    	     role.put("party", guild_name);
    	     // This report always sends "-1" for rctime, and the event id goes to the SDK as a
    	     // separate argument.
    	     role.put("rctime", "-1");

		 YH_Platform.getInstance().onReportTaskEvent(this, eventId, role);
	     Log.e("Unity", "onReportTaskEvent 成功:" + eventId);
	     Log.e("Unity", "sdkUserId:" + sdkUserId 
	    		 + ";roleId:" + roleId 
	    		 + ";roleName:" + roleName 
	    		 + ";roleLevel:" + roleGrade 
	    		 + ";vipLevel:" + vip 
	    		 + ";serverId:" + serverId
	    		 + ";serverName:" + serverName 
	    		 + ";diamond:" + balance 
	    		 + ";guildName:" + guild_name
	    		 );
   }
   public void restartGame() {
       // Relaunches the app by setting an RTC alarm one second ahead with the launch intent, then
       // exiting the process; the alarm starts the app again after the process is gone.
       Intent intent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
       PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
       AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
       mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent);
       System.exit(0);
   }
   //SDK 物品购买上报
   public void onBuyItem(String sdkUserId, String roleId, String roleName, String roleGrade, String vip,
              String serverId, String serverName, String balance, String guild_name, String callBackData,
              String coin, String actionName, String itemCount, String itemName,
              String itemDesc,boolean isPay,boolean isGain){

   	  // Values are Object because isPay and isGain are Booleans. role carries the role identity
   	  // with the same keys as the other reports, and the SDK call takes role first.
   	  HashMap<String, Object> item = new HashMap<>();
       // The booleans are autoboxed into the Object-valued map.
       item.put("isPay", isPay);
       item.put("isGain", isGain);
       item.put("coin", coin);
       // The balance is placed in both maps under rcoin.
       item.put("rcoin", balance);
       item.put("aname", actionName);
       item.put("icount", itemCount);
       item.put("iname", itemName);
       item.put("idecs", itemDesc);

       HashMap<String, String> role = new HashMap<>();
       role.put("uid", sdkUserId);
       role.put("rid", roleId);
       role.put("rn", roleName);
       role.put("rl", roleGrade);
       role.put("vl", vip);
       role.put("sid", serverId);
       role.put("sn", serverName);
       role.put("rcoin", balance);
       role.put("party", guild_name);
       role.put("rctime", callBackData);

      YH_Platform.getInstance().onBuyItem(this, role,item);
      Log.e("Unity", "onBuyItem 成功");
   }
  
    private void initPhotoPath(){
    	// App-specific external directory; it is null when shared storage is unavailable, and then
    	// photoSavePath stays unset.
    	File savePath = getExternalFilesDir(null);
    	
    	if(savePath == null){
    		Log.e("Photo","获取路径失败");
    		return;
    	}
    	// The saved photo ends up at <external files dir>/Photos/takingphoto.png.
    	photoSavePath = savePath.getAbsolutePath()+File.separator+"Photos";
    	fileName = "takingphoto.png";
    	
    }
    
	private void initBugly(){
		  CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}
	private void initVoice(){
		mVoiceTool = new VoiceTool();
		// Keeps the tool only when onCreate returns true; otherwise every voice call becomes a
		// no-op.
		if(!mVoiceTool.onCreate(this)){
			mVoiceTool = null;
		}
	}
	
	//打印签名的KeyHash
	private void logKeyHash() {
		int count = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 
					PackageManager.GET_SIGNATURES);
			for (android.content.pm.Signature signature : info.signatures) {
				count++;
			}
			for (android.content.pm.Signature signature : info.signatures) {
				// "SHA" selects SHA-1. Each signing certificate's digest is Base64-encoded with
				// DEFAULT flags, which end the string with a newline, and then logged.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(),
						Base64.DEFAULT);
				Log.e("Unity", "你要的KeyHash:" + keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}
	
	public int initCutout(){
		// Returns the value from ScreenCutoutUtil.GetDeviceCutout for this activity unchanged.
		return ScreenCutoutUtil.GetDeviceCutout(this);
	}

}
