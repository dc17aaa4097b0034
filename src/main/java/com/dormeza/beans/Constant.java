/*
 * Holds the app's server endpoint URLs and a local picture folder path as static strings, all
 * built once when the class is first loaded. Every URL starts from BASEURL, which comes from the
 * baseurl system property or a built-in default. Many endpoints also append the value of
 * MyApplication.getInstance().ANDROID. Many end with an empty query parameter that callers
 * complete by appending a value.
 */
package com.dormeza.beans;

import android.os.Environment;

import com.dormeza.activitys.MyApplication;

/**
 * The fields are static and not final, and each derived string is concatenated during class
 * initialization in declaration order. BASEURL must therefore stay above every field that uses it,
 * and assigning BASEURL later does not change URLs already built. The first access to any field
 * runs every MyApplication.getInstance() call below, so an exception there fails the whole class
 * initialization.
 */
public class Constant {
	/**
	 * No URL in this class uses this value.
	 */
	public static String MSGTOKEN="YOUR_MSG_TOKEN";
	/**
	 * System.getProperty returns the second argument when the baseurl property is unset, so the
	 * property must be set before this class loads to take effect.
	 */
	public static String BASEURL = System.getProperty("baseurl", "https://www.server.example");
	/**
	 * Resolved once from the external storage root with a fixed subfolder appended. The trailing
	 * slash lets callers append a file name directly, and the folder is not created here.
	 */
	public static String FILEPATH = Environment.getExternalStorageDirectory()
			.getPath()+"/GangXinPic/";
	/**
	 * Callers append an image file name to complete the filename value; appending a.jpg, for
	 * example, gives a URL ending in /image/?filename=a.jpg.
	 */
	public static  String NEWBASEPIC=BASEURL+"/image/?filename=";
	// 上传一张图片
	public static String ONEPICUPLOAD = BASEURL+"/api.php?map=api_img_upload"+MyApplication.getInstance().ANDROID;
	//上传多张图片
	public static String UPLOADIMAGES = BASEURL+
			"/api.php?map=api_img_uploads"+MyApplication.getInstance().ANDROID;
	//获取所有标签分类
	public static String COMPANYTYPE=BASEURL+
			"/api.php?map=api_user_category"+MyApplication.getInstance().ANDROID;
	
