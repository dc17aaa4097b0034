/*
 * Collects the second-step registration details: real name, gender, company name, business
 * category, province, city, district and an avatar. It then registers the account with a POST
 * request that carries the phone number and password passed from the previous screen. Categories
 * come from a Volley GET request, and the three region levels come from the local database opened
 * through DBManager. Picking a province reloads the cities, and picking a city reloads the
 * districts. The avatar path is picker or camera, then the crop screen, then an upload on a worker
 * thread that stores the server path in avatarAddress, which submit requires.
 */
package com.dormeza.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbStrUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.adapter.PopupAdapter;
import com.dormeza.beans.Constant;
import com.dormeza.db.DBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.UploadUtils;
import com.dormeza.views.CircleImageView;
import com.dormeza.views.PopupButton;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息注册
 */
public class RegisterNextActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private CircleImageView circleImageView;
	private EditText et_realName;
	private EditText et_company_name;
	private ImageView img_man;
	private ImageView img_woman;
	/**
	 * Gender code sent as "sex": 1 for the man icon and 0 for the woman icon. It starts at 1 to
	 * match the man icon that initView marks as selected.
	 */
	private int isManOrWoman = 1;
	private Spinner type_spinner;
	private Button submit_register;
	private String realName;
	private String companyName;
	private String phoneNumber;
	private String pwd;
	private String avatarAddress;
	private ProgressDialog dialog;
	private LayoutInflater inflater;

	private PopupButton pb_company;
	private PopupButton pb_province;
	private PopupButton pb_city;
	private PopupButton pb_area;

	private ListView lv_com;
	private ListView lv_pro;
	private ListView lv_city;
	private ListView lv_area;

	private View company_view;// 公司
	private View pro_view;// 省份
	private View city_view;// 城市
	private View area_view;// 地区

	/**
	 * Display names for each popup; each holds the same index as its id list below, so position n
	 * in a popup maps to id n.
	 */
	private List<String> list_company = new ArrayList<String>();
	private List<String> list_province = new ArrayList<String>();
	private List<String> list_city = new ArrayList<String>();
	private List<String> list_area = new ArrayList<String>();

	/**
	 * Numeric ids parallel to the name lists; the item click handlers read the selected id from
	 * here by list position.
	 */
	private List<Integer> com_list = new ArrayList<Integer>();
	private List<Integer> pro_list = new ArrayList<Integer>();
	private List<Integer> city_list = new ArrayList<Integer>();
	private List<Integer> area_list = new ArrayList<Integer>();

	private PopupAdapter company_adapter = null;
	private PopupAdapter pro_adapter = null;
	private PopupAdapter city_adapter = null;
	private PopupAdapter area_adapter = null;

	/**
	 * Selected ids; 0 means nothing chosen yet, and submit rejects any value that is 0 or less.
	 */
	private int com_id;
	private int pro_id;
	private int city_id;
	private int area_id;
	private DBManager dbm;
	private SQLiteDatabase db;
	
	/**
	 * Path of the cropped image; the upload thread reads it, and the handler decodes it into the
	 * avatar view after a successful upload.
	 */
	private String newPath;
	/**
	 * Dialog choices; index 0 opens the gallery picker and index 1 starts the camera, matching the
	 * cases in showChoosePictureDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Request codes that onActivityResult switches on to tell the picker, crop and camera results
	 * apart.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	private String imagePath;
	private File PHOTO_DIR = null;
	/**
	 * Target file the camera writes to; it is checked for null before its path is handed to the
	 * crop screen.
	 */
	private File mCurrentPhotoFile;
	private String mFileName;
	private int height, width;
	RequestQueue queue;
	/**
	 * Receives message 0 from the upload thread once the server returns ec 200, so the dialog,
	 * toast and image view are updated on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(RegisterNextActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				// newPath is the cropped file the thread uploaded, so the avatar shows the local
				// copy rather than downloading the server path.
				Bitmap bitmap = BitmapFactory.decodeFile(newPath);
				Drawable drawable = new BitmapDrawable(bitmap);
				circleImageView.setImageDrawable(drawable);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_next);
		initView();
		if (getIntent() != null) {
			phoneNumber = getIntent().getStringExtra("phoneNums");
			pwd = getIntent().getStringExtra("pwd");
		}
		// initPopupList must run before requestCompanyList, because it creates the Volley queue
		// and lv_com that the company request and its response use.
		initPopupList();
		requestCompanyList();
		// The database has to be open before requestProList, which queries db directly; any
		// failure is swallowed inside that method's catch.
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		requestProList();

	}

	private void initView() {
		title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.complete_register);
		circleImageView = (CircleImageView) findViewById(R.id.register_img);
		et_realName = (EditText) findViewById(R.id.real_name);
		img_man = (ImageView) findViewById(R.id.iv_man);
		img_woman = (ImageView) findViewById(R.id.iv_womanman);
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		// Pre-selects the man icon to agree with the default isManOrWoman value of 1.
		img_man.setImageResource(R.drawable.cell_icon_xuanzhong2x);
		
		submit_register = (Button) findViewById(R.id.btn_register_submit);
		pb_company = (PopupButton) findViewById(R.id.pb_company);
		pb_province = (PopupButton) findViewById(R.id.province);
		pb_city = (PopupButton) findViewById(R.id.city);
		pb_area = (PopupButton) findViewById(R.id.area);
		back = (ImageView) findViewById(R.id.top_back);
		back.setOnClickListener(this);
		circleImageView.setOnClickListener(this);
		img_woman.setOnClickListener(this);
		img_man.setOnClickListener(this);
		submit_register.setOnClickListener(this);
	}

	public void initPopupList() {
		queue = Volley.newRequestQueue(this);
		inflater = LayoutInflater.from(this);
		company_view = inflater.inflate(R.layout.popup_company, null);
		lv_com = (ListView) company_view.findViewById(R.id.lv_company);
		// Each of the four list handlers works the same way: highlight the pressed row, show its
		// name on the popup button and copy the id at that index into the matching selection
		// field.
		lv_com.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				company_adapter.setPressPostion(position);
				company_adapter.notifyDataSetChanged();
				pb_company.setText(list_company.get(position));
				com_id = com_list.get(position);
				pb_company.hidePopup();

			}
		});

		pro_view = inflater.inflate(R.layout.popup_province, null);
		lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
		lv_pro.setMinimumWidth(width / 3);
		lv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pro_adapter.setPressPostion(position);
				pro_adapter.notifyDataSetChanged();
				pb_province.setText(list_province.get(position));
				pro_id = pro_list.get(position);
				// Changing province invalidates any city and district, so their ids go back to 0
				// and their buttons show the placeholder text. The id lists are cleared because
				// the reload methods append to them rather than replacing them.
				if (city_adapter != null) {
					city_adapter.clear();
					city_list.clear();
					city_id = 0;
					pb_city.setText(R.string.register_city);
				}
				if (area_adapter != null) {
					area_adapter.clear();
					area_list.clear();
					area_id = 0;
					pb_area.setText(R.string.register_area);
				}
				System.out.println("_----------proId;" + pro_id);
				// Loads the cities whose pro_id matches the chosen province and attaches a fresh
				// adapter to the city popup.
				requestCityList(pro_id);
				pb_province.hidePopup();
			}
		});
		city_view = inflater.inflate(R.layout.popup_city, null);
		lv_city = (ListView) city_view.findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				city_adapter.setPressPostion(position);
				city_adapter.notifyDataSetChanged();
				pb_city.setText(list_city.get(position));
				city_id = city_list.get(position);
				// A new city likewise resets the district choice before the districts are
				// reloaded.
				if (area_adapter != null) {
					area_adapter.clear();
					area_list.clear();
					area_id = 0;
					pb_area.setText(R.string.register_area);
				}
				requestAreaList(city_id);
				pb_city.hidePopup();
			}
		});
		area_view = inflater.inflate(R.layout.popup_area, null);
		lv_area = (ListView) area_view.findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				area_adapter.setPressPostion(position);
				area_adapter.notifyDataSetChanged();
				pb_area.setText(list_area.get(position));
				area_id = area_list.get(position);
				pb_area.hidePopup();

			}
		});
	}

	// 查询数据库所有省份
	private void requestProList() {
		try {
			String sql = "select * from province";
			// Each row supplies an "_id" string, parsed to an Integer, and a "name"; both are
			// appended at the same index so the popup position maps back to the id.
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String pro_id = cursor
						.getString(cursor.getColumnIndex("_id"));
				pro_list.add(Integer.valueOf(pro_id));
				String pro_name = cursor.getString(cursor
						.getColumnIndex("name"));
				list_province.add(pro_name);
				System.out.println("---------proName:" + pro_name);
				cursor.moveToNext();
			}
			cursor.close();
			// The adapter is created only after all rows are read; if the query throws, the
			// adapter and popup view are never set for this level.
			pro_adapter = new PopupAdapter(this, R.layout.popup_item,
					list_province, R.drawable.normal, R.drawable.press);
			lv_pro.setAdapter(pro_adapter);
			pb_province.setPopupView(pro_view);
		} catch (Exception e) {
		}
	}

	// 查询数据库城市
	private void requestCityList(int pro_id) {
		try {
			// The province id is concatenated into the SQL text; it is always an int read from the
			// province table, so only digits are added.
			String sql = "select * from city where pro_id=" + pro_id;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int length = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String city_id = cursor.getString(cursor
						.getColumnIndex("_id"));
				city_list.add(Integer.valueOf(city_id));
				String city_name = cursor.getString(cursor
						.getColumnIndex("name"));
				list_city.add(city_name);
				System.out.println("---------proName:" + city_name);
				cursor.moveToNext();
			}
			cursor.close();
			city_adapter = new PopupAdapter(this, R.layout.popup_item,
					list_city, R.drawable.normal, R.drawable.press);
			lv_city.setAdapter(city_adapter);
			pb_city.setPopupView(city_view);
		} catch (Exception e) {
		}
	}

	// 查询数据库地区
	private void requestAreaList(int city_id) {
		try {
			// Selects district rows whose pro_id column equals the chosen city id, and fills the
			// area lists the same way as the province and city loaders.
			String sql = "select * from area where pro_id=" + city_id;
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String area_id = cursor.getString(cursor
						.getColumnIndex("_id"));
				area_list.add(Integer.valueOf(area_id));
				String area_name = cursor.getString(cursor
						.getColumnIndex("name"));
				list_area.add(area_name);
				cursor.moveToNext();
			}
			cursor.close();
			area_adapter = new PopupAdapter(this, R.layout.popup_item,
					list_area, R.drawable.normal, R.drawable.press);
			lv_area.setAdapter(area_adapter);
			pb_area.setPopupView(area_view);
		} catch (Exception e) {
		}
	}

	public void requestCompanyList() {
		// Fetches the business categories asynchronously; until the response arrives, the company
		// popup has no adapter or popup view.
		String url = Constant.COMPANYTYPE;
		System.out.println("------------company:" + url);
		StringRequest request = new StringRequest(StringRequest.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							int ec = jsonObject.getInt("ec");
							System.out.println("------------result:" + s
									+ ",,ec:" + ec);
							if (ec == 200) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								// Each key of "data" is a category id and its value is the name.
								// For example, {"ec":200,"data":{"5":"Retail"}} adds "Retail" to
								// list_company and 5 to com_list.
								Iterator<String> keys = data.keys();
								while (keys.hasNext()) {
									String key = keys.next();
									list_company.add(data.getString(key));
									com_list.add(Integer.valueOf(key));
								}
								company_adapter = new PopupAdapter(
										RegisterNextActivity.this,
										R.layout.popup_item, list_company,
										R.drawable.normal, R.drawable.press);
								lv_com.setAdapter(company_adapter);
								pb_company.setPopupView(company_view);
							} else {
								Toast.makeText(RegisterNextActivity.this,
										"请求失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
		queue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id: back closes the screen, the avatar opens the image
		// source dialog, the two icons switch gender, and the button submits.
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.register_img:// 头像
			showChoosePictureDialog();
			break;
		case R.id.iv_man:// 男
			isManOrWoman = 1;
			img_man.setImageResource(R.drawable.cell_icon_xuanzhong2x);
			img_woman.setImageResource(R.drawable.cell_icon_weixuanzhong2x);
			break;
		case R.id.iv_womanman:// 女
			isManOrWoman = 0;
			img_man.setImageResource(R.drawable.cell_icon_weixuanzhong2x);
			img_woman.setImageResource(R.drawable.cell_icon_xuanzhong2x);
			break;
		case R.id.btn_register_submit:// 注册
			// Input is trimmed first, so a name made only of spaces counts as empty.
			realName = et_realName.getText().toString().trim();
			companyName = et_company_name.getText().toString().trim();
			// The checks run in a fixed order: name, company, uploaded avatar, category, then all
			// three region levels. Only the first failing check shows a toast, and no request is
			// sent.
			if (realName == null || realName.length() <= 0) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			} else { 
				if (companyName == null || companyName.length() <= 0) {
					Toast.makeText(this, "公司名称不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (avatarAddress == null || avatarAddress.length() <= 0) {
						Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (com_id <= 0) {
							Toast.makeText(this, "经营类别不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// Because province and city changes reset the lower levels to 0, this
							// catches a district that was never re-chosen after an upper level
							// changed.
							if (pro_id <= 0 || city_id <= 0 || area_id <= 0) {
								Toast.makeText(this, "省市区需填写完整",
										Toast.LENGTH_SHORT).show();
							} else {
								String finalName = null;
								String finalCompany = null;
								try {
									// Name and company are percent-encoded as UTF-8 because they
									// go into the query string; for example "a b" becomes "a+b".
									finalName = URLEncoder.encode(realName,
											"utf-8");
									finalCompany = URLEncoder.encode(
											companyName, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// The dialog opened here is closed by both the success and error
								// listeners of the request below.
								ShowProgressDialog();
								// 密码和头像路径放在 POST 表单里
								String url = Constant.REGISTER + "&mobile="
										+ phoneNumber + "&name="
										+ finalName + "&sex=" + isManOrWoman
										+ "&pro=" + pro_id + "&city=" + city_id
										+ "&area=" + area_id + "&category="
										+ com_id + "&company=" + finalCompany;
								// Mobile, name, sex, region ids, category and company go in the
								// URL query. The password and avatar path go in the form body
								// returned by getParams.
								StringRequest request = new StringRequest(
										StringRequest.Method.POST, url,
										new Response.Listener<String>() {
											@Override
											public void onResponse(String s) {
												System.out
														.println("------------------------ss:"
																+ s);
												try {
													JSONObject jsonObject = new JSONObject(
															s);
													int ec = jsonObject
															.getInt("ec");
													// On ec 200, the session token from
													// data.plum_session_api is saved through SPUtils
													// before the main screen opens. This screen is then
													// finished, so back does not return to registration.
													if (ec == 200) {
														JSONObject data = jsonObject
																.getJSONObject("data");
														String session_api = data
																.getString("plum_session_api");
														new SPUtils(
																RegisterNextActivity.this)
																.savePlumSession(session_api);
														String msg = data
																.getString("msg");
														Toast.makeText(
																RegisterNextActivity.this,
																msg,
																Toast.LENGTH_SHORT)
																.show();
														Intent intent = new Intent(
																RegisterNextActivity.this,
																AlreadyMainActivity.class);
														startActivity(intent);
														finish();
													} else {
														String em = jsonObject.getString("em");
														Toast.makeText(RegisterNextActivity.this, em, Toast.LENGTH_SHORT).show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}

										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError volleyError) {
												// An HTTP 500 response is reported as the phone
												// number already being registered; other network
												// errors only close the dialog.
												dialog.dismiss();
												if (volleyError.networkResponse != null
														&& volleyError.networkResponse.statusCode == 500) {
													Toast.makeText(RegisterNextActivity.this, "该手机号已被注册！", Toast.LENGTH_SHORT).show();
												}
											}
										}) {
									@Override
									protected Map<String, String> getParams() throws AuthFailureError {
										Map<String, String> params = new HashMap<String, String>();
										params.put("pwd", pwd);
										params.put("avatar", avatarAddress);
										return params;
									}
								};
								queue.add(request);
							}
						}
					}
				}
			}
		break;
		default:
			break;
		}
	}
	
	public void showChoosePictureDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					DialogInterface dialog, int which) {
				// "which" is the index into items: 0 starts PictureActivity in single-select mode,
				// and 1 launches the camera.
				switch (which) {
				case 0:
					Intent getImage = new Intent(
							getApplicationContext(),
							PictureActivity.class);
					getImage.putExtra("isMultiSelect",
							false);
					startActivityForResult(getImage,
							PHOTO_PICKED_WITH_DATA);
					break;
				case 1:
					doTakePhoto();
					break;
				}
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * 拍照获取相片
	 */
	protected void doTakePhoto() {
		try {
			// The file name is the current time in milliseconds plus ".jpg", for example
			// 1700000000000.jpg, so each shot gets a new file.
			mFileName = System.currentTimeMillis() + ".jpg";
			String filepath;
			boolean sdCardExist = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			// With no mounted external storage, the photo goes to the app directory "mediaFiles";
			// otherwise it goes to a TemporaryImg folder on external storage, which is created if
			// missing.
			if (!sdCardExist) {
				File mediaFilesDir = getDir("mediaFiles", Context.MODE_WORLD_READABLE);
				filepath = mediaFilesDir.getPath();
			} else {
				filepath = Environment.getExternalStorageDirectory().getPath()
						+ "/TemporaryImg/";
				File outputpath = new File(filepath);
				if (!outputpath.exists()) {
					outputpath.mkdirs();
				}
			}
			String imgPath = filepath + "/" + mFileName;
			// PHOTO_DIR is null here, so the File(File, String) constructor treats imgPath as the
			// whole path.
			mCurrentPhotoFile = new File(PHOTO_DIR, imgPath);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			// EXTRA_OUTPUT makes the camera write the full-size image to mCurrentPhotoFile; the
			// returned Intent is not read in the CAMERA_WITH_DATA branch.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			// Any exception while preparing or launching the camera intent, such as no app being
			// able to handle it, shows a toast instead of crashing.
			Toast.makeText(getApplicationContext(), "未找到系统相机",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the gallery and camera paths end at CropImageActivity; its result, under
		// CAMERA_CROP_DATA, triggers the upload.
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// The picker result is recognised by non-null data and a non-empty "imagepath";
			// resultCode is not checked in this branch.
			if (data != null) {
				imagePath = data.getStringExtra("imagepath");
				if (!AbStrUtil.isEmpty(imagePath)) {
					Intent intent = new Intent(
							RegisterNextActivity.this,
							CropImageActivity.class);
					intent.putExtra("PATH", imagePath);
					startActivityForResult(intent, CAMERA_CROP_DATA);
				} else {
					Toast.makeText(getApplicationContext(),
							"未在存储卡中找到这个文件", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case CAMERA_CROP_DATA:
			if (data != null) {
				// The crop screen returns its output file path under "image"; a null or empty path
				// only shows a toast.
				newPath = data.getStringExtra("image");
				System.out.println("---------------newimgPth:" + newPath);			
				if (!"".equals(newPath) && newPath != null) {
					ShowProgressDialog();
					// The upload runs on a new thread because UploadUtils.uploadFile is called
					// synchronously here and returns the response text.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String uploadURL = Constant.ONEPICUPLOAD;
							String result = UploadUtils.getInstance()
									.uploadFile(new File(newPath),
											"register.jpg", uploadURL);
							// An empty result string skips parsing, so avatarAddress stays
							// unchanged and only the dialog is closed.
							if (!"".equals(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									int  ec = jsonObject.getInt("ec");
									if(ec==200){
										JSONObject data = jsonObject.getJSONObject("data");
										// The server-side path, not the local file, is what submit
										// later sends as "avatar".
										avatarAddress = data.getString("path");
										handler.sendEmptyMessage(0);
									}
									else if( ec==400){
										final String em = jsonObject.getString("em");
										// Toasts must be shown on the UI thread
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(RegisterNextActivity.this,
														em, Toast.LENGTH_SHORT).show();
											}
										});
									}
									
									
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							// 上传结束（成功或失败）都关闭进度框
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
								}
							});
						}
					}).start();
				} else {
					Toast.makeText(getApplicationContext(),
							"图片路径不存在", Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case CAMERA_WITH_DATA:
			// A cancelled capture or a missing target file skips cropping, so the avatar is left
			// unchanged.
			if (resultCode != RESULT_OK || mCurrentPhotoFile == null) {
				break;
			}
			String path = mCurrentPhotoFile.getAbsolutePath();
			Intent intent = new Intent(this,
					CropImageActivity.class);
			intent.putExtra("PATH", path);
			startActivityForResult(intent, CAMERA_CROP_DATA);
			break;
		}
	}

	public void ShowProgressDialog() {
		// Each call creates a new dialog and overwrites the field, so the later dismiss calls
		// close only the most recently shown one.
		dialog = new ProgressDialog(this);
		dialog.setMessage("上传中....");
		dialog.show();
	}
}
