/*
 * Splash screen that shows a launch image and moves on after two seconds. It uses the image
 * address saved in SPUtils by an earlier launch, or the bundled drawable when none is saved, and
 * meanwhile fetches a new address from the server for the next launch. When the delay ends,
 * DelayHandler starts OtherLoginService, opens AlreadyMainActivity and finishes this screen.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dormeza.beans.Constant;
import com.dormeza.gangxinapp.R;
import com.dormeza.service.OtherLoginService;
import com.dormeza.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
    private Handler hanlder;
    private ImageView launchImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launch);
        launchImg = (ImageView) findViewById(R.id.lauch_img);
        hanlder = new DelayHandler();
        // The runnable sends message 100 after 2000 ms. DelayHandler does not check what, so any
        // message it receives starts the navigation.
        hanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                hanlder.sendEmptyMessage(100);
            }
        }, 2000);

        // An empty saved address selects the local drawable. Otherwise the address goes to
        // ImageLoader, which also shows that drawable while loading and when loading fails.
        if (new SPUtils(this).takeLaunchPic().equals("")) {//启动页无图,使用默认本地图片
            launchImg.setBackgroundResource(R.drawable.launcher);
        } else {//启动页有图
            String address = new SPUtils(this).takeLaunchPic();
            loadingPic(address);
        }
        // Runs on every launch whichever branch ran above, so a changed address only appears on
        // the next start.
        loadImg(Constant.LAUNCHPIC);
    }

    /**
     * 获取后台图片地址
     * @param url
     */
    private void loadImg(String url) {
        // A new request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        // The value is saved as it comes; an empty string here makes the next
                        // launch use the local drawable.
                        String data = jsonObject.getString("data");
                        new SPUtils(LaunchActivity.this).saveLaunchPic(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Navigation still goes ahead after this toast, because the delayed message does
                // not depend on the request.
                Toast.makeText(LaunchActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });

        queue.add(request);
    }

    /**
     * 加载图片
     * @param address 图片地址
     */
    private void loadingPic(String address) {
        // RGB_565 uses two bytes per pixel and has no alpha channel; resetViewBeforeLoading clears
        // the view before the new image arrives.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.launcher)
                .showImageOnFail(R.drawable.launcher)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
        // All four listener callbacks are empty, so loading progress and failure change nothing
        // beyond the placeholder images.
        ImageLoader.getInstance().displayImage(address, launchImg, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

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
     * Runs on the main thread. It calls finish after starting the next screen, so Back does not
     * return to the splash.
     */
    private class DelayHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 启动后台service
            System.out.println("----------------启动服务----------------------");
            Intent intent2 = new Intent(LaunchActivity.this,
                    OtherLoginService.class);
            startService(intent2);
            Intent intent = new Intent(LaunchActivity.this, AlreadyMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
