/*
 * Application subclass that holds process-wide state shared by screens through static lists: image
 * paths, linked image paths, the multi-send selection and pending uploads. It also keeps
 * customer-service fields on the instance. onCreate stores the instance, installs the crash
 * handler and configures the image loader. It starts the IM SDK only when running in the main
 * process or the IM push process, as found by getCurProcessName.
 */
package com.dormeza.activitys;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.dormeza.beans.Constant;
import com.dormeza.gangxinapp.R;
import com.dormeza.rongyun.RongCloudEvent;
import com.testin.agent.crash.AgentState;
import com.testin.agent.crash.CrashHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * This field is set in onCreate. getInstance fills it with a new object if it is read before
     * then.
     */
    public static MyApplication instance;

    public static List<String> getBmpPath() {
        return bmpPath;
    }

    public static void addBmpPath(String bmpPath) {
        MyApplication.bmpPath.add(bmpPath);
    }
    public static List<String> getLinkBmpPath() {
        return linkBmpPath;
    }
    public static List<String>linkBmpPath=new ArrayList<String>();

    public static List<String>bmpPath=new ArrayList<String>();
    /**
     * Each map pairs contact ids with names. MulSendMsg reads it on every resume and clears it on
     * back or after a fully successful send.
     */
    public static List<Map<Integer,String>>chooseFriends=new ArrayList<Map<Integer, String>>();

    public String getKefuMid() {
        return kefuMid;
    }

    public void setKefuMid(String kefuMid) {
        this.kefuMid = kefuMid;
    }

    public String getKefuName() {
        return kefuName;
    }

    public void setKefuName(String kefuName) {
        this.kefuName = kefuName;
    }

    public String getKefuAvatar() {
        return kefuAvatar;
    }

    public void setKefuAvatar(String kefuAvatar) {
        this.kefuAvatar = kefuAvatar;
    }

    public String kefuMid;
    public String kefuName;
    public String kefuAvatar;

    public static List<Map<Integer, String>> getChooseFriends() {
        return chooseFriends;
    }

    /**
     * The whole map is appended without checking for duplicates, so an id added twice becomes two
     * recipients in MulSendMsg.
     */
    public static void addChooseFriends(Map<Integer,String> chooseFriends) {
        MyApplication.chooseFriends.add(chooseFriends);
    }

    public static ArrayList<String> uploadPic = new ArrayList<>();

    /**
     * A query-string suffix kept on the instance, not as a static field.
     */
    public  String ANDROID="&platform=android&version=1.0.3";


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AgentState.appContext = this;
        // The crash handler is installed before the rest of setup, so exceptions thrown later in
        // onCreate reach it too.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
        DisplayImageOptions defaultOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//内存缓存
                .cacheOnDisc(true)//磁盘缓存
                .showImageOnLoading(R.drawable.ing_zhanweitu_tu2x)// 加载中显示的图片
                .showImageOnFail(R.drawable.img_shibai)//显示图像失败
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)// 加载前重置ImageView
                .build();

        // The memory cache is limited to 2 * 1024 * 1024 = 2,097,152 bytes. Downloads time out
        // after 5000 ms to connect and 30000 ms to read. LIFO order loads the most recently
        // requested images first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(getBaseContext())
                .memoryCacheExtraOptions(480, 800) // 内存缓存文件的最大长宽
                .threadPoolSize(3) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2) // 设置当前线程的优先级
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)// 50 Mb sd卡(本地)缓存的最大值
                .tasksProcessingOrder(QueueProcessingType.LIFO)//设置图片下载和显示的工作队列排序
                .defaultDisplayImageOptions(defaultOption)
                .diskCache(new UnlimitedDiskCache(new File(Constant.FILEPATH+"/img")))//自定义缓存路径
                .imageDownloader(new BaseImageDownloader(getBaseContext(),5000, 30000))
                .writeDebugLogs()
                .build();//开始构建

        // Initialize ImageLoader with configuration/使用配置初始化ImageLoader
        ImageLoader.getInstance().init(configuration);


        // onCreate runs once in each process of the app. The IM SDK starts only where the process
        // name equals the package name or the push process name. If the name lookup returns null,
        // both checks are false and the SDK is not started.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {

            RongIM.init(this);
            RongIM.getInstance().getRongIMClient();
            RongIMClient.init(this);
            RongCloudEvent.init(this);
        }
    }

    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Matches this process's pid against the running processes and returns null when none
        // match.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Returns the instance stored in onCreate. If called earlier, it constructs a plain instance
     * and keeps it.
     */
    public static MyApplication getInstance() {
        if(instance == null) {
            instance = new MyApplication();
        }

        return instance;
    }
}
