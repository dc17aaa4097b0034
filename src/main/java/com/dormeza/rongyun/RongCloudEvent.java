/*
 * Supplies RongIM with user names and portraits and handles taps on portraits, messages, links and
 * conversations. init creates one instance, whose constructor registers it as the user info
 * provider and as both behavior listeners, so init must run before RongIM asks for user info.
 * getUserInfo looks in the local friend table, then the stranger table. On a miss it starts a
 * Volley request and returns null, and the response stores the user as a stranger and pushes the
 * info into RongIM's cache. The loading set is shared between getUserInfo and the response
 * callbacks so that at most one request per id is in flight.
 */
package com.dormeza.rongyun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.activitys.LinkWebViewActivity;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.beans.Constant;
import com.dormeza.beans.SortModel;
import com.dormeza.db.PersonDBManager;
import com.dormeza.utils.SPUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

/**
 * 融云的用户信息提供者和会话、会话列表的点击事件。
 */
public class RongCloudEvent implements RongIM.UserInfoProvider, RongIM.ConversationBehaviorListener,
        RongIM.ConversationListBehaviorListener {

    /**
     * Set only by the first init. Later calls to init do nothing, even with another context.
     */
    private static RongCloudEvent mRongCloudInstance;
    private Context mContext;
    private RequestQueue queue;
    // 正在从服务器获取信息的用户id
    private Set<String> loading = new HashSet<String>();

    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            mRongCloudInstance = new RongCloudEvent(context);
        }
    }

    private RongCloudEvent(Context context) {
        mContext = context;
        queue = Volley.newRequestQueue(context);
        RongIM.setUserInfoProvider(this, true);
        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);
    }

    /**
     * 好友表里的备注名或昵称加公司，否则陌生人表，否则向服务器获取（先返回null，拿到后刷新缓存）。
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        PersonDBManager manager = new PersonDBManager(mContext);
        // userId must be a decimal number, since Integer.valueOf throws on anything else.
        int mid = Integer.valueOf(userId);
        if (manager.findPeopleById(mid)) {
            SortModel friend = manager.findFriendById(mid);
            // A non-empty remark name wins over the nickname, and the company is joined with a
            // bar: remark "A" and company "B" give "A|B".
            String name = friend.getNickname_note() != null && !friend.getNickname_note().equals("")
                    ? friend.getNickname_note() : friend.getNickname();
            return new UserInfo(userId, name + "|" + friend.getCompany(), friend.getAvatar() == null ? null : Uri.parse(friend.getAvatar()));
        }
        SortModel stranger = manager.findStrangerById(mid);
        // Only a stored stranger whose mid equals the requested id is used; anything else falls
        // through to the server.
        if (stranger.getMid() == mid) {
            return new UserInfo(userId, stranger.getNickname() + "|" + stranger.getCompany(), stranger.getAvatar() == null ? null : Uri.parse(stranger.getAvatar()));
        }
        // Returns null for now. The name and portrait appear once the response calls
        // refreshUserInfoCache.
        getUserInfoFromServer(userId);
        return null;
    }

    private void getUserInfoFromServer(final String userId) {
        // Set.add returns false when the id is already pending, so repeated calls for one user
        // send a single request. Both callbacks remove the id so that a later call can retry.
        if (!loading.add(userId)) {
            return;
        }
        String url = Constant.CHECKPEOPLE + new SPUtils(mContext).takePlumSession() + "&mid=" + userId + "&flag=1";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                loading.remove(userId);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        JSONArray data = object.getJSONArray("data");
                        if (data.length() > 0) {
                            // Only the first element of data is read. Saving it as a stranger lets
                            // the next getUserInfo answer from the database instead of the
                            // network.
                            SortModel model = new Gson().fromJson(data.get(0).toString(), SortModel.class);
                            new PersonDBManager(mContext).addStranger(model);
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId,
                                    model.getNickname() + "|" + model.getCompany(), Uri.parse(model.getAvatar())));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loading.remove(userId);
            }
        });
        queue.add(request);
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
        Intent intent = new Intent(context, PeopleDetailActivity.class);
        intent.putExtra("mid", Integer.valueOf(user.getUserId()));
        context.startActivity(intent);
        // Returning true tells RongIM the tap is handled, so its default action does not run.
        return true;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        if (message.getContent() instanceof ImageMessage) {
            Intent intent = new Intent(context, RongBigPicActy.class);
            intent.putExtra("photo", ((ImageMessage) message.getContent()).getRemoteUri());
            context.startActivity(intent);
            return true;
        }
        // Non-image messages return false and keep RongIM's own handling.
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        Intent intent = new Intent(context, LinkWebViewActivity.class);
        intent.putExtra("url", link);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean onConversationClick(Context context, View view, Conversation conversation) {
        UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("id", conversation.getTargetId());
        // Falls back to the raw target id when no user info is cached yet.
        intent.putExtra("title", user == null ? conversation.getTargetId() : user.getName());
        context.startActivity(intent);
        return true;
    }
}
