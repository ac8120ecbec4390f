/*
 * Connects a Unity activity to a speech recognizer and a media player, and reports every outcome
 * to the Unity object "LayerUIMain". onCreate must run first, because it sets the recognizer, the
 * preferences, the voice folder and the fixed PCM path that the other methods read.
 * StartToRecordVoice applies setParam and starts listening. The listener then forwards the begin
 * event, volume, recognized text and errors to Unity. On the final result it picks a new .amr name
 * and starts a thread that converts the saved PCM file to AMR and sends back the name with its
 * duration. playMusic plays a file by a path relative to the voice folder.
 */
package com.jaltania.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AmrInputStream;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceTool {

	/**
	 * Returns false only when no external files folder exists. In that case voiceDir and pcmpath
	 * stay empty and initMediaplayer is never reached, so mMediaPlayer stays unset.
	 */
	@SuppressLint("ShowToast")
	public boolean onCreate(UnityPlayerActivity activity) {
		mActivity = activity;
		// getRamdomName increments before it formats, so after this reset the first file is named
		// audio_1_.amr.
		auto_increase_id = 0;
		// 初始化识别对象
		try{
			// A failure here is only logged, and creating the recognizer is still attempted.
			SpeechUtility.createUtility(mActivity, "appid=APP_ID_PLACEHOLDER");
		} catch(Exception e) {
			Log.e(TAG, "Init Speech Exception");
		}
		Log.e(TAG, "Init SpeechRecognizer");
		mIat = SpeechRecognizer.createRecognizer(mActivity, mInitListener);	
		if (mIat != null)
			Log.i(TAG, "Create IatSuccess");
		Log.e(TAG, "Init mSharedPreferences");
		mSharedPreferences = mActivity.getSharedPreferences(PREFER_NAME,Activity.MODE_PRIVATE);
		File musicDir = mActivity.getExternalFilesDir(null);
		if(musicDir == null)
		{
			Log.e(TAG,"\u95c2\u4f78\u642b\u935f\u7248\u6168\u9422\u57ab\u515c\u95b8\ue0a3\u6d18\u9364\u65c2\ufffd\u7470\u5aed\u5a62\u6a3c\u5f8a\u93b8\u5ea3\u7bbe\u95b9\u6350\u6ad5\u935f\u70ba\u67db\u928a\ufe3e\u61c4\u7035\u677f\u5af0\u5bee\u4ecb\ue518\u9410\u63d2\u0413\u95c1\u8bf2\u5b69\u7ecb\u6397\u654b\u95c1\u7a3f\ue0c5\u7ec9\u5815\u5e51\u9355\ue223\u654d\u6fee\u6a3f\u4eac\u941b\ufffd");
			return  false;
		}
		else
		{
			// For example, a files folder of /x gives voiceDir /x/UnityVoice and pcmpath
			// /x/UnityVoice/wavaudio.pcm.
			voiceDir = musicDir.getAbsolutePath()+File.separator+"UnityVoice";
			pcmpath = voiceDir+File.separator+"wavaudio.pcm";
			Log.i(TAG,"pcm "+pcmpath);
			Log.i(TAG,"wav "+voiceDir);
		}
		initMediaplayer();
		return true;
	}
	
	public void onDestroy()
	{
		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(mIat == null)
			return;
		mIat.cancel();
		mIat.destroy();
	}

	public void StartToRecordVoice()
	{
		Log.i(TAG,"StartToRecordVoice");
		// Returns quietly when createRecognizer gave null, as stopTalk, cancelTalk and onDestroy do.
		if(mIat == null)
			return;
		// Ends any running session so the new one starts with the values that setParam sets next.
		if(mIat.isListening())
			mIat.stopListening();
		setParam();
		// A non-zero code is only logged, and nothing is sent to Unity.
		int ret = mIat.startListening(recognizerListener);
		if (ret!=0) {
			Log.i(TAG,"StartRecordFailed "+ret);
		}
		else
			Log.i(TAG,"StartRecordSuccess");
	}
	
	public void stopTalk() throws IOException
	{
		if(mIat != null && mIat.isListening()) {
			Log.i(TAG, "stopTalk");
			mIat.stopListening();
		}
	}

	public void cancelTalk() {
		if(mIat != null && mIat.isListening()) {
			Log.i(TAG, "cancelTalk");
			mIat.cancel();
		}
	}

	/**
	 * Runs on the worker thread started in onResult. It sends Unity the name and duration in
	 * milliseconds, e.g. "audio_3_.amr[duration=2400]". Any exception is only printed, so Unity
	 * then gets no EndTalk.
	 */
	public void doFile(String amrPath)
	{
		try {
			SaveToAmr(amrPath);
			File fl = new File(amrPath);
			long time = getAmrDuration(fl);
			UnityPlayer.UnitySendMessage("LayerUIMain", "EndTalk", String.format("%s[duration=%d]",sendToUnityPath,time));
		}catch (IOException e)
		{
			e.printStackTrace();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.i(TAG, "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				Log.i(TAG, "InitListener"+ code);
			}
		}
	};

	/**
	 * Only notifies Unity with "1". The caller still goes on and tries to play the path.
	 */
	private void FileIsExists(String path)
	{
		File fl = new File(path);
		if (!fl.exists())
		{
			UnityPlayer.UnitySendMessage("LayerUIMain", "PlayVoiceError", "1");
		}
	}
	
	/**
	 * Frees any earlier player before creating a new one.
	 */
	private void initMediaplayer()
	{
		if(mMediaPlayer != null)
		{
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
	}
	
	public void playMusic(String path)
	{
		// voiceDir has no trailing separator, so the path must begin with one, e.g.
		// "/audio_1_.amr".
		String  localPath = voiceDir+path;
		Log.i(TAG,"playMusic"+localPath);
		FileIsExists(localPath);
		try
		{
			// reset returns the player to idle so that a new data source can be set on each call.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(localPath);
			mMediaPlayer.setVolume(1.0f, 1.0f);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			// prepare blocks until ready. An IOException skips the rest, so PlayVoice is sent only
			// after start has been reached.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);
			UnityPlayer.UnitySendMessage("LayerUIMain", "PlayVoice",localPath);
		}catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 获取语音时长
	 * @param file 语音文件
	 * @return 语音时长（毫秒）
	*/
	private long getAmrDuration(File file) {
		long duration = -1;
		// Indexed by a 4-bit value, so the 16 entries cover every possible index.
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();//文件的长度
			// Skips the 6-byte header that pcm2amr writes before the frames.
			int pos = 6;//设置初始位置
			int frameCount = 0;//初始帧数
			int packedPos = -1;
			byte[] datas = new byte[1];//初始数据值
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					// The read after the last frame fails and ends the loop: the -1 start value
					// becomes 0 and the frame time is added after the loop. If the file can't be
					// opened, -1 is returned.
					duration = 0;
					break;  
				}
        // Bits 3–6 of the frame header byte select the entry. The & 0x0F keeps the index in 0–15
        // even when the byte is negative. For example, 0x3C gives 7, then packedSize[7]=31, so pos
        // moves forward by 32.
        packedPos = (datas[0] >> 3) & 0x0F;                  
        pos += packedSize[packedPos] + 1;  
        frameCount++;  
			}
      // Each frame counts as 20 ms. For example, 150 frames add 3000 to the 0 set when the loop
      // ended, giving 3000.
      duration += frameCount * 20;//帧数*20
		} catch (IOException e) {  
        e.printStackTrace();  
    }finally{  
        if(randomAccessFile != null){  
            try {  
                randomAccessFile.close();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
    }
			return duration;
	}

	  
    /**  
     * PCM文件转AMR文件 
     */  
    public void SaveToAmr(String amrpath) throws IOException{  
    		Log.i(TAG,"SaveToAmr : "+amrpath);
        // The output format is AMR; the conversion reads the PCM recording from pcmpath, not from
        // the argument.
        pcm2amr(amrpath);   
    }
        //pcm格式转换为amr格式
	public void pcm2amr(String path) throws IOException{
		try {
			// Waits 300 ms before opening pcmpath, the file that setParam tells the recognizer to
			// save audio to.
			Thread.sleep (300);
		} catch (InterruptedException e) {
			e.printStackTrace ();
		}
		InputStream fis = new FileInputStream (pcmpath);//这里传递pcm音频文件
		// AmrInputStream encodes the raw PCM as it is read, so each read returns encoded frames.
		AmrInputStream ais = new AmrInputStream (fis);
		File amrFile = new File (path);//命名
		if (!amrFile.exists ()) {
			amrFile.createNewFile ();
		}
		// Opened with append false, so any earlier file with this name is overwritten.
		OutputStream fos = new FileOutputStream (amrFile, false);
		byte[] buffer = new byte[2048];
		int count ;
		// AMR文件头 "#!AMR\n"
		fos.write(0x23); // #
		fos.write(0x21);
		fos.write(0x41); // A
		fos.write(0x4D); // M
		fos.write(0x52); // R
		fos.write(0x0A);
		// Copies the encoded data in chunks of up to 2048 bytes until the end of the stream, right
		// after the 6-byte header.
		while ( (count=ais.read(buffer)) != -1) {
			fos.write (buffer,0,count);//将数据写入到文件头之后
		}
		fos.flush ();
		fos.close ();
		ais.close ();
		fis.close ();
	}

	private RecognizerListener recognizerListener=new RecognizerListener(){
		public String getRamdomName()
		{
			// Uses the counter shared with onCreate, so each final result gets a new name, e.g.
			// audio_2_.amr after audio_1_.amr.
			auto_increase_id += 1;
			return String.format("audio_%d_"+".amr",auto_increase_id);
		}
		@Override  
		public void onBeginOfSpeech() {
			Log.i(TAG,"onBeginOfSpeech_1");
			UnityPlayer.UnitySendMessage("LayerUIMain", "StartTalk", "");
			Log.i(TAG,"onBeginOfSpeech_2");
		}

		@Override  
		public void onEndOfSpeech() {
			Log.i(TAG,"onEndOfSpeech");
		}

		@Override  
		public void onResult(RecognizerResult result, boolean isLast) {  
  
			if (null != result) {  
				String text = parseIatResult(result.getResultString());//语音识别的结果，自己根据后台的json进行解析
				// Every partial result is sent as it arrives. Unity receives pieces, not one
				// joined text.
				UnityPlayer.UnitySendMessage("LayerUIMain", "VoiceMessage", text);
				if(isLast)
				{
					// Set before the thread starts, because doFile reads this field when it
					// reports to Unity.
					sendToUnityPath = getRamdomName();
					Log.e(TAG,"onResult isLast:"+isLast+";unityPath:"+sendToUnityPath);
					// Built with "/" so that it sits inside voiceDir, e.g.
					// /x/UnityVoice/audio_1_.amr.
					amrpath = voiceDir+"/"+sendToUnityPath;
					// 在子线程中转换并上报
					new Thread() {
						public void run() {
							doFile(amrpath);
						}
					}.start();
				}
			}
		}

		//解析语音识别的结果，自己根据后台的json进行解析
		public String parseIatResult(String json) {
			// Joins the "w" of the first candidate in each "ws" entry's "cw" array. For example,
			// entries with w "he" and "llo" give "hello". On a parse error it returns whatever was
			// joined so far, which may be empty.
			StringBuffer ret = new StringBuffer();
			try {
				JSONTokener tokener = new JSONTokener(json);
				JSONObject joResult = new JSONObject(tokener);
				JSONArray words = joResult.getJSONArray("ws");
				for (int i = 0; i < words.length(); i++) {
					// 听写结果
					JSONObject wsItem = words.getJSONObject(i);
					JSONArray items = wsItem.getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					ret.append(obj.getString("w"));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret.toString();
		}

		@Override  
		public void onError(SpeechError error) {
			Log.i(TAG,"onError_1"+error.getErrorCode());
			// The error code is sent to Unity as a decimal string.
			UnityPlayer.UnitySendMessage("LayerUIMain", "TalkError", error.getErrorCode()+"");
			Log.i(TAG,"onError_2"+error.getErrorCode());
		}

		@Override  
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {  
  
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Log.i(TAG,"Volume_1"+volume);
			// The volume is sent as a decimal string on every change.
			UnityPlayer.UnitySendMessage("LayerUIMain", "VoiceVolume", volume+"");
		}
	};

	/**
	 * 参数设置
	 */
	@SuppressLint("SdCardPath")
	public void setParam(){
		// Only "en_us" selects English with no accent. Any other value, including the default
		// "mandarin", is used as the accent for zh_cn.
		String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		}else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// The same 8000 Hz recording is what pcm2amr later reads back from pcmpath.
		mIat.setParameter("sample_rate", "8000"); // 设置录音采样率8000
		// 设置最大录音时长
		mIat.setParameter("speech_timeout", "40000");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1500"));
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));
		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", pcmpath);
	}

	private SpeechRecognizer mIat;// 语音识别对象
	private SharedPreferences mSharedPreferences;// 缓存对象
	private MediaPlayer mMediaPlayer;//音频播放对象
	
	@SuppressWarnings("unused")
	private static String TAG = "FNSDKVoice";

	public static final String PREFER_NAME = "com.iflytek.setting";
	
	final int EVENT_PLAY_OVER = 256;

	UnityPlayerActivity mActivity;
	Handler mHandler;

	String pcmpath = "";
	String voiceDir = "";
	String amrpath = "";
	String sendToUnityPath = "";
	/**
	 * onCreate overwrites this with 0 before any file name is made.
	 */
	int auto_increase_id = 1;
	int ret = 0;
}
