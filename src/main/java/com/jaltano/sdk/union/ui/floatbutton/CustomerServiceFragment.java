/*
 * Shows a three-row contact list with an action button on each row, inside a fragment whose view
 * is built once and kept in the view field. On the first onCreateView it finds the list and the
 * version label. It then fills the rows either from fixed defaults or, when the SDK type is 3,
 * from the JSON reply to a signed gameId request. initData builds the row maps from the parallel
 * arrays name_item, number_item, image_item and btn_item, and initOnClick wires the long-press
 * copy; both need listView, which initView sets. The inner adapter reads the same arrays and reply
 * fields when a row button is pressed, so rows and array indexes must stay aligned.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CustomerServiceFragment extends Fragment {
    private Activity mActivity;
    private View view;
    /**
     * Row maps with the keys name, number, image and btn, built by initData. The adapter stores
     * this same list reference rather than its own list.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Row labels; indexes 0 to 2 line up with number_item, image_item and btn_item, and initData
     * overwrites index 1 when the SDK type is 3.
     */
    private String[] name_item = {"客服QQ", "客服热线", "微信公众号"};
    /**
     * Values shown and acted on for each row; set in the constructor and overwritten in initData
     * depending on the SDK type and getShowBnInfo.
     */
    private String[] number_item;
    /**
     * Drawable ids resolved through UIManager in initData, so this is null until initData runs.
     */
    private int[] image_item;
    private String[] btn_item = {"QQ交谈", "拨打电话", "复制号码"};
    private String version = "SDK 版本：";
    private TextView tv_version;
    private String qq_num;
    private String qq_group;
    private String qq_type;
    /**
     * Filled from and_open_link in the reply; the row 1 button opens it, with the part after ?url=
     * encoded first.
     */
    private String qq_open_link; //安卓打开QQ链接
    private String wx_name;
    private String wx_num;
    private ListView listView;
    /**
     * Static, so the adapter most recently created by any instance of this fragment class is the
     * one held here.
     */
    private static CSItemAdapter adapter;

    public CustomerServiceFragment() {
        // Defaults for paths other than SDK type 3; the array belongs to this instance, so
        // initData can overwrite entries in place.
        number_item = new String[]{"800000001", "020-12345678", "示例手游 ( example_sy )"};
    }

    /**
     * Requests contact details for the current game; onCreateView calls it only for SDK type 3.
     * Both YH_GAME_ID and YH_PAY_SIGN must be present in the channel config, otherwise a toast is
     * shown and the list stays empty because initData is never reached.
     */
    public void getCSInfo() {
        String game_id = SDKManager.getInstance().getChannelXml(mActivity, "YH_GAME_ID");
        String pay_sign = SDKManager.getInstance().getChannelXml(mActivity, "YH_PAY_SIGN");
        if (TextUtils.isEmpty(game_id) || TextUtils.isEmpty(pay_sign)) {
            MyCommon.showText(mActivity, "加载失败, 参数缺失");
            return;
        }
        // When the signature is computed the map holds only gameId; sign is added afterwards, so
        // the signature does not cover itself.
        Map map = new HashMap();
        map.put("gameId", game_id);
        String sign = MyCommon.getSign(map, pay_sign);
        map.put("sign", sign);
        // The handler runs asynchronously; until onSuccess completes, listView has no adapter and
        // no long-press handler.
        AsyncHttpClientInstance.post("https://oauth.service.example/app/qqinfo", new RequestParams(map), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Nothing is filled in on failure, so the list stays empty.
                MyCommon.showText(mActivity, "加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Each field falls back to an empty string when it is missing. If content
                    // itself is absent, optJSONObject returns null, and the NullPointerException
                    // that follows is caught below and reported as a load failure.
                    JSONObject json = new JSONObject(responseString);
                    json.optInt("ret", 1);
                    qq_num = json.optJSONObject("content").optString("qq", "");
                    qq_group = json.optJSONObject("content").optString("qq_group", "");
                    wx_name = json.optJSONObject("content").optString("wx_name", "");
                    wx_num = json.optJSONObject("content").optString("wx_no", "");
                    qq_type = json.optJSONObject("content").optString("qq_type", "");
                    qq_open_link = json.optJSONObject("content").optString("and_open_link", "");
                    // Data and handlers are set only after all six fields are stored, because
                    // initData copies qq_num, qq_group, wx_name and wx_num into number_item.
                    initData();
                    initOnClick();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyCommon.showText(mActivity, "加载失败");
                }
            }
        });
    }

    /**
     * Builds the row list and attaches a new adapter. Defaults are first replaced for the
     * getShowBnInfo-false case, then for SDK type 3, and only then copied into maps, so later
     * steps win. Example: with SDK type 3, row 1 becomes the group row with the group number and
     * the join label, and row 2 shows wx_name ( wx_num ).
     */
    public void initData() {
        image_item = new int[]{UIManager.getDrawable(mActivity, "bn_float_btn_cs_qq"), UIManager.getDrawable(mActivity, "bn_float_btn_cs_phone"), UIManager.getDrawable(mActivity, "bn_pay_type_weixin_icon")};
        // When getShowBnInfo is false, row 0's number and qq_type come from getQQCustomerService
        // if it returns an array (element 0 is the type, element 1 the number). Otherwise they
        // come from the fixed fallback with type 1.
        if (!SDKManager.getShowBnInfo()) {
            qq_type = "1";
            number_item[0] = "100000001";
            String[] customer = SDKManager.getInstance().getQQCustomerService();
            if (customer != null) {
                qq_type = customer[0];
                number_item[0] = customer[1];
            }
        }

        // Runs after the block above, so qq_num replaces any row 0 number set there, but qq_type
        // keeps whatever value was last assigned, including one set by that block over the server
        // value.
        if (SDKManager.getMySdkType() == 3) {
            number_item[0] = qq_num;
            image_item[1] = UIManager.getDrawable(mActivity, "bn_float_btn_cs_qq");
            name_item[1] = "游戏QQ群";
            btn_item[1] = "加入QQ群";
            number_item[1] = qq_group;
            number_item[2] = wx_name + " ( " + wx_num + " )";
        }
        // Each map stores the drawable id as an Integer; the adapter turns it back into an int
        // through its string form.
        for (int i = 0; i < name_item.length; i++) {
            Map map = new HashMap();
            map.put("name", name_item[i]);
            map.put("number", number_item[i]);
            map.put("image", image_item[i]);
            map.put("btn", btn_item[i]);
            list.add(map);
        }
        // Index 2 (length minus 1) is removed before index 1 (length minus 2), so the second
        // removal still points at the right row. With three names this leaves only row 0, which
        // keeps its array position.
        if (!SDKManager.getShowBnInfo()) {
            list.remove(name_item.length - 1);
            list.remove(name_item.length - 2);
        }
        // A new adapter is created on each call, and it shares this fragment's list.
        adapter = new CSItemAdapter(mActivity, list);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
    }

    /**
     * Row actions come from each row's own button, set in getView; here a long press copies the
     * row's number to the clipboard.
     */
    public void initOnClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });
        // The position indexes number_item directly; that holds because rows keep array order and
        // only trailing rows are removed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                ClipboardManager cmb1;
                cmb1 = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cmb1.setText(number_item[position]);
                Toast.makeText(mActivity, "已复制 " + name_item[position], Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    /**
     * Requires view to be inflated already. It fills the version label straight away, whether or
     * not the contact data later loads.
     */
    public void initView() {
        listView = (ListView) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_listview"));
        tv_version = (TextView) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_tv_version"));
        tv_version.setText(version + SDKManager.getInstance().getMySDKVersion());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once; every later step, including the async response handler and the adapter,
        // uses this reference.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and filled only once per fragment instance. Later calls return the
        // same view, so the data is not loaded again and rows are not appended twice.
        if (view == null) {
            // Inflated with a null parent, so layout params from the container are not applied to
            // the root.
            view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_customer_service"), null);
            initView();
            // For SDK type 3 the list is filled later by the network reply; otherwise it is filled
            // at once from the defaults.
            if (SDKManager.getMySdkType() == 3) {
                getCSInfo();
            } else {
                initData();
                initOnClick();
            }

        }
        return view;
    }

    /**
     * Binds each row map to a recycled item view and gives its button an action chosen by
     * position. The actions read the outer fragment's number_item, qq_type, qq_open_link and
     * wx_num, so the adapter works on that fragment's current state.
     */
    public class CSItemAdapter extends BaseAdapter {
        private Activity mActivity;
        private List<Map<String, Object>> list;

        public CSItemAdapter(Activity activity, List<Map<String, Object>> ls) {
            mActivity = activity;
            list = ls;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder mHolder;
            // Child views are looked up once per inflated row and cached in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(UIManager.getLayout(mActivity, "bn_lv_customer_service_item"), viewGroup, false);
                mHolder = new ViewHolder();
                mHolder.name = (TextView) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_name"));
                mHolder.number = (TextView) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_number"));
                mHolder.time = (TextView) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_time"));
                mHolder.icon = (ImageView) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_icon"));
                mHolder.btn = (Button) convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_btn"));
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.name.setText(list.get(position).get("name").toString());
            mHolder.number.setText(list.get(position).get("number").toString());
            mHolder.btn.setText(list.get(position).get("btn").toString());
            mHolder.icon.setImageResource(Integer.valueOf(list.get(position).get("image").toString()));
            // Rows 0 and 1 show a hint line and other rows hide it. Both cases set visibility
            // explicitly because convertView may be reused from another position.
            if (position == 0) {
                mHolder.time.setVisibility(View.VISIBLE);
                mHolder.time.setText("(优先推荐:请谨记QQ,提防受骗)");
                mHolder.time.setTextColor(Color.RED);
            } else if (position == 1) {
                mHolder.time.setVisibility(View.VISIBLE);
                mHolder.time.setText("(10:00 - 21:00 周一～周五)");
                // SDK type 3 clears the hours text, since initData has turned row 1 into the group
                // row.
                if (SDKManager.getMySdkType() == 3) {
                    mHolder.time.setText("");
                }
                mHolder.time.setTextColor(Color.GRAY);
            } else {
                mHolder.time.setVisibility(View.GONE);
            }
            // A new listener is attached on each bind. The captured final position selects the
            // action and also indexes number_item, so it must match the array index.
            mHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (position) {
                        // Builds a chat URI for row 0's number: type 1 uses the wpa form and any
                        // other type the crm form. When getShowBnInfo is true and the SDK type is
                        // not 3, the crm form is always used, so qq_type is not read on the one
                        // path where it is never assigned.
                        case 0:
                            try {
                                String url = "";
                                if (SDKManager.getMySdkType() == 3) {
                                    if (qq_type.equals("1"))
                                        url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number_item[position];
                                    else
                                        url = "mqqwpa://im/chat?chat_type=crm&uin=" + number_item[position] + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                                } else if (!SDKManager.getShowBnInfo()) {
                                    if (qq_type.equals("1"))
                                        url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number_item[position];
                                    else
                                        url = "mqqwpa://im/chat?chat_type=crm&uin=" + number_item[position] + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                                } else {
                                    url = "mqqwpa://im/chat?chat_type=crm&uin=" + number_item[position] + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                                }
                                // 打开QQ聊天框
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, "请确认已安装QQ 或 升级到最新版本的QQ", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            // With SDK type 3, row 1 opens qq_open_link instead of dialing.
                            if (SDKManager.getMySdkType() == 3) {
                                try {
                                    String url;
                                    // Only the text after the first ?url= is URL-encoded, so a
                                    // nested link survives as one query value. Example:
                                    // a?url=b?c=1 becomes a?url=b%3Fc%3D1. If ?url= is absent or
                                    // at index 0, the link is opened unchanged.
                                    int index = qq_open_link.indexOf("?" + "url" + "=");
                                    if (index > 0) {
                                        // 对 url 参数部分编码后再打开
                                        String prefix = qq_open_link.substring(0, index + "?url=".length());
                                        String suffix = qq_open_link.substring(qq_open_link.indexOf("?url=") + "?url=".length(), qq_open_link.length());
                                        url = prefix + URLEncoder.encode(suffix);
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                                    } else {
                                        url = qq_open_link;
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(mActivity, "请确认已安装QQ 或 升级到最新版本的QQ", Toast.LENGTH_SHORT).show();
                                }
                                // Returns so the dial step below is skipped.
                                return;
                            }
                            // ACTION_DIAL opens the dialer with the number filled in; it does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number_item[position]));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        case 2:
                            ClipboardManager cmb;
                            cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            if (SDKManager.getMySdkType() == 3) {
                                cmb.setText(wx_num);
                            } else {
                                cmb.setText("example_sy");
                            }


                            // The text is copied whether or not the launch check passes; only the
                            // toast and the launch differ.
                            if (isWeixinAvilible(mActivity)) {
                                Toast.makeText(mActivity, "复制成功 , 自动打开微信", Toast.LENGTH_SHORT).show();
                                Intent millIntent = new Intent();
                                // Starts the launcher activity of com.tencent.mm directly by
                                // component name, in a new task.
                                ComponentName cmpName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                millIntent.setAction(Intent.ACTION_MAIN);
                                millIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                millIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                millIntent.setComponent(cmpName);
                                startActivity(millIntent);
                            } else {
                                Toast.makeText(mActivity, "复制成功 , 打开微信失败 , 请确认是否已安装微信", Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }

                }
            });

            return convertView;
        }

        /**
         * 判断微信是否安装
         */
        public boolean isWeixinAvilible(Context context) {
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Holds the five child views of one row so getView looks them up only once per inflated
         * view.
         */
        private class ViewHolder {
            public TextView name;
            public TextView number;
            public TextView time;
            public ImageView icon;
            public Button btn;
        }
    }
}