	/**
	 * Like many URLs below, this ends with an empty plum_session_api parameter, so the caller
	 * appends the session value as the last part of the string. LOGIN and MESSAGE end with an
	 * empty mobile parameter instead. TIEZILIKE and every entry from ZHAOPIN on leave out the
	 * ANDROID value.
	 */
	public static String KEFU=BASEURL+"/api.php?map=api_friends_get_customer_service"
			+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	
	//注册账号
	public static String REGISTER = BASEURL+
			"/api.php?map=api_user_register"+MyApplication.getInstance().ANDROID;
	//登录
	public static String LOGIN = BASEURL+"/api.php?map=api_user_login"+MyApplication.getInstance().ANDROID+"&mobile=";
	//发帖
	public static String FATIE = BASEURL+"/api.php?map=api_post_public"+MyApplication.getInstance().ANDROID;
	//获取个人资料
	public static String PERSON = BASEURL+"/api.php?map=api_member_get_info"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//修改个人资料
	public static String REVISEPERSON = BASEURL+"/api.php?map=api_member_modify"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//获取帖子列表
	public static String TEIZILIST = BASEURL+"/api.php?map=api_post_list"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//帖子点赞
	public static String TIEZILIKE = BASEURL+"/api.php?map=api_post_like&plum_session_api=";
	//帖子评论
	public static String COMMENT = BASEURL+"/api.php?map=api_post_comment"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//获取帖子评论列表
	public static String GETCOMMENTLIST = BASEURL+"/api.php?map=api_post_comment_list"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//检测手机号是否有效
	public static String CHECKPHONE = BASEURL+"/api.php?map=api_user_check_mobile"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//修改地区信息
	public static String REVISEAREA = BASEURL+"/api.php?map=api_member_modify"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//随机获取一些用户
	public static String GETSOMEPEOPLE = BASEURL+"/api.php?map=api_friends_rand"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//获取所有话题帖子列表
	public static String ALLTIEZI = BASEURL+"/api.php?map=api_post_list"+MyApplication.getInstance().ANDROID+"&type=3";
	//查询该联系人是否被加入好友
	public static String CHECKPEOPLE = BASEURL+"/api.php?map=api_friends_search"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//添加，修改好友
	public static String ADDFRIENDS = BASEURL+"/api.php?map=api_friends_handle"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//获取自己的好友列表
	public static String FRIENDSLIST=BASEURL+"/api.php?map=api_friends_list"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//删除好友，加入黑名单操作
	public static String BLACKNAME=BASEURL+"/api.php?map=api_defriend_handle"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//删除帖子
	public static String DELETETIEZI=BASEURL+"/api.php?map=api_post_delete"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//获取黑名单列表
	public static String MYBLACKNAMELIST=BASEURL+"/api.php?map=api_defriend_list"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//帖子举报
	public static String JUBAO=BASEURL+"/api.php?map=api_post_report"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//修改密码
	public static String REVISEPWD=BASEURL+"/api.php?map=api_member_pwd"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//更换手机号
	public static String REVISEPHONE=BASEURL+"/api.php?map=api_member_mobile"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//查询话题帖子
	public static String FINDTIEZI=BASEURL+"/api.php?map=api_post_search"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//通过手机号查询用户接口
	public static String MATCHNUMBER=BASEURL+"/api.php?map=api_friends_mobile"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//获取token接口
	public static String GETTOKEN=BASEURL+"/api.php?map=api_member_service"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//设置好友别名接口
	public static String BEIZHU=BASEURL+"/api.php?map=api_friends_add_note_name"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
	//未登录查询
	public static String NOLOGINCHECK=BASEURL+"/api.php?map=api_friends_search"+MyApplication.getInstance().ANDROID+"&flag=0";
	//招聘列表
	public static String ZHAOPIN=BASEURL+"/api.php?map=api_member_recruit&keyword=&plum_session_api=";
	//发布招聘
	public static String PUBLISHZHAOPIN=BASEURL+"/api.php?map=api_member_recruit_public&plum_session_api=";
	//未读消息接口
	public static String NOREADMSG=BASEURL+"/api.php?map=api_post_noRead&plum_session_api=";
	//未读消息变已读接口
	public static String READMSG=BASEURL+"/api.php?map=api_post_changeRead&plum_session_api=";
	//找回密码
	public static String GETPWD=BASEURL+"/api.php?map=api_user_find_pwd";
	//供应需求列表
	public static String PUBLICNEEDS=BASEURL+"/api.php?map=api_member_supply_web&plum_session_api=";
	//发布供需求列表
	public static String FABUNEEDS=BASEURL+"/api.php?map=api_member_supply_public&plum_session_api=";
	//组件活动列表
	public static String WEBACTIVITY=BASEURL+"/api.php?map=api_member_activity_web&plum_session_api=";
	//发布组件活动
	public static String FABUACTIVITY=BASEURL+"/api.php?map=api_member_activity_public&plum_session_api=";
	//消息动态
	public static String DONGTAI=BASEURL+"/api.php?map=api_post_have_common_list&plum_session_api=";
	//未读消息数量
	public static String DONGTAINUMS=BASEURL+"/api.php?map=api_post_have_common_noRead&plum_session_api=";
	//获取升级信息
	public static String CHECKVERSION=BASEURL+"/api.php?map=api_index_client&platform=android";
	//获取启动图片信息
	public static String LAUNCHPIC=BASEURL+"/api.php?map=api_index_open_img&platform=android";
	// 好友验证消息数量
	public static String NEWFRIENDS=BASEURL+"/api.php?map=api_friends_count";
	// 重新获取验证码接口
	public static String MESSAGE=BASEURL+"/api.php?map=api_user_sms&mobile=";
}
