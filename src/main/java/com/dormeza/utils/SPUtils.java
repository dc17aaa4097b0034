/*
 * Stores small per-user values in private SharedPreferences files, one file per group: session,
 * upload, userAvatar, flag, token, sex, distrub, launch and number. Each save method opens its
 * file, writes one key and commits synchronously. Each take method returns the stored value, or a
 * fixed default when the key is missing or has been cleared. clearSP empties all of these files
 * except launch.
 */
package com.dormeza.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
  /**
   * Static, so every instance shares it, and each new SPUtils(...) replaces the context for
   * instances created earlier as well.
   */
  public static  Context context;

    public SPUtils(Context context) {
        this.context=context;
    }

    /**
     * 保存cookie
     * @param session 会话id
     */
    public void savePlumSession(String session) {
        SharedPreferences sp = context.getSharedPreferences("session",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("session_id", session);
        editor.commit();
    }
    /**
     * 获取cookie
     */
    public String takePlumSession(){
        SharedPreferences sp = context.getSharedPreferences("session",
                context.MODE_PRIVATE);
        // Returns null until a session has been saved, and again after clearSP.
        String session_id = sp.getString("session_id", null);
        return session_id;
    }
    /**
     * 上传头像的来源
     */
    public void saveUploadType(int uploadType) {
        SharedPreferences sp = context.getSharedPreferences("upload",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("uploadType", uploadType);
        editor.commit();
    }
    /**
     * 获取头像的来源
     */
    public int takeUploadType(){
        SharedPreferences sp = context.getSharedPreferences("upload",
                context.MODE_PRIVATE);
        // Defaults to 1 when no upload type has been saved.
        int uploadType = sp.getInt("uploadType", 1);
        return uploadType;
    }

    /**
     * 保存头像
     * @param avatar 头像
     */
    public void saveUserAvatar(String avatar) {
        SharedPreferences sp = context.getSharedPreferences("userAvatar",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_avatar", avatar);
        editor.commit();
    }

    /**
     * 获取头像
     */
    public String takeUserAvatar(){
        SharedPreferences sp = context.getSharedPreferences("userAvatar",
                context.MODE_PRIVATE);
        // Returns null when no avatar is stored.
        String avatar = sp.getString("user_avatar", null);
        return avatar;
    }

    /**
     * 用户是否已经填写天赋的标志
     * @param isFirst 标志
     */
    public void saveUserFlag(boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences("flag",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    /**
     * 用户是否已经填写天赋的标志
     */
    public boolean takeUserflag(){
        SharedPreferences sp = context.getSharedPreferences("flag",
                context.MODE_PRIVATE);
        // Defaults to false when the flag was never saved or after clearSP.
        boolean isFirst = sp.getBoolean("isFirst", false);
        return isFirst;
    }

    /**
     * 保存登录信息
     * @param token 登录token
     */
    public void saveToken(String token) {
        SharedPreferences sp = context.getSharedPreferences("token",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * 获取登录信息
     */
    public String takeToken(){
        SharedPreferences sp = context.getSharedPreferences("token",
                context.MODE_PRIVATE);
        // Returns null when no token is stored, for example before login or after clearSP.
        String token = sp.getString("token", null);
        return token;
    }

    /**
     * 保存性别
     * @param isMan 是否男性
     */
    public void saveSex(boolean isMan) {
        SharedPreferences sp = context.getSharedPreferences("sex",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sex", isMan);
        editor.commit();
    }

    /**
     * 获取性别
     */
    public boolean takeSex(){
        SharedPreferences sp = context.getSharedPreferences("sex",
                context.MODE_PRIVATE);
        // Defaults to true when unset, so a cleared profile reads as male.
        boolean isMan = sp.getBoolean("sex",true);
        return isMan;
    }

    /**
     * 描述:保存勿扰信息.
     * @param isOpen 是否打开
     */
    public void saveDistrub(boolean isOpen) {
        SharedPreferences sp = context.getSharedPreferences("distrub",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("setting", isOpen);
        editor.commit();
    }

    /**
     * 描述:获取勿扰信息.
     */
    public boolean takeDistrub(){
        SharedPreferences sp = context.getSharedPreferences("distrub",
                context.MODE_PRIVATE);
        // Defaults to false, meaning do-not-disturb is off when unset.
        boolean isOpen = sp.getBoolean("setting",false);
        return isOpen;
    }

    /**
     * 描述:保存启动页图片.
     * @param img 图片路线
     */
    public void saveLaunchPic(String img) {
        SharedPreferences sp = context.getSharedPreferences("launch",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("img", img);
        editor.commit();
    }

    /**
     * 描述:获取启动页图片.
     */
    public String takeLaunchPic(){
        SharedPreferences sp = context.getSharedPreferences("launch",
                context.MODE_PRIVATE);
        // Returns "" rather than null when no image is saved, so callers test for an empty string,
        // not null.
        String img = sp.getString("img","");
        return img;
    }
    /**
     * 保存匹配时间
     * @param time 时间
     */
    public void saveMatchTime(String time) {
        // The match time is kept in the file named number under the key time.
        SharedPreferences sp = context.getSharedPreferences("number",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("time", time);
        editor.commit();
    }

    /**
     * 获取匹配时间
     */
    public String takeMatchTime(){
        SharedPreferences sp = context.getSharedPreferences("number",
                context.MODE_PRIVATE);
        // Returns "" when unset, like takeLaunchPic.
        String time = sp.getString("time", "");
        return time;
    }

    /**
     * 清空用户相关的sharedPreferences文件（启动页图片除外）
     */
    public void clearSP() {
        // Each block clears one file and commits it; the files are independent, so the order does
        // not matter.
        SharedPreferences  sessionsp = context.getSharedPreferences("session", context.MODE_PRIVATE);
        SharedPreferences.Editor sessioneditor = sessionsp.edit();
        sessioneditor.clear();
        sessioneditor.commit();

        SharedPreferences  uploadsp = context.getSharedPreferences("upload", context.MODE_PRIVATE);
        SharedPreferences.Editor uploadeditor = uploadsp.edit();
        uploadeditor.clear();
        uploadeditor.commit();

        SharedPreferences  userAvatarsp = context.getSharedPreferences("userAvatar", context.MODE_PRIVATE);
        SharedPreferences.Editor userAvatareditor = userAvatarsp.edit();
        userAvatareditor.clear();
        userAvatareditor.commit();

        SharedPreferences  flagsp = context.getSharedPreferences("flag", context.MODE_PRIVATE);
        SharedPreferences.Editor flageditor = flagsp.edit();
        flageditor.clear();
        flageditor.commit();

        SharedPreferences  tokensp = context.getSharedPreferences("token", context.MODE_PRIVATE);
        SharedPreferences.Editor tokeneditor = tokensp.edit();
        tokeneditor.clear();
        tokeneditor.commit();

        SharedPreferences  sexsp = context.getSharedPreferences("sex", context.MODE_PRIVATE);
        SharedPreferences.Editor sexeditor = sexsp.edit();
        sexeditor.clear();
        sexeditor.commit();

        SharedPreferences  distrubsp = context.getSharedPreferences("distrub", context.MODE_PRIVATE);
        SharedPreferences.Editor distrubeditor = distrubsp.edit();
        distrubeditor.clear();
        distrubeditor.commit();

        // The file launch is never cleared here, so the saved launch picture survives a logout.
        SharedPreferences  numbersp = context.getSharedPreferences("number", context.MODE_PRIVATE);
        SharedPreferences.Editor numbereditor = numbersp.edit();
        numbereditor.clear();
        numbereditor.commit();
    }
}
