// Stand-in for the chat kit's RongIMClient: the client of the stub server's chat relay (connect, poll,
// send), its in-memory state (messages, conversations, mute per conversation, quiet hours) and callback types.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

public class RongIMClient {

    /**
     * Only two codes exist here, while the chat kit's ErrorCode has many more.
     */
    public enum ErrorCode { RC_NET_UNAVAILABLE, RC_DISCONNECTED }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static Context context;
    private static ConnectionStatusListener statusListener;

    // The relay session and user; the rest of the state is touched on the main thread only.
    private volatile String session;
    private volatile String userId;
    private int lastId;
    /**
     * Messages and conversations live in memory only and are lost with the process, whereas the
     * chat kit keeps them in a local database.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private final Map<String, UserInfo> userInfos = new HashMap<>();
    private String quietStartTime;
    private int quietSpanMinutes;
    private final List<Runnable> changeListeners = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        RongIMClient.context = context.getApplicationContext();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void connect(final String token, final ConnectCallback callback) {
        session = null; // the old session's poll stops and its kick is not reported
        status(ConnectionStatus.CONNECTING);
        new Thread(() -> {
            try {
                JSONObject data = call("/relay/connect?token=" + URLEncoder.encode(token, "UTF-8"), null, null);
                String id = data.getString("userId"), s = data.getString("session");
                main(() -> {
                    if (!id.equals(userId)) clear();
                    userId = id;
                    session = s;
                    poll(s, lastId);
                    callback.onSuccess(id);
                    status(ConnectionStatus.CONNECTED);
                });
            } catch (IllegalStateException e) {
                // Any relay error code, not only a bad token, ends here, while the chat kit
                // reports other connect failures through onError.
                main(callback::onTokenIncorrect);
            } catch (Exception e) {
                main(() -> callback.onError(ErrorCode.RC_NET_UNAVAILABLE));
            }
        }).start();
    }

    // Fetches new messages and the connection status every 400 ms while s is the current session.
    private void poll(final String s, final int after0) {
        new Thread(() -> {
            int after = after0;
            while (s.equals(session)) {
                try {
                    JSONObject data = call("/relay/poll?session=" + s + "&after=" + after, null, null);
                    JSONArray list = data.getJSONArray("messages");
                    List<Message> got = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) got.add(parse(list.getJSONObject(i)));
                    if (!got.isEmpty()) {
                        after = got.get(got.size() - 1).getMessageId();
                        main(() -> add(s, got));
                    }
                    ConnectionStatus status = ConnectionStatus.valueOf(data.getString("status"));
                    if (status != ConnectionStatus.CONNECTED) {
                        main(() -> lost(s, status));
                        return;
                    }
                } catch (IllegalStateException e) {
                    main(() -> lost(s, ConnectionStatus.DISCONNECTED));
                    return;
                } catch (Exception e) {
                    // relay unreachable: try again next round
                }
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    private Message parse(JSONObject o) throws Exception {
        String sender = o.getString("senderId"), target = o.getString("targetId");
        MessageContent content;
        if ("image".equals(o.getString("type"))) {
            ImageMessage image = ImageMessage.obtain(null);
            image.setRemoteUri(Uri.parse(o.getString("content")));
            content = image;
        } else {
            content = TextMessage.obtain(o.getString("content"));
        }
        return new Message(o.getInt("id"), Conversation.ConversationType.PRIVATE,
                sender.equals(userId) ? target : sender, sender, content, o.getLong("sentTime"));
    }

    private void add(String s, List<Message> got) {
        if (!s.equals(session)) return;
        for (Message m : got) {
            lastId = m.getMessageId();
            messages.add(m);
            Conversation c = conversations.remove(m.getTargetId());
            if (c == null) c = new Conversation(m.getConversationType(), m.getTargetId());
            c.setLatestMessage(m);
            conversations.put(m.getTargetId(), c);
        }
        notifyChanged();
    }

    private void lost(String s, ConnectionStatus status) {
        if (!s.equals(session)) return;
        session = null;
        if (statusListener != null) statusListener.onChanged(status);
    }

    // Texts go to the relay as they are; a picture is uploaded first and sent as its URL.
    public void sendMessage(Conversation.ConversationType type, final String targetId, final MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback) {
        final String s = session;
        sender.execute(() -> {
            try {
                boolean image = content instanceof ImageMessage;
                String value;
                if (image) {
                    byte[] bytes = read(context.getContentResolver().openInputStream(((ImageMessage) content).getLocalUri()));
                    value = call("/relay/upload?session=" + s, bytes, "application/octet-stream").getString("url");
                } else {
                    value = ((TextMessage) content).getContent();
                }
                String form = "targetId=" + URLEncoder.encode(targetId, "UTF-8") + "&type=" + (image ? "image" : "text")
                        + "&content=" + URLEncoder.encode(value, "UTF-8");
                int id = call("/relay/send?session=" + s, form.getBytes("UTF-8"),
                        "application/x-www-form-urlencoded; charset=UTF-8").getInt("id");
                main(() -> callback.onSuccess(id));
            } catch (Exception e) {
                ErrorCode code = e instanceof IllegalStateException ? ErrorCode.RC_DISCONNECTED : ErrorCode.RC_NET_UNAVAILABLE;
                // The id is always -1 here, whereas the chat kit passes the id of the stored
                // message that failed.
                main(() -> callback.onError(-1, code));
            }
        });
    }

    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations.values());
        Collections.reverse(list);
        return list;
    }

    public List<Message> getMessages(String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.getTargetId().equals(targetId)) list.add(m);
        }
        return list;
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            if (it.next().getTargetId().equals(targetId)) it.remove();
        }
        Conversation c = conversations.get(targetId);
        if (c != null) c.setLatestMessage(null);
        notifyChanged();
        return true;
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = conversations.remove(targetId) != null;
        notifyChanged();
        main(() -> callback.onSuccess(removed));
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status = notificationStatus.get(targetId);
        main(() -> callback.onSuccess(status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status));
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        notificationStatus.put(targetId, status);
        main(() -> callback.onSuccess(status));
    }

    /**
     * The values are kept, but nothing reads them, and the mute status per conversation is
     * likewise unused, so nothing is silenced as the chat kit would do within quiet hours.
     */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        quietStartTime = startTime;
        quietSpanMinutes = spanMinutes;
        main(callback::onSuccess);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        quietStartTime = null;
        quietSpanMinutes = 0;
        main(callback::onSuccess);
    }

    /**
     * Drops the session, the user and all stored state at once, whereas the chat kit's disconnect
     * keeps the stored messages and conversations.
     */
    public void disconnect() {
        session = null;
        userId = null;
        clear();
    }

    public void logout() {
        disconnect();
    }

    private void clear() {
        lastId = 0;
        messages.clear();
        conversations.clear();
        notificationStatus.clear();
        userInfos.clear();
        quietStartTime = null;
        quietSpanMinutes = 0;
        notifyChanged();
    }

    // The kit's user-info cache, emptied with the rest when the user changes or logs out.
    public Map<String, UserInfo> userInfoCache() {
        return userInfos;
    }

    // The kit's views register here to be refreshed when messages, conversations or user infos change.
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    public void notifyChanged() {
        main(() -> {
            for (Runnable r : new ArrayList<>(changeListeners)) r.run();
        });
    }

    private static void status(ConnectionStatus status) {
        main(() -> {
            if (statusListener != null) statusListener.onChanged(status);
        });
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // Relay call: GET, or POST when there is a body; returns the reply's data, throws IllegalStateException when ec isn't 200.
    private static JSONObject call(String path, byte[] body, String contentType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("rong.server", "https://rong.server.example") + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }
        JSONObject reply = new JSONObject(new String(read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()), "UTF-8"));
        if (reply.getInt("ec") != 200) throw new IllegalStateException(reply.optString("em"));
        return reply.getJSONObject("data");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
