/*
 * Watches the instant-messaging connection and signs the user out when another client takes over
 * the account. onCreate registers a status listener that only logs the other states, and for
 * KICKED_OFFLINE_BY_OTHER_CLIENT it just posts message 1 to the handler. The handler then does the
 * logout work on the main looper: it clears the preferences via SPUtils, disconnects and logs out
 * the IM client, and deletes the person database. Last, it opens LoginActivity with the extra
 * "other" set to true and exits the application.
 */
package com.dormeza.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.dormeza.activitys.ExitApplication;
import com.dormeza.activitys.LoginActivity;
import com.dormeza.db.PersonDBHelper;
import com.dormeza.utils.SPUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;

public class OtherLoginService extends Service {

    /**
     * Binding is not supported; returning null means the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("-------------开始监听");
        RongIM.getInstance().getRongIMClient();
        // 注册监听连接回调
        RongIMClientWrapper.setConnectionStatusListener(new MyConnectionStatusListener());
    }

    private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            switch (connectionStatus){
                case CONNECTED:
                    System.out.println("-------------连接成功");
                    break;
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    System.out.println("-----------------掉线");
                    // 被其他设备挤下线，交给handler处理退出登录
                    handler.sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built with the no-argument constructor during service construction, so messages are handled
     * on the main thread's looper rather than on the listener's calling thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new SPUtils(OtherLoginService.this).clearSP();
            RongIMClient.getInstance().disconnect();
            RongIMClient.getInstance().logout();
            deleteDatabase(PersonDBHelper.DATABASE_NAME);
            Intent intent =new Intent(OtherLoginService.this,LoginActivity.class);
            // A Service has no activity task of its own, so NEW_TASK is needed to start an
            // activity from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("other",true);
            startActivity(intent);
            ExitApplication.getInstance().exit();
        }
    };

}
