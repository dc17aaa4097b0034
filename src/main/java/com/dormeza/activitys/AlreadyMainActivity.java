/*
 * Hosts the signed-in home screen: four bottom tabs switch among a Rong conversation list and
 * three app fragments, all stacked in one container and toggled by hide and show. On create it
 * reads the stored session; without one it opens LoginActivity and stops. With a session it adds
 * all four fragments in one transaction and selects the first tab. It then fires two Volley
 * requests keyed by the session: one stores the profile in the local person database and
 * preferences, the other fetches a chat token and connects RongIM with it. A server code of 408 in
 * either reply calls Tools.exitApp.
 */
package com.dormeza.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.beans.Constant;
import com.dormeza.beans.PersonBean;
import com.dormeza.db.PersonDBManager;
import com.dormeza.fragment.AddressFrag;
import com.dormeza.fragment.MeFrag;
import com.dormeza.fragment.StellFrag;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.ConversationListAdapterEx;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后的主页面：会话、通讯录、钢圈、我
 */
public class AlreadyMainActivity extends FragmentActivity implements View.OnClickListener {
	//底部四个按钮
	private LinearLayout ll_msg, ll_address, ll_stell, ll_me;
	private ImageView img_msg, img_address, img_stell, img_me;
	private TextView tv_msg, tv_address, tv_stell, tv_me;
	private TextView tv_title;
	private ImageView img_right;
	/**
	 * The tab fragments are created once in onCreate and never replaced; selectNavItem only hides
	 * and shows them, so each keeps its state across tab switches.
	 */
	private ConversationListFragment frag_msg;
	private AddressFrag frag_address;
	private StellFrag frag_stell;
	private MeFrag frag_me;
	/**
	 * Shared Volley queue for the profile and token requests; it is created only after the session
	 * check passes.
	 */
	private RequestQueue queue;
	/**
	 * Session string read from SPUtils and appended to the PERSON and GETTOKEN URLs; null means
	 * the user is not logged in.
	 */
	private String session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered so that ExitApplication.exit finishes this screen along with the others it
		// holds.
		ExitApplication.getInstance().addActivity(this);
		session = new SPUtils(this).takePlumSession();
		// 没有登录就去登录页面
		if (session == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			// The return skips setContentView, so no view field or fragment is set up on this
			// path.
			return;
		}
		setContentView(R.layout.activity_already_main);
		queue = Volley.newRequestQueue(this);
		initView();
		// All four are added now so AddressFrag requests the service contact (KEFU) at once.
		frag_msg = new ConversationListFragment();
		frag_msg.setAdapter(new ConversationListAdapterEx(this));
		frag_address = new AddressFrag();
		frag_stell = new StellFrag();
		frag_me = new MeFrag();
		// All four share the id_content container and overlap until selectNavItem hides three of
		// them.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.id_content, frag_msg, "msg")
				.add(R.id.id_content, frag_address, "address")
				.add(R.id.id_content, frag_stell, "stell")
				.add(R.id.id_content, frag_me, "me").commit();
		// Must run after the add transaction above, because it hides and shows those same fragment
		// instances; index 0 shows the conversation list.
		selectNavItem(0);
		// The two requests run independently on the queue; neither waits for the other's result.
		requestPerson();
		requestToken();
	}

	private void initView() {
		ll_msg = (LinearLayout) findViewById(R.id.tab_msg);
		ll_address = (LinearLayout) findViewById(R.id.tab_address);
		ll_stell = (LinearLayout) findViewById(R.id.tab_stellcircle);
		ll_me = (LinearLayout) findViewById(R.id.tab_me);
		img_msg = (ImageView) findViewById(R.id.tab_img_msg);
		img_address = (ImageView) findViewById(R.id.tab_img_address);
		img_stell = (ImageView) findViewById(R.id.tab_img_stell);
		img_me = (ImageView) findViewById(R.id.tab_img_me);
		tv_msg = (TextView) findViewById(R.id.tab_text_msg);
		tv_address = (TextView) findViewById(R.id.tab_text_address);
		tv_stell = (TextView) findViewById(R.id.tab_text_stell);
		tv_me = (TextView) findViewById(R.id.tab_text_me);
		tv_title = (TextView) findViewById(R.id.top_title);
		img_right = (ImageView) findViewById(R.id.img_right);
		ll_msg.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_stell.setOnClickListener(this);
		ll_me.setOnClickListener(this);
		img_right.setOnClickListener(this);
	}

	/**
	 *重置图片和文字颜色
	 */
	private void resetImg() {
		img_msg.setImageResource(R.drawable.tab_icon_xiaoxi2x);
		img_address.setImageResource(R.drawable.tab_icon_yonghu2x);
		img_stell.setImageResource(R.drawable.tab_icon_pengyouquan2x);
		img_me.setImageResource(R.drawable.tab_icon_wo2x);
		int gray = getResources().getColor(R.color.nav_text_gray);
		tv_msg.setTextColor(gray);
		tv_address.setTextColor(gray);
		tv_stell.setTextColor(gray);
		tv_me.setTextColor(gray);
	}

	/**
	 * 0 会话, 1 通讯录, 2 钢圈, 3 我
	 */
	public void selectNavItem(int index) {
		// Every tab is reset to its unpressed icon and gray text and all four fragments are
		// hidden, so the case below highlights exactly one tab and shows one fragment.
		resetImg();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(frag_msg).hide(frag_address).hide(frag_stell).hide(frag_me);
		int press = getResources().getColor(R.color.nav_text_press);
		// An index outside 0 to 3 matches no case: all fragments stay hidden, every tab stays gray
		// and the title is left unchanged.
		switch (index) {
		case 0:
			tv_title.setText(R.string.index_msg);
			transaction.show(frag_msg);
			img_msg.setImageResource(R.drawable.tab_icon_xiaoxi_pressed2x);
			tv_msg.setTextColor(press);
			break;
		case 1:
			tv_title.setText(R.string.index_address);
			transaction.show(frag_address);
			img_address.setImageResource(R.drawable.tab_icon_yonghu_preseed2x);
			tv_address.setTextColor(press);
			break;
		case 2:
			tv_title.setText(R.string.index_steelcricle);
			transaction.show(frag_stell);
			img_stell.setImageResource(R.drawable.tab_icon_pengyouquan_pressed2x);
			tv_stell.setTextColor(press);
			break;
		case 3:
			tv_title.setText(R.string.index_me);
			transaction.show(frag_me);
			img_me.setImageResource(R.drawable.tab_icon_wo_pressed2x);
			tv_me.setTextColor(press);
			break;
		}
		// commit is asynchronous; the hide and show take effect when the fragment manager runs the
		// transaction.
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// The four tab layouts map to indexes 0 to 3 of selectNavItem; img_right opens the menu
		// dialog.
		switch (v.getId()) {
		case R.id.tab_msg:
			selectNavItem(0);
			break;
		case R.id.tab_address:
			selectNavItem(1);
			break;
		case R.id.tab_stellcircle:
			selectNavItem(2);
			break;
		case R.id.tab_me:
			selectNavItem(3);
			break;
		case R.id.img_right:
			showMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * 右上角菜单：搜索、新的朋友、群发消息
	 */
	private void showMenu() {
		// Item order matters: the dialog's which index 0, 1 and 2 is mapped to SouSuoActivity,
		// NewPhoneNumber and MulSendMsg below.
		String[] items = { getString(R.string.sousuo_hint), getString(R.string.new_friends),
				getString(R.string.send_mul_msg) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any index other than 0 or 1 opens MulSendMsg.
				Class<?> target = which == 0 ? SouSuoActivity.class
						: which == 1 ? NewPhoneNumber.class : MulSendMsg.class;
				startActivity(new Intent(AlreadyMainActivity.this, target));
			}
		}).show();
	}

	/**
	 * 获取个人信息保存到本地数据库
	 */
	private void requestPerson() {
		// The URL is Constant.PERSON with the session appended directly.
		StringRequest request = new StringRequest(Request.Method.GET, Constant.PERSON + session,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject obj = new JSONObject(s);
							// ec is the server status: 200 stores the profile, 408 ends the app
							// through Tools.exitApp, and any other value shows the em message.
							int ec = obj.getInt("ec");
							if (ec == 200) {
								// Only the data object is handed to Gson to build the PersonBean.
								PersonBean bean = new Gson().fromJson(obj.getJSONObject("data").toString(),
										PersonBean.class);
								new PersonDBManager(AlreadyMainActivity.this).addPerson(bean);
								SPUtils sp = new SPUtils(AlreadyMainActivity.this);
								// Sex is stored as a boolean that is true only when the bean's sex
								// is 1.
								sp.saveSex(bean.getSex() == 1);
								sp.saveUserAvatar(bean.getAvatar());
							} else if (ec == 408) {
								Tools.exitApp(AlreadyMainActivity.this);
							} else {
								Toast.makeText(AlreadyMainActivity.this, obj.getString("em"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed body or a missing ec or data key ends here with only a
							// stack trace and no toast.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Any Volley failure, such as no connection or a server error status,
						// shows the generic network message.
						Toast.makeText(AlreadyMainActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
					}
				});
		queue.add(request);
	}

	/**
	 * 获取聊天token并连接
	 */
	private void requestToken() {
		// The URL is Constant.GETTOKEN with the session appended directly.
		StringRequest request = new StringRequest(Request.Method.GET, Constant.GETTOKEN + session,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject obj = new JSONObject(s);
							int ec = obj.getInt("ec");
							// On 200 the token is saved to preferences before connecting, so it is
							// stored even if the Rong connection later fails.
							if (ec == 200) {
								String token = obj.getJSONObject("data").getString("token");
								new SPUtils(AlreadyMainActivity.this).saveToken(token);
								connectRong(token);
							} else if (ec == 408) {
								Tools.exitApp(AlreadyMainActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(AlreadyMainActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
					}
				});
		queue.add(request);
	}

	/**
	 * Each of the three connection outcomes is only printed to standard output; none of them
	 * changes the UI.
	 */
	private void connectRong(String token) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				System.out.println("---------------rong connect:" + userId);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				System.out.println("---------------rong connect error:" + errorCode);
			}

			@Override
			public void onTokenIncorrect() {
				System.out.println("---------------rong token incorrect");
			}
		});
	}
}
