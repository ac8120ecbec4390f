/*
 * Backs a saved-account dropdown, turning each map in a list into a row with name, info and time
 * text plus a delete button. The list lives in a static field, so updateData swaps it for every
 * adapter instance. The row count is fixed once, in the constructor, from a preferences file.
 * Clicking a row's delete button removes that account through UserManager and then calls
 * UserLoginFragment to close its popup, fill its edit text with the name and refresh its list, in
 * that order.
 */
package com.jaltano.sdk.union.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.UserLoginFragment;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.List;
import java.util.Map;

public class UserInfoItemAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Static and shared by all instances; getView indexes it by position, so it must hold at least
	 * getCount() entries.
	 */
	private static List<Map<String, Object>> user_list;
	/**
	 * Set only in the constructor; updateData replaces the list but leaves this count unchanged.
	 */
	private int size;

	@SuppressLint("WrongConstant")
	public UserInfoItemAdapter(Activity activity,
			List<Map<String, Object>> list) {
		user_list = list;
		this.mActivity = activity;
		// Only whether this preferences file holds any entry at all is used; its keys and values
		// are never read.
		SharedPreferences preferences = activity.getSharedPreferences(
				"isMoveYhInfo", Context.MODE_APPEND);
		Map<String, ?> movedInfo = preferences.getAll();
		// Worked cases: with 40 accounts, a non-empty file gives 30 rows and an empty file gives
		// 3; with 2 accounts, either branch gives 2.
		if (movedInfo.size() > 0) {
			if(list.size() >= 30) {
				this.size = 30;
			}
			else {
				this.size = list.size();
			}
		} else {
			if (list.size() > 3) {
				this.size = 3;
			} else {
				this.size = list.size();
			}
		}
	}

	public static void updateData(List<Map<String, Object>> userList) {
		user_list = userList;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the account map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		// Inflates and caches the child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					UIManager.getLayout(mActivity, "bn_lv_login_unfold"), parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.name = (TextView) convertView.findViewById(UIManager
					.getID(mActivity, "bn_login_unfold_user_name"));
			mViewHolder.info = (TextView) convertView.findViewById(UIManager
					.getID(mActivity, "bn_login_game_info"));
			mViewHolder.time = (TextView) convertView.findViewById(UIManager
					.getID(mActivity, "bn_login_unfold_time"));
			mViewHolder.delete = (Button) convertView.findViewById(UIManager
					.getID(mActivity, "bn_login_unfold_clear"));
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold non-null "name", "time_2" and "info" values, because toString is
		// called on them directly.
		mViewHolder.name
				.setText(user_list.get(position).get("name").toString());
		mViewHolder.time.setText(user_list.get(position).get("time_2")
				.toString());
		String info = user_list.get(position).get("info").toString();
		if (!TextUtils.isEmpty(info)) {
			// 信息格式: 原账号 | 角色名 [| 其他]
			String[] ss = info.split("\\ \\|\\ ");
			// For example, "abc | Hero" gives two parts and the text "( 原账号 : abc | Hero )", while
			// "abc | Hero | S1" gives three parts and moves "Hero | S1" into the time field.
			if (ss.length == 1) {
				mViewHolder.info.setText(String.format("( 原账号 : %1$s | 暂无角色名 )", ss[0]));
			} else if (ss.length == 2) {
				mViewHolder.info.setText(String.format("( 原账号 : %1$s | %2$s )", ss[0], ss[1]));
			} else if (ss.length == 3) {
				mViewHolder.info.setText(String.format("( 原账号 : %1$s )", ss[0]));
				mViewHolder.time.setText(String.format("( %1$s | %2$s )", ss[1], ss[2]));
				mViewHolder.time.setTextSize(10);
			} else {
				// Four or more parts fall back to showing the whole info string after the label.
				mViewHolder.info.setText(String.format("( 原账号 : %1$s )", info));
			}
			mViewHolder.info.setTextSize(10);
		} else {
			// Size 0 hides the info text while keeping its view. Time goes back to 12 dip because
			// a recycled row may still carry the size 10 set by a three-part row.
			mViewHolder.info.setTextSize(0);
			mViewHolder.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		// The listener is set again on every bind, so a recycled row acts on its current position.
		mViewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is read from the static list at click time, so a list swapped in by
				// updateData since the bind is the one indexed.
				UserManager.getInstance().deleteUserInfo(mActivity,
						user_list.get(position).get("name").toString());
				UserLoginFragment.closePopupWindow();
				UserLoginFragment.updateEditText(user_list.get(position).get("name").toString());
				UserLoginFragment.updateListView();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public TextView info;
		public TextView time;
		private Button delete;
	}

}
