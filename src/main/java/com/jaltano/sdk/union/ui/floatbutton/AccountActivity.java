/*
 * Shows the current player's account page: a header with the account name and a list of up to
 * three actions (change password, bind phone, real-name verification), each row with a status
 * text. onCreate finds the views, starts an asynchronous account lookup and shows a progress
 * dialog. The lookup's callback fills static fields and calls initData, which builds the row list
 * and the adapter. State lives in static fields so other screens can change it through the static
 * setters, which then refresh the shared adapter. Tapping a row opens ResetPassActivity with a
 * "type" extra naming the action.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.floatwidget.ScreenUtils;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountActivity extends Activity{
	private ImageView iv_logo;
	private Button btn_back,btn_sa;
	private ScrollView scrollView;
	private TextView tv_user,tv_user_title;
	/**
	 * Static so the static setters can refresh it; it stays null until initData runs, so
	 * notifyData and the setters throw a NullPointerException if called before that.
	 */
	private static AccountItemAdapter adapter;
	/**
	 * Account data shared by all instances and by the static setters; onDestroy resets only isBind
	 * and isReal, so these values carry over to the next time the page opens.
	 */
	private static String user_name,normalPass,name,id_card,tel;
	private static Activity mActivity;
	private MyListView listView;
	private int[] image_item;
	private static boolean isBind = false,isReal = false,isOpen=false;
	
	private ProgressDialog dialog;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> user_list;
	/**
	 * These labels are also the keys the click handler and adapter compare against, and their
	 * order must match image_item; the last entry is the one dropped when real-name verification
	 * is off.
	 */
	private String[] name_item = { "修改密码", "绑定手机", "实名认证" };
	/**
	 * Always returns false.
	 */
	public static boolean getIsSwitchingAccounts(){return false;}
	
	public static void notifyData(){
		adapter.notifyDataSetChanged();	
	}
	public static void setBindPhoneData(String phone){
		// A value ending in "解绑手机" marks an unbind rather than a phone number, so the flag is
		// cleared and tel gets placeholder text instead of a number.
		if(phone.endsWith("解绑手机")){
			isBind = false;
			tel="未绑定";
			notifyData();
			return;
		}
		isBind = true;
		tel = phone;
		notifyData();
	}
	public static void setNewPass(String newPass){
		normalPass = newPass;
		notifyData();
	}
	public static void setRealNameData(String n,String id){
		isReal = true;
		name = n;
		id_card = id;
		notifyData();
	}
	public static void setUserName(String user_name){
		AccountActivity.user_name = user_name;
	}
	public void loadAccountInfo(){
		// Falls back to the static user_name, which setUserName may have set, when the user
		// manager has no name.
		String user = UserManager.getInstance().getUserInfo().getUserName();
		if(TextUtils.isEmpty(user)){
			user = user_name;
		}
		UserAction.getInstance().checkRealName(user, new ICallback() {
			@Override
			public void onFinished(int code, JSONObject data) {
				// Code 38 takes the parsing path; any other code only shows a toast with the
				// response's "msg", and the list is never built.
				if(code == 38){
					try{
						user_name = data.getString("user_name");
						name = data.getString("name");
						id_card = data.getString("id");
						tel = data.getString("tel");
						isOpen = data.getBoolean("isOpen");
						// The response can carry the literal string "null"; it counts as missing,
						// so for example name "null" leaves isReal unchanged.
						if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id_card) && !name.equals("null") && !id_card.equals("null")){
							isReal = true;
						}
						if(!TextUtils.isEmpty(tel) && !tel.equals("null")){
							isBind = true;
						}
					}catch(Exception e){}
				    // A parse failure is swallowed, leaving the fields read so far set, and
				    // initData still runs.
				    initData();
					
				}else{
					String msg;
					try{
						msg = data.optString("msg","");
					}catch(Exception e){msg = "";}
					Toast.makeText(mActivity, "加载失败 "+msg, Toast.LENGTH_SHORT).show();
				}
				// Closes the progress dialog that onCreate shows, on both outcomes; the callback
				// relies on that field being assigned by the time it fires.
				dialog.dismiss();

			}
		});
	}
	public void initData(){
		 image_item = new int[]{ 
					UIManager.getDrawable(mActivity,"bn_btn_reset_pass"),
					UIManager.getDrawable(mActivity,"bn_btn_bind_phone"), 
					UIManager.getDrawable(mActivity,"bn_btn_real_name")};	 
			if(TextUtils.isEmpty(user_name)){
				user_name = UserManager.getInstance().getUserInfo().getUserName();
			}
			 tv_user.setText("账号："+user_name);		 
			 // Looks up the locally stored password for the current user and takes the first
			 // matching row; no rows or a missing value give an empty string, which hides the
			 // password text in the adapter.
			 user_list = new PersonService(mActivity).checkUserInfo("user", "name",UserManager.getInstance().getUserInfo().getUserName());
			 if(user_list.size()>0){
				 try{
						normalPass = user_list.get(0).get("normalPass").toString();
					}catch (Exception e) {
						normalPass = "";
					}
			 }
			 else{
				normalPass = "";
			 }
			 // Appends one row per label, pairing name_item[i] with image_item[i]; both arrays
			 // hold three entries.
			 for(int i = 0 ;i<name_item.length;i++){
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("name", name_item[i]);
				 map.put("image", image_item[i]);
				 list.add(map);
			  }
			 if(SDKManager.getShowBnInfo()){
				 tv_user_title.setText("冰鸟玩家");
			 }else{
				 tv_user_title.setText("玩家信息");
			 }
			 // Only the trailing entry is removed, so each remaining list position still equals
			 // its index in name_item.
			 if(!isOpen){
				 //没有开启实名，少一个
				 list.remove(name_item.length-1);
			 }
			 adapter = new AccountItemAdapter(AccountActivity.this, list);
			 listView.setFocusable(false);
			 listView.setAdapter(adapter);
			 // The scroll view was hidden in initView, so the page content appears only after a
			 // successful load.
			 scrollView.setVisibility(View.VISIBLE);
	}
	
	public void initOnClick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent(mActivity, ResetPassActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes name_item directly, which is correct because the list keeps
				// name_item's order and at most loses its last entry.
				if(name_item[position].equals("修改密码")){
					bundle.putString("type","修改密码");
					if(!TextUtils.isEmpty(normalPass))bundle.putString("pass",normalPass);
				}else if(name_item[position].equals("绑定手机")){
					// If a phone is already bound, a dialog shows the masked number and offers to
					// unbind instead of opening the bind screen.
					if(isBind){
						showDialog("当前账号已绑定手机", "手机号: "+Validator.ellipsesTel(tel));
						return;
					}
					bundle.putString("type","绑定手机");
				}else if(name_item[position].equals("实名认证")){
					// When already verified, the existing name and ID are passed along for the
					// next screen to display.
					if(isReal){
						bundle.putString("name",name);
						bundle.putString("id_card",id_card);
					}
					bundle.putString("type","实名认证");
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				finish();		
			}	
		});
	}
	public void initView(){
		listView = (MyListView) findViewById(UIManager.getID(mActivity,"bn_float_btn_account_listView"));
		tv_user_title = (TextView) findViewById(UIManager.getID(mActivity,"bn_float_btn_account_user_title"));
		tv_user = (TextView) findViewById(UIManager.getID(mActivity,"bn_float_btn_account_user_name"));
		iv_logo = (ImageView) findViewById(UIManager.getID(mActivity,"bn_float_btn_account_user_image"));
		btn_back = (Button) findViewById(UIManager.getID(mActivity,"bn_float_btn_account_back"));
		scrollView = (ScrollView) findViewById(UIManager.getID(mActivity, "ibn_scrollView1"));
		scrollView.setVisibility(View.GONE);
		loadAccountInfo();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getLayout(this, "bn_activity_account"));
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		mActivity = this;
		initView();
		initOnClick();
		// Shown after initView has already started the request; it is indeterminate and not
		// cancelable, so only the lookup callback closes it.
		dialog = ProgressDialog.show(this, null, "努力加载中，请稍候……", true, false);
	}
	public class AccountItemAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private Activity mActivity;
		public AccountItemAdapter(Activity mActivity, List<Map<String, Object>> list) {
			this.mActivity = mActivity;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views in a ViewHolder only for new rows; recycled rows
			// reuse the tag.
			if (convertView == null) {	
				convertView = LayoutInflater.from(mActivity).inflate(UIManager.getLayout(mActivity, "bn_lv_account_item"), parent, false);	
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_name"));
				holder.bindPhone = (TextView) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_bindPhone"));
				holder.icon = (ImageView) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_icon"));
				holder.image = (ImageView) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_image"));
				holder.layout = (RelativeLayout) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_layout"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first row gets the top background and the last row the bottom one. With a single
			// row, position 0 matches first, so it gets the top style; with two rows, they get top
			// and bottom.
			if (position == 0) {
				holder.layout
						.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_account_button_top"));;
			}			
			else if (position == list.size() - 1) {
				holder.layout
						.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_account_button_bottm"));
			} else {
				holder.layout
						.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_list_item_click"));
			}
			// The status text depends on the row label and the static flags, so notifyData after a
			// setter call updates it.
			if(list.get(position).get("name").toString().equals("绑定手机")){
				holder.bindPhone.setVisibility(View.VISIBLE);
				holder.bindPhone.setText(isBind ? "已绑定" : "未绑定");
			}else if(list.get(position).get("name").toString().equals("修改密码")){
				holder.bindPhone.setVisibility(View.VISIBLE);
				holder.bindPhone.setText(!TextUtils.isEmpty(normalPass) ? "当前密码："+normalPass : "");
			}else if(list.get(position).get("name").toString().equals("实名认证")){
				holder.bindPhone.setVisibility(View.VISIBLE);
				holder.bindPhone.setText(isReal ? "已认证" : "未认证");
			}else{
				holder.bindPhone.setVisibility(View.GONE);
			}
			holder.name.setText(list.get(position).get("name").toString());
			// The drawable id was stored as an Integer in the map and is parsed back from its
			// string form.
			holder.icon.setImageResource(Integer.valueOf(list.get(position).get("image").toString()));
			// Turns the back icon 180 degrees so it points right, as a row arrow.
			Drawable drawableRight = ScreenUtils.getRotationImage(mActivity,
					UIManager.getDrawable(
							mActivity, "bn_back_icon"), null, 180);
			holder.image.setImageDrawable(drawableRight);
			return convertView;
		}
		
		private class ViewHolder {
			public TextView name,bindPhone;
			public ImageView icon,image;
			public RelativeLayout layout;
		}
	}
	@Override
	protected void onDestroy() {
		// Clears the flags so the next instance counts as unbound and unverified until its own
		// lookup returns.
		isBind=false;
		isReal=false;
		super.onDestroy();
	}

	public void showDialog(String title,String msg){
        new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT)
           .setTitle(title)
           .setMessage(msg)
           .setPositiveButton("解绑手机号", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   // Unbinding reuses ResetPassActivity with the "解绑手机" type, passing the current
            	   // user name and bound number.
            	   Intent intent = new Intent(mActivity, ResetPassActivity.class);
   					Bundle bundle = new Bundle();
   					bundle.putString("type","解绑手机");
   					bundle.putString("user_name",user_name);
   					bundle.putString("tel",tel);
   					intent.putExtras(bundle);
   					startActivity(intent);
               }
           })
           .setNegativeButton("返回", new DialogInterface.OnClickListener() {
        	   public void onClick(DialogInterface dialog, int which) {
        		   dialog.dismiss(); 
        	   }
        	   
            })
            .show();
    }
}
