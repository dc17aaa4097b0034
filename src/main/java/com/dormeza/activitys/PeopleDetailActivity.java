/*
 * Shows one person's profile, looked up by the integer "mid" extra, and lets a logged-in user add
 * or remove that person as a friend, blacklist or unblacklist them, edit a note, open their posts
 * or start a chat. onCreate decides whether to load at all. findByUid fetches the profile with
 * Volley, parses it with Gson into the bean field, and passes it to setMsg, which maps its status
 * code onto the visible buttons. Clicks go through onClick and the popup built by showPopupWindow;
 * these build GET URLs and hand them to addFriend or addBlackName, which update bean's status, the
 * local PersonDBManager table and the buttons, then send a broadcast. The click handlers in
 * onClick do nothing until bean has been loaded.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dormeza.beans.Constant;
import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.fragment.AddressFrag;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.ConversationActivity;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Member id of the person shown, read from the "mid" extra; 0 when the extra is absent.
     */
    private int mid;
    /**
     * Profile parsed from the server response. After a successful request, addFriend and
     * addBlackName change its status in place, and later clicks read that updated status.
     */
    private SortModel bean;
    private ImageView back;
    private Button btnAddFriend, btnCancleBlack;
    private Button btnSendMsg;
    private TextView category, shuoming, nickNameNote, title, company, address, name;
    private ImageView headerImg, sexImg, btnRight;

    private RequestQueue queue;
    /**
     * Set to true when the profile request returns an ec other than 200 or 408; while true,
     * onClick ignores clicks on the profile controls.
     */
    private boolean shixiao;
    /**
     * status is a copy of the loaded bean's status, written by setMsg.
     */
    private int status, type;
    private RelativeLayout beizhuLayout, fabiaoLayout;
    PersonDBManager manager;
    /**
     * 0 when no session is stored and 1 otherwise; sent as the flag parameter of the profile
     * request.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this activity in the ExitApplication singleton's activity list.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_people_detail);
        manager = new PersonDBManager(this);
        // One Volley queue per activity, shared by the profile, friend and blacklist requests.
        queue = Volley.newRequestQueue(this);
        mid = getIntent().getIntExtra("mid", 0);
        type = getIntent().getIntExtra("type", 1);
        // initView must run before findByUid, because the response handler writes into the views
        // it looks up.
        initView();
        // Without a stored session the profile is still fetched, with flag 0. With a session, the
        // local user record decides whether this page is shown at all.
        if (new SPUtils(this).takePlumSession() == null) {
            flag = 0;
            findByUid(String.valueOf(mid));
        } else {
            // Reads the logged-in user's id from the local database; if it equals mid, the user's
            // own center page opens and this activity finishes.
            int id = manager.findPerson().getId();
            flag = 1;
            if (id == mid) {
                Intent intent = new Intent(this, PersonCenterActivity.class);
                startActivity(intent);
                finish();
            } else if (mid == Integer.valueOf(MyApplication.getInstance().getKefuMid())) {
                Intent intent = new Intent(this, KeFuActivity.class);
                startActivity(intent);
                finish();
            } else {
                findByUid(String.valueOf(mid));
            }
        }
    }

    /**
     * Looks up each view once and wires the clicks. Back finishes directly; the header image, note
     * row, posts row, right icon and the three buttons all go through onClick, where the session
     * and loaded-profile checks apply.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        back = (ImageView) findViewById(R.id.top_back);
        name = (TextView) findViewById(R.id.people_name);
        title.setText(R.string.detail_information);
        headerImg = (ImageView) findViewById(R.id.people_circle_header);
        company = (TextView) findViewById(R.id.people_company);
        address = (TextView) findViewById(R.id.people_address);
        category = (TextView) findViewById(R.id.company_category);
        shuoming = (TextView) findViewById(R.id.people_shuoming);
        btnAddFriend = (Button) findViewById(R.id.btnAddFriend);
        btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
        sexImg = (ImageView) findViewById(R.id.img_sex);
        nickNameNote = (TextView) findViewById(R.id.show_beizhu_name);
        beizhuLayout = (RelativeLayout) findViewById(R.id.beizhu_layout);
        fabiaoLayout = (RelativeLayout) findViewById(R.id.fabiao_list_layout);
        btnRight = (ImageView) findViewById(R.id.img_right);
        btnCancleBlack = (Button) findViewById(R.id.btnCancleBlack);
        btnCancleBlack.setOnClickListener(this);
        beizhuLayout.setOnClickListener(this);
        btnAddFriend.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerImg.setOnClickListener(this);
        fabiaoLayout.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    /**
     * Copies the profile into the views and picks buttons by status. Status 0 shows chat and the
     * note row and hides add; 2 and 3 show the add button and hide chat, cancel-black and note; 1
     * shows only the cancel-black button. Any other status leaves the buttons as the layout set
     * them.
     */
    private void setMsg(SortModel bean) {
        status = bean.getStatus();
        company.setText(bean.getCompany());
        address.setText(bean.getAddress());
        category.setText(bean.getCategory());
        name.setText(bean.getNickname());

        if (bean.getStatus() == 0) {
            // A note counts as absent when it is null, empty or the literal text "null"; the note
            // view is then cleared.
            if (bean.getNickname_note() != null && !bean.getNickname_note().equals("null") && !bean.getNickname_note().equals("")) { //如果有备注
                nickNameNote.setText(bean.getNickname_note());
            } else {
                nickNameNote.setText("");
            }
            btnAddFriend.setVisibility(View.GONE);
            beizhuLayout.setVisibility(View.VISIBLE);
            btnSendMsg.setVisibility(View.VISIBLE);
        } else if (bean.getStatus() == 3 || bean.getStatus() == 2) { //3不是联系人；2你拉黑了我
            btnAddFriend.setText(R.string.add_friends);
            btnAddFriend.setVisibility(View.VISIBLE);
            btnSendMsg.setVisibility(View.GONE);
            btnCancleBlack.setVisibility(View.GONE);
            beizhuLayout.setVisibility(View.GONE);
        } else if (bean.getStatus() == 1) {
            btnSendMsg.setVisibility(View.GONE);
            btnAddFriend.setVisibility(View.GONE);
            beizhuLayout.setVisibility(View.GONE);
            btnCancleBlack.setVisibility(View.VISIBLE);
            beizhuLayout.setVisibility(View.GONE);
        }
        // Sex 0 gets one icon; every other value gets the other one.
        if (bean.getSex() == 0) {
            sexImg.setImageResource(R.drawable.list_icon_nv2x);
        } else {
            sexImg.setImageResource(R.drawable.list_icon_nan2x);
        }

        shuoming.setText(bean.getDesc());
        // Loads the avatar asynchronously. Only a failure is handled, and it puts a placeholder
        // drawable in place of the avatar.
        ImageLoader.getInstance().displayImage(bean.getAvatar(), headerImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                headerImg.setImageResource(R.drawable.ing_zhanweitu_tu);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Each click first needs a stored session, then a loaded bean with shixiao false. Without a
     * session only the login toast is shown; otherwise nothing happens until the profile has
     * loaded.
     */
    @Override
    public void onClick(View v) {
        if (new SPUtils(this).takePlumSession() == null) {
            Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show();
        } else {
            // bean stays null until the profile has loaded
            if (!shixiao && bean != null) {
                // This local shadows the field and is read from bean at click time, so it reflects
                // status changes made by earlier successful requests.
                final int status = bean.getStatus();
                switch (v.getId()) {
                    // The popup menu opens only for status 0; other statuses get a toast.
                    case R.id.img_right:
                        if (bean.getStatus() == 0) {
                            showPopupWindow();
                        } else {
                            Toast.makeText(this, R.string.not_friends, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.people_circle_header:
                        // The avatar opens in the picture viewer as a one-element list at position
                        // 0, with isHead set to 1.
                        ArrayList<String> listAvatar = new ArrayList<String>();
                        listAvatar.add(bean.getAvatar());
                        Intent intentHeader = new Intent(this, TieZiBigPicActivity.class);
                        Bundle bundleHeader = new Bundle();
                        bundleHeader.putStringArrayList("piclist", listAvatar);
                        bundleHeader.putInt("position", 0);
                        bundleHeader.putInt("isHead", 1);
                        intentHeader.putExtras(bundleHeader);
                        startActivity(intentHeader);
                        break;
                    case R.id.beizhu_layout:
                        if (bean.getStatus() == 0) {
                            Intent intent1 = new Intent(this, BeiZhuActivity.class);
                            intent1.putExtra("mid", bean.getMid());
                            intent1.putExtra("name", bean.getNickname_note());
                            // Request code 1122 is matched in onActivityResult to pick up the
                            // edited note.
                            startActivityForResult(intent1, 1122);
                        } else {
                            Toast.makeText(this, "你们还不是好友，不能修改备注！", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case R.id.fabiao_list_layout:
                        Intent intent2 = new Intent(this, TieZiListActivity.class);
                        // Opens the post list with type 4, filtered by this person's mid and
                        // titled with their nickname.
                        intent2.putExtra("type", 4);
                        intent2.putExtra("name", bean.getNickname());
                        intent2.putExtra("personId", bean.getMid());
                        startActivity(intent2);
                        break;
                    case R.id.btnAddFriend:
                        String url = null;
                        String message = null;
                        // Status 0 builds a request with sta=1 and status 3 one with sta=0, each
                        // with its own confirm text; 1 and 2 stop with a toast. For mid 42 with
                        // status 3 the URL is ADDFRIENDS + session + "&fid=42&sta=0".
                        if (status == 0) {
                            url = Constant.ADDFRIENDS + new SPUtils(this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=" + 1;
                            message = getString(R.string.are_you_sure_cancle_friends);
                        } else if (status == 1) {
                            Toast.makeText(this, "对方已经被您拉黑", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (status == 2) {
                            Toast.makeText(this, "您已被对方拉黑，不能添加对反为好友", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (status == 3) {
                            url = Constant.ADDFRIENDS + new SPUtils(this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=" + 0;
                            message = getString(R.string.are_you_sure_add_friends);
                        }
                        // Copied into a final local so the dialog's anonymous listener can capture
                        // it.
                        final String finalUrl = url;
                        new AlertDialog.Builder(this).setTitle(R.string.add).setMessage(message)
                                .setPositiveButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        addFriend(finalUrl);

                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                    case R.id.btnSendMsg:
                        // Chat opens only when status is none of 1, 2 or 3.
                        if (status == 2) {
                            Toast.makeText(this, R.string.you_have_black_name, Toast.LENGTH_SHORT).show();
                            return;
                        } else if (status == 1) {
                            Toast.makeText(this, R.string.people_have_you_black_name, Toast.LENGTH_SHORT).show();
                            return;
                        } else if (status == 3) {
                            Toast.makeText(this, R.string.you_do_not_add_her, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(this, ConversationActivity.class);
                        intent.putExtra("title", bean.getNickname());
                        // The conversation id is the mid as a string, the same form addFriend uses
                        // for the RongIM conversation.
                        intent.putExtra("id", String.valueOf(bean.getMid()));
                        startActivity(intent);
                        break;
                    case R.id.btnCancleBlack:
                        // Sends sta=1, the same value the popup's blacklist item sends when status
                        // is 1.
                        String blackUrl = Constant.BLACKNAME + new SPUtils(this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=" + 1;
                        addBlackName(blackUrl);
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the note editor (code 1122) updates both bean and the
        // visible note.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1122) {
                String nickNameNoteStr = data.getStringExtra("nicknamenote");
                bean.setNickname_note(nickNameNoteStr);
                nickNameNote.setText(nickNameNoteStr);
            }
        }
    }

    /**
     * Builds a focusable popup with delete, blacklist and do-not-disturb items, anchored near the
     * top-right corner. Each item dismisses the popup after it acts, except where the delete item
     * returns early.
     */
    private void showPopupWindow() {
        final View view = LayoutInflater.from(this).inflate(R.layout.people_popup_view, null);
        TextView tvDelete = (TextView) view.findViewById(R.id.deleteFri);
        TextView tvAddBlack = (TextView) view.findViewById(R.id.addBlack);
        TextView tvDontDistub = (TextView) view.findViewById(R.id.dontDisturb);
        // The delete item is hidden for status 3.
        if (bean.getStatus() == 3) {
            tvDelete.setVisibility(View.GONE);
        }
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false passes each touch on to the popup's own handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_relative_selector));
        // 设置好参数之后再show
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;
                String message = null;
                // Same URL choice as the add button in onClick: 0 gives sta=1 and 3 gives sta=0.
                // Status 1 or 2 returns after a toast, before the popup is dismissed, so the popup
                // stays open.
                if (bean.getStatus() == 0) {
                    url = Constant.ADDFRIENDS + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=" + 1;
                    message = getString(R.string.are_you_sure_cancle_friends);
                } else if (bean.getStatus() == 1) {
                    Toast.makeText(PeopleDetailActivity.this, "对方已经被您拉黑", Toast.LENGTH_SHORT).show();
                    return;
                } else if (bean.getStatus() == 2) {
                    Toast.makeText(PeopleDetailActivity.this, "您已被对方拉黑，不能添加对方为好友", Toast.LENGTH_SHORT).show();
                    return;
                } else if (bean.getStatus() == 3) {
                    url = Constant.ADDFRIENDS + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=" + 0;
                    message = getString(R.string.are_you_sure_add_friends);
                }
                final String finalUrl = url;
                new AlertDialog.Builder(PeopleDetailActivity.this).setTitle(R.string.delete).setMessage(message)
                        .setPositiveButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addFriend(finalUrl);

                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                // Dismissed right after the dialog is shown; the dialog stays up on its own.
                popupWindow.dismiss();
            }
        });
        tvAddBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String blackUrl = null;
                String blackMessage = null;
                // Status 1 sends sta=1 to undo the blacklist; 0, 2 and 3 send sta=0. Status 2 sets
                // no message, so its dialog shows only the title and buttons.
                if (bean.getStatus() == 1) {
                    blackUrl = Constant.BLACKNAME + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=" + 1;
                    blackMessage = getString(R.string.are_you_sure_cancle_add_black);
                } else if (bean.getStatus() == 2) {
                    blackUrl = Constant.BLACKNAME + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=" + 0;
                } else if (bean.getStatus() == 0 || bean.getStatus() == 3) {
                    blackMessage = getString(R.string.are_you_sure_add_black);
                    blackUrl = Constant.BLACKNAME + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=" + 0;
                }
                final String finalBlackUrl = blackUrl;
                new AlertDialog.Builder(PeopleDetailActivity.this).setTitle(R.string.add).setMessage(blackMessage)
                        .setPositiveButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addBlackName(finalBlackUrl);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                popupWindow.dismiss();
            }
        });
        tvDontDistub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PeopleDetailActivity.this, ChatSetting.class);
                // ChatSetting receives the mid as a string under "id".
                intent.putExtra("id", "" + bean.getMid());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // Offsets of 30 and 45 dp are converted to pixels by Tools.dip2px for the current screen
        // density.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, Tools.dip2px(this, 30), Tools.dip2px(this, 45));
    }

    /**
     * Only calls the superclass; the profile is not reloaded on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the blacklist GET. On ec 200 it flips bean between friend and blacklisted, syncs the
     * local friend table, broadcasts the ADDFRIENDS action and finishes. ec 408 shows em and then
     * calls Tools.exitApp; other codes only show em. The progress dialog is closed after both the
     * JSON and network-error paths.
     */
    private void addBlackName(String blackUrl) {
        // A local manager, created for each request, that shadows the field.
        final PersonDBManager manager = new PersonDBManager(this);
        Tools.ShowProgressDialog("执行中...", this);
        StringRequest blackRequest = new StringRequest(Request.Method.GET, blackUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if (ec == 200) {
                        // Read before any state changes, so a missing data.msg throws into the
                        // catch and leaves bean unchanged.
                        String msg = object.getJSONObject("data").getString("msg");
                        // Status 1 becomes 0: the person is added back to the local table if
                        // absent, and the chat and note rows return.
                        if (bean.getStatus() == 1) {
                            bean.setStatus(0);
                            if (!manager.findPeopleById(bean.getMid())) {
                                manager.addFriend(bean);
                            }
                            btnSendMsg.setVisibility(View.VISIBLE);
                            btnCancleBlack.setVisibility(View.GONE);
                            beizhuLayout.setVisibility(View.VISIBLE);
                        } else if (bean.getStatus() == 3 || bean.getStatus() == 0) {
                            bean.setStatus(1);
                            btnAddFriend.setText("加为好友");
                            manager.deleteFriend(bean.getMid());
                            btnAddFriend.setVisibility(View.VISIBLE);
                            btnCancleBlack.setVisibility(View.GONE);
                        }
                        Intent intent = new Intent();
                        intent.setAction(AddressFrag.ADDFRIENDS);
                        sendBroadcast(intent);
                        Toast.makeText(PeopleDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // The activity closes after every successful call, so the button changes
                        // made above only last until it finishes.
                        finish();
                    } else if (ec == 408) {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                        Tools.exitApp(PeopleDetailActivity.this);
                    } else {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PeopleDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                Tools.DissmisProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(PeopleDetailActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                Tools.DissmisProgressDialog();
            }
        });
        queue.add(blackRequest);
    }

    /**
     * Sends an add or remove friend GET. On ec 200 the current bean status picks the direction:
     * status 3 becomes a friend, and any other status is handled as a removal.
     */
    private void addFriend(String finalUrl) {
        Tools.ShowProgressDialog("执行中...", this);
        final PersonDBManager manager = new PersonDBManager(this);
        StringRequest request = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        // Adds to the local table only when no row with this mid exists, so
                        // repeated successes don't add duplicates.
                        if (bean.getStatus() == 3) {
                            bean.setStatus(0);
                            if (!manager.findPeopleById(bean.getMid())) {
                                manager.addFriend(bean);
                            }
                            btnAddFriend.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            intent.setAction(AddressFrag.ADDFRIENDS);
                            sendBroadcast(intent);
                            btnSendMsg.setVisibility(View.VISIBLE);
                            beizhuLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(PeopleDetailActivity.this, "已加为好友！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Removal also clears the private chat history and removes the
                            // conversation on the RongIM client, ignoring the callback's result.
                            RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, String.valueOf(bean.getMid()));
                            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, String.valueOf(bean.getMid()), new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {

                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                            // Back to "not a contact": the local record is deleted, the add
                            // button is shown again and the note row hidden.
                            bean.setStatus(3);
                            manager.deleteFriend(bean.getMid());
                            btnAddFriend.setText("加为好友");
                            btnAddFriend.setVisibility(View.VISIBLE);
                            btnSendMsg.setVisibility(View.GONE);
                            beizhuLayout.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            // Removal uses the CANCLEFRIENDS action, unlike the ADDFRIENDS action
                            // sent on add.
                            intent.setAction(AddressFrag.CANCLEFRIENDS);
                            sendBroadcast(intent);
                        }
                    } else if (ec == 408) {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                        Tools.exitApp(PeopleDetailActivity.this);
                    } else {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PeopleDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                Tools.DissmisProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only closes the progress dialog; no toast is shown and bean is
                // unchanged.
                Tools.DissmisProgressDialog();
            }
        });
        queue.add(request);
    }


    /**
     * Requests the profile as CHECKPEOPLE + session + "&mid=" + id + "&flag=" + flag; with a
     * session, mid 42 gives "...&mid=42&flag=1". Volley delivers the response on the main thread,
     * so the listener may touch views directly.
     */
    private void findByUid(String id) {
        String url = Constant.CHECKPEOPLE + new SPUtils(this).takePlumSession() + "&mid=" + id + "&flag=" + flag;
        Tools.ShowProgressDialog(getString(R.string.laoding), this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONArray data = object.getJSONArray("data");
                        int length = data.length();
                        // Each element is parsed into bean in turn, so with several elements the
                        // last one is shown.
                        for (int i = 0; i < length; i++) {
                            Gson gson = new Gson();
                            bean = gson.fromJson(data.get(i).toString(), SortModel.class);
                        }
                        setMsg(bean);
                    } else if (ec == 408) {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                        Tools.exitApp(PeopleDetailActivity.this);
                    } else {
                        Toast.makeText(PeopleDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        // Only this branch sets shixiao; a JSON error below shows the same toast
                        // without setting it.
                        shixiao = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PeopleDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
                // Reached after the success, 408, other-code and JSON-error paths alike, so the
                // loading dialog always closes once a response arrives.
                Tools.DissmisProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.DissmisProgressDialog();
                Toast.makeText(PeopleDetailActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
}
