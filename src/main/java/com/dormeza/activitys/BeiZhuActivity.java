/*
 * Lets the user edit the note name shown for another member, identified by the "mid" extra and
 * pre-filled from the "name" extra. Pressing done rejects unchanged text with a toast. Otherwise
 * it URL-encodes the trimmed text and sends it with the stored session in a Volley GET request.
 * When ec is 200, it broadcasts REVISEBEIZHU, writes the note to the local friend table, returns
 * it as the activity result, refreshes the RongIM user-info cache and finishes. A progress dialog
 * covers the request and is dismissed from both the response and the error listener.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.beans.Constant;
import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BeiZhuActivity extends Activity{

    /**
     * Member whose note is edited; it is 0 when the intent carries no "mid" extra.
     */
    private int mid;
    private ImageView back;
    private TextView title,rightBtn;
    private EditText etBeizhu;
    /**
     * Note passed in by the caller, kept so the click handler can tell whether the user changed
     * anything.
     */
    private String beizhuName;
    private RequestQueue queue;
    /**
     * Action of the broadcast sent after the server accepts a new note.
     */
    public static String REVISEBEIZHU = "com.dormeza.revisebeizhu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_beizhu);

        mid = getIntent().getIntExtra("mid",0);
        queue = Volley.newRequestQueue(this);
        beizhuName = getIntent().getStringExtra("name");

        etBeizhu = (EditText)findViewById(R.id.et_beizhu);
        back = (ImageView)findViewById(R.id.top_back);
        title = (TextView)findViewById(R.id.top_title);
        rightBtn = (TextView)findViewById(R.id.img_right);
        rightBtn.setText(R.string.done);
        title.setText(R.string.beizhu);

        etBeizhu.setText(beizhuName);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is read on each click rather than in onCreate, so the value stored
                // at that moment is the one sent.
                final String session = new SPUtils(BeiZhuActivity.this).takePlumSession();
                // Trimming makes edits that only add spaces count as no change; for example, "Tom
                // " against a stored "Tom" gives the no-change toast.
                final String name = etBeizhu.getText().toString().trim();

                if (beizhuName.equals(name)){
                    Toast.makeText(BeiZhuActivity.this,R.string.no_revise_shuoming,Toast.LENGTH_SHORT).show();
                }else {
                    String nicknamenote = null;
                    // Blank input is sent as an empty nickname_note parameter instead of being
                    // encoded.
                    if (name != null && !name.equals("")){
                        try {
                            // Encoding keeps spaces and non-ASCII text from breaking the query
                            // string; "Li Lei" becomes "Li+Lei".
                            nicknamenote = URLEncoder.encode(name, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else {
                        nicknamenote = "";
                    }
                    // The session is appended straight onto Constant.BEIZHU, followed by mid and
                    // the note; mid 15 with "Li Lei" ends in "&mid=15&nickname_note=Li+Lei".
                    String url = Constant.BEIZHU+session+"&mid="+mid+"&nickname_note="+nicknamenote;
                    System.out.println("-----------------url:"+url);
                    // Every path below dismisses this dialog, whether it succeeds, fails to parse
                    // or hits a network error.
                    Tools.ShowProgressDialog(getString(R.string.submintting), BeiZhuActivity.this);
                    StringRequest request = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject object = new JSONObject(s);
                                        // A missing or non-numeric "ec" throws JSONException,
                                        // which skips every branch, so the screen stays open.
                                        int ec = object.getInt("ec");
                                        // Only ec 200 counts as success. Any other code shows the
                                        // server's "em" text and leaves the screen open for
                                        // another try; 408 (session expired) then exits the app.
                                        if (ec == 200) {
                                            PersonDBManager manager = new PersonDBManager(BeiZhuActivity.this);
                                            JSONObject data = object.getJSONObject("data");
                                            String msg = data.getString("msg");
                                            // Shows the trimmed text that was actually saved.
                                            etBeizhu.setText(name);
                                            Intent intent = new Intent();
                                            intent.setAction(REVISEBEIZHU);
                                            sendBroadcast(intent);

                                            // The local row must be updated before findFriendById
                                            // below, so the read-back friend already carries the
                                            // new note.
                                            manager.updateFriendsNameNote(mid,name);
                                            Intent intent2 = new Intent();
                                            intent2.putExtra("nicknamenote",name);
                                            // The caller reads the new note from the "nicknamenote"
                                            // extra.
                                            setResult(RESULT_OK,intent2);
                                            // The chat display name is the note when one is set,
                                            // otherwise the nickname, joined with the company by
                                            // "|"; note "Tom" and company "Sales" give
                                            // "Tom|Sales". A null avatar gives a null Uri.
                                            SortModel friend = manager.findFriendById(mid);
                                            if (friend.getNickname_note()!=null && !friend.getNickname_note().equals("")){
                                                if (ec == 408){
                                                    String em = object.getString("em");
                                                    Toast.makeText(BeiZhuActivity.this,em,Toast.LENGTH_SHORT).show();
                                                    Tools.exitApp(BeiZhuActivity.this);
                                                }else {
                                                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(mid), friend.getNickname_note()+"|"+friend.getCompany(), friend.getAvatar() == null ? null : Uri.parse(friend.getAvatar())));
                                                }

                                            }else{
                                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(mid), friend.getNickname()+"|"+friend.getCompany(), friend.getAvatar() == null ? null : Uri.parse(friend.getAvatar())));
                                            }
                                            // The success message comes from data.msg, not from
                                            // "em".
                                            Toast.makeText(BeiZhuActivity.this,msg,Toast.LENGTH_SHORT).show();
                                            finish();
                                        }else {
                                            String em = object.getString("em");
                                            Toast.makeText(BeiZhuActivity.this,em,Toast.LENGTH_SHORT).show();
                                            if (ec == 408){
                                                Tools.exitApp(BeiZhuActivity.this);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A malformed body shows no toast; only the dialog is
                                        // dismissed, at the line after this block.
                                        e.printStackTrace();
                                    }

                                    Tools.DissmisProgressDialog();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Volley reports connection failures and error HTTP statuses here, and
                            // the screen stays open for another try.
                            Toast.makeText(BeiZhuActivity.this, R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
                            Tools.DissmisProgressDialog();
                        }
                    }
                    ) ;

                    queue.add(request);
                }


            }
        });

    }
}
