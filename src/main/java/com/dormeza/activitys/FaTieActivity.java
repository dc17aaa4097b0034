/*
 * Composes a post from a title, body text and up to nine pictures, then sends it to the server.
 * Pictures come from the camera or a multi-select picker; each batch is compressed when needed,
 * appended to bitmapList for the grid, and uploaded on a single-thread executor that appends the
 * returned server paths to picLists. The send button waits for that executor to finish, builds a
 * POST whose URL carries the session, title and every non-null picture path, and sends the text as
 * a form field through Volley. A "delete" broadcast removes a picture from bitmapList and picLists
 * together, and a main-thread Handler refreshes the grid and closes the progress dialog when pool
 * tasks report back.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.beans.Constant;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Bimp;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.dormeza.utils.UploadUtils;
import com.dormeza.views.CustomGridView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖子
 * 
 */
public class FaTieActivity extends Activity {
	/**
	 * Replaced by a new adapter over bitmapList on each grid refresh, rather than being notified
	 * in place.
	 */
	private GridAdapter adapter;
	private CustomGridView noScrollgridview;
	private TextView activity_selectimg_send;
	private ImageView back;
	private EditText et_text, et_say_title, et_link_url;
	/**
	 * Index 0 always holds the add-picture icon and pictures follow from index 1, so picture i in
	 * picLists pairs with bitmapList index i + 1, as the delete receiver assumes.
	 */
	private List<Bitmap> bitmapList;
	private int chooseType = 1;// 默认拍照
	/**
	 * Static and shared by ShowProgressDialog, the Handler and the Volley error listener; each
	 * ShowProgressDialog call replaces it.
	 */
	private static ProgressDialog dialog;
	/**
	 * Request code for the multi-select picker; its result is handled in the BACKPIC case of
	 * onActivityResult.
	 */
	private final int BACKPIC = 3311;
	private ExecutorService exe;
	private MyBroadCast myBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_fatie);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		et_text = (EditText) findViewById(R.id.fatie_text);
		et_text.setMovementMethod(ScrollingMovementMethod.getInstance());
		et_say_title = (EditText) findViewById(R.id.saysomething);
		et_link_url = (EditText) findViewById(R.id.linkurl);
		// The pool thread fills these while the UI thread reads them, so each is synchronized.
		picLists = Collections.synchronizedList(new ArrayList<String>());
		shotCopies = Collections.synchronizedList(new ArrayList<File>());
		pickedCopies = Collections.synchronizedList(new ArrayList<File>());

		back = (ImageView) findViewById(R.id.top_back);
		// Image tasks run one at a time in the order the pictures were added, so server paths in
		// picLists line up with the thumbnails; the send button waits on this pool before
		// building the request.
		exe = Executors.newSingleThreadExecutor();
		// The "delete" action carries a "position" extra naming the picture to drop.
		IntentFilter filter = new IntentFilter();
		filter.addAction("delete");
		filter.addAction("linkdelete");
		myBroadCast = new MyBroadCast();
		registerReceiver(myBroadCast, filter);
		// Must run after back is looked up above, because Init attaches the back click listener.
		Init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the Bimp bitmap cache and the app-wide path list so the next post does not
		// inherit them.
		Bimp.clearBmp();
		MyApplication.getBmpPath().clear();
		// Unregistering a receiver that is not registered throws; only that message is swallowed,
		// and any other IllegalArgumentException is rethrown.
		try {
			unregisterReceiver(myBroadCast);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {

			} else {
				throw e;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter = new GridAdapter(this, bitmapList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the grid with the add icon as its only cell and wires the grid, back and send
	 * listeners; called once from onCreate.
	 */
	public void Init() {
		bitmapList = Collections.synchronizedList(new ArrayList<Bitmap>());
		noScrollgridview = (CustomGridView) findViewById(R.id.fatie_grid);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 默认有一张加图片图标
		bitmapList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused));

		adapter = new GridAdapter(this, bitmapList);
		noScrollgridview.setAdapter(adapter);
		// 点击事件
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cell 0 is always the add icon, so any other position is a picture.
				if (position == 0) {
					// Nine pictures besides the add icon fill the grid; no more can be added.
					if (bitmapList.size() > 9) {
						Toast.makeText(FaTieActivity.this,
								R.string.most_have_nine_pic, Toast.LENGTH_SHORT)
								.show();
					} else {
						// 图片选择器
						chooseType = 1;
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
						new PopupWindows(FaTieActivity.this, noScrollgridview);
					}
				} else {
					// 照片显示
					// 点击跳转图片查看器
					Intent intent = new Intent(FaTieActivity.this,
							PhotosActivity.class);
					// Grid cells are shifted by the icon, so tapping cell 3 opens picture index 2.
					intent.putExtra("ID", position - 1);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});

		// Hides the keyboard when the grid is touched; returning false lets the grid still handle
		// the touch as a click.
		noScrollgridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (v.getDrawingCache() == null) {
					// 隐藏输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				}

				return false;
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FaTieActivity.this.finish();

			}
		});
		activity_selectimg_send = (TextView) findViewById(R.id.tv_fabu);
		activity_selectimg_send.setOnClickListener(new View.OnClickListener() {
			String text;
			String sayTitle;

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Read on each click and kept in the listener's fields so the background thread
				// below sees the values from this click.
				text = et_text.getText().toString().trim();
				sayTitle = et_say_title.getText().toString().trim();
				// The post needs either non-empty text or at least one picture besides the icon;
				// e.g. empty text with one picture gives size 2 and passes.
				if ((text != null && !text.equals(""))
						|| bitmapList.size() > 1) {
					// This Tools dialog is closed by Tools.DissmisProgressDialog in both Volley
					// listeners.
					Tools.ShowProgressDialog("发布中...", FaTieActivity.this);
					// Runs on its own thread because waiting on the executor blocks for up to
					// several 500 ms sleeps.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// More than one entry means at least one real picture beside the icon.
							// shutdown() then polling isTerminated() every 500 ms waits until
							// every queued compress-and-upload task has appended its server paths
							// to picLists; after this the executor takes no new tasks, so
							// onActivityResult makes a new one for pictures added later.
							if (bitmapList.size() > 1) {
								exe.shutdown();
								while (!exe.isTerminated()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}

							String finalText = null;
							String finalTitle = null;
							// The title goes in the URL and is encoded here; the text goes in the
							// form, which the request encodes itself. If encoding throws, the title
							// stays null and the string "null" ends up in the URL.
							try {
								finalText = text;
								finalTitle = URLEncoder.encode(sayTitle,
										"utf-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							// The URL carries the stored session value and the encoded title under
							// "ldes"; picture paths are appended next.
							String url = Constant.FATIE
									+ "&plum_session_api="
									+ new SPUtils(FaTieActivity.this)
											.takePlumSession() + "&ldes="
									+ finalTitle;
							StringBuffer stringBuffer = new StringBuffer(url);

							String start = "&pimg[]=";
							System.out.println("--------------picLists:"
									+ picLists.size());
							// Each uploaded path is appended as a repeated key, e.g. two paths "a"
							// and "b" give "&pimg[]=a&pimg[]=b"; a picture whose upload failed
							// holds null and is left out.
							for (int i = 0; i < picLists.size(); i++) {
								if (picLists.get(i) == null) continue;
								stringBuffer.append(start);
								stringBuffer.append(picLists.get(i));
							}
							String finalUrl = stringBuffer.toString();

							// A new Volley queue is made for each send; its listeners are called
							// back on the main thread, so they can show toasts and start
							// activities.
							RequestQueue queue = Volley
									.newRequestQueue(FaTieActivity.this);
							final String finalText1 = finalText;
							System.out.println("--------------finalUrl:"
									+ finalUrl);
							StringRequest request = new StringRequest(
									Request.Method.POST, finalUrl,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {

											try {
												JSONObject jsonObject = new JSONObject(
														response);
												// A missing "ec" or "em" throws JSONException, which
												// is caught below; the progress dialog is still
												// closed after the catch.
												int ec = jsonObject.getInt("ec");
												String em = jsonObject
														.getString("em");
												// 200 means the post was accepted: the compressed
												// copies written for upload are removed and the app moves
												// to AlreadyMainActivity. 408 shows the server
												// message and exits the app; any other code only
												// shows the message.
												if (ec == 200) {
													// 删除图片开始
													for (int i = 0; i < pickedCopies
															.size(); i++) {
														// Deletes the compressed copies made from picked
														// pictures larger than 300 KB; smaller picked
														// originals are never added to this list, so they
														// are not deleted.
														pickedCopies.get(i).delete();
													}
													for (int i = 0; i < shotCopies
															.size(); i++) {
														shotCopies.get(i).delete();
													}
													// 删除图片结束
													Tools.DissmisProgressDialog();
													// The shared path list is emptied so a later post starts empty.
													MyApplication.getBmpPath().clear();
													
													// On success the toast text comes from data.msg, not
													// from em.
													JSONObject jsonObject2=jsonObject.getJSONObject("data");
													String msg=jsonObject2.getString("msg");
													Toast.makeText(
															FaTieActivity.this,
															msg,
															Toast.LENGTH_SHORT)
															.show();

													Intent intent = new Intent(
															FaTieActivity.this,
															AlreadyMainActivity.class);
												

													startActivity(intent);

													finish();
												} else if (ec == 408) {
													Toast.makeText(
															FaTieActivity.this,
															em,
															Toast.LENGTH_SHORT)
															.show();
													Tools.exitApp(FaTieActivity.this);
												} else {
													Toast.makeText(
															FaTieActivity.this,
															em,
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (JSONException e) {

												e.printStackTrace();
											}
											// Runs for every response code and after a JSON error,
											// so the dialog never stays up once a response
											// arrives.
											Tools.DissmisProgressDialog();

										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError volleyError) {
											System.out.println(volleyError
													.toString());
											Toast.makeText(
													FaTieActivity.this,
													R.string.network_is_wrong,
													Toast.LENGTH_SHORT).show();
											Tools.DissmisProgressDialog();
											// Also closes the activity's own static dialog, in
											// case a picture task left it showing.
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									}) {
								// The body text goes here as the form field "content"; Volley
								// form-encodes it, unlike the title in the URL.
								@Override
								protected Map<String, String> getParams()
										throws AuthFailureError {
									Map<String, String> map = new HashMap<String, String>();
									map.put("content", finalText1);
									return map;
								}
							};
							queue.add(request);
						}
					}).start();

				} else {
					Toast.makeText(FaTieActivity.this,
							R.string.teizi_or_picture_one, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("delete")) {
				int position = intent.getIntExtra("position", 0);
				// Bounds check keeps both lists in step; e.g. with the icon and two pictures (size
				// 3) and two paths, position 1 is accepted and removes bitmapList index 2 and
				// picLists index 1, while position 2 is ignored.
				if (position < 0 || position + 1 >= bitmapList.size()
						|| position >= picLists.size()) {
					return;
				}
				bitmapList.remove(position + 1);
				picLists.remove(position);
				// A new adapter is set on the grid so it redraws with the shortened list.
				adapter = new GridAdapter(FaTieActivity.this, bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);
			}

		}

	}

	/**
	 * Request code for the single-select picker branch of the popup's second button.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Request code for the camera intent; its result is handled in the TAKE_PICTURE case.
	 */
	private static final int TAKE_PICTURE = 3313;
	private Uri imageUri;
	private String mFileName;

	// 拍照获取 保存图片的路径
	private String filepath;

	// 拍照按钮 dialog
	public class PopupWindows extends PopupWindow {
		/**
		 * Builds and shows a full-screen, focusable popup anchored at the bottom of the parent,
		 * with camera, gallery and cancel buttons.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A non-null background lets outside touches and the back key dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// Opens the camera and closes the popup; with chooseType 1 this starts TAKE_PICTURE.
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo(chooseType);
					dismiss();
				}
			});
			// chooseType 1 opens the picker in multi-select mode for BACKPIC; otherwise it opens
			// single-select for PHOTO_PICKED_WITH_DATA. In both cases the upload type (1 or 2) is
			// stored through SPUtils first.
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (chooseType == 1) {
						new SPUtils(FaTieActivity.this).saveUploadType(1);
						Intent intent = new Intent(FaTieActivity.this,
								PictureActivity.class);
						intent.putExtra("isMultiSelect", true);
						startActivityForResult(intent, BACKPIC);
					} else {
						new SPUtils(FaTieActivity.this).saveUploadType(2);
						Intent intent = new Intent(FaTieActivity.this,
								PictureActivity.class);
						intent.putExtra("isMultiSelect", false);
						startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					}
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Shows a centered 300 by 300 dialog at 70 percent opacity and stores it in the static field,
	 * so the Handler's later dismiss closes this one.
	 */
	public void ShowProgressDialog(String msg, Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 将属性设置给窗体
		window.setGravity(Gravity.CENTER);
		lp.x = 100; // 新位置X坐标
		lp.y = 100; // 新位置Y坐标
		lp.width = 300; // 宽度
		lp.height = 300; // 高度
		lp.alpha = 0.7f; // 透明度
		window.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Builds the camera intent so the camera writes straight to a new file under
	 * Constant.FILEPATH; only type 1 actually starts the camera.
	 */
	public void photo(int type) {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 定义图片存放的位置
		filepath = Constant.FILEPATH;

		File file = new File(filepath);
		if (!file.exists())
			file.mkdirs();

		// 拍照所得相片的文件名
		mFileName = System.currentTimeMillis() + ".jpg";
		File realFile = new File(filepath + mFileName);
		imageUri = Uri.fromFile(realFile);
		// Kept in a field so the TAKE_PICTURE result can find the full-size shot after the camera
		// returns.
		realPath = realFile.getAbsolutePath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 指定输出文件的Uri

		if (type == 1) {
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled camera, is ignored entirely.
		if (Activity.RESULT_OK == resultCode) {
			// A send that failed has shut the pool down; pictures added after it need a new one.
			if (exe.isShutdown()) {
				exe = Executors.newSingleThreadExecutor();
			}

			switch (requestCode) {

			case TAKE_PICTURE:
				ShowProgressDialog("发布中...", this);
				// The task keeps its own file list and shot path; a later result must not change them.
				final ArrayList<File> oneFiles = new ArrayList<File>();
				// Copied into a local so the queued task keeps this shot's path even if another
				// photo overwrites the field first.
				final String realPath = this.realPath;
				runnable = new Runnable() {
					@Override
					public void run() {
						String pPath = null;
						try {
							// Returns the path of a compressed copy made from the full-size shot;
							// the copy is the file that gets uploaded.
							pPath = Bimp.getThumbUploadPath(realPath);
						} catch (Exception e) {
							e.printStackTrace();
							// No thumbnail: close the dialog and add nothing.
							handler.sendEmptyMessage(2);
							return;
						}
						shotCopies.add(new File(pPath));
						System.out.println("----------------pic1");
						oneFiles.add(new File(pPath));
						System.out.println("----------------pic2");
						// The thumbnail is added before the upload, and message 3 refreshes the
						// grid and closes the dialog, so the picture shows while the upload is
						// still running.
						Bitmap bitmap = Bimp.revitionImageSize(pPath, 1);
						bitmapList.add(bitmap);
						handler.sendEmptyMessage(3);
						// Blocks this pool thread until the server answers; the send button's wait
						// covers this upload.
						String result = UploadUtils.uploadFiles(oneFiles,
								Constant.UPLOADIMAGES);
						try {
							JSONObject jsonObject = new JSONObject(result);
							System.out
									.println("---------------jsonObject:"
											+ jsonObject.toString());
							int ec = jsonObject.getInt("ec");
							if (ec == 200) {
								JSONObject jsonObject1 = jsonObject
										.getJSONObject("data");
								JSONArray jsonArray = jsonObject1
										.getJSONArray("path");
								int length = jsonArray.length();
								for (int i = 0; i < length; i++) {
									System.out
											.println("-11----------添加图片到picLsits"
													+ jsonArray.getString(i));
									picLists.add(jsonArray.getString(i));
								}

								// The full-size camera shot is deleted only when the upload
								// succeeded; the compressed copy stays in shotCopies until the post is
								// sent.
								if (new File(realPath).isFile()) {
									new File(realPath).delete();
								}
							} else {
								// A failed upload keeps its place in picLists as null.
								picLists.add(null);
								final String em = jsonObject.getString("em");
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(FaTieActivity.this, em,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							picLists.add(null);
						}

						// Refreshes the grid again once the upload has finished, whatever its
						// outcome.
						handler.sendEmptyMessage(1);

					}
				};
				exe.submit(runnable);
				break;
			case 2233:
				// Replaces picLists with the app-wide path list itself, so later additions go into
				// that shared list.
				picLists = MyApplication.getBmpPath();
				break;

			case BACKPIC:
				// The picker returns the chosen file paths under the "list" extra.
				ArrayList<String> paths = data.getStringArrayListExtra("list");
				if (paths.size() > 0) {
					ShowProgressDialog("发布中...", this);
					final ArrayList<File> moreFiles = new ArrayList<File>();
					// All chosen pictures are handled in one task, so their server paths land in
					// picLists as a contiguous, ordered block.
					runnable = new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i < paths.size(); i++) {
								File file1 = new File(paths.get(i));
								// Size in KB; e.g. a 450,000-byte file gives about 439.5 KB, is
								// over 300 and gets compressed, while a 200,000-byte file (about
								// 195 KB) is uploaded as it is.
								double sourceFileSize = file1.length() / 1024.0;
								if (sourceFileSize > 300) {
									String yasuo = null;
									try {
										yasuo = Bimp
												.getThumbUploadPath(paths.get(i));
									} catch (Exception e1) {
										e1.printStackTrace();
										// This picture is left out; the others still go on.
										continue;
									}
									bitmapList.add(Bimp.revitionImageSize(
											yasuo, 1));
									pickedCopies.add(new File(yasuo));
									System.out.println("--------------time1"
											+ i);
									moreFiles.add(new File(yasuo));
									System.out.println("--------------time2"
											+ i);
								} else {

									bitmapList.add(Bimp.revitionImageSize(
											paths.get(i), 1));
									moreFiles.add(new File(paths.get(i)));
								}
								// Refreshes the grid after each picture so thumbnails appear one
								// by one.
								handler.sendEmptyMessage(1);
							}
							// Closes the dialog before the upload starts; the upload keeps running
							// in the background and the send button waits for it.
							handler.sendEmptyMessage(2);
							// 上传图片到服务器
							String result = UploadUtils.uploadFiles(moreFiles,
									Constant.UPLOADIMAGES);
							try {
								JSONObject jsonObject = new JSONObject(result);
								int ec = jsonObject.getInt("ec");
								if (ec == 200) {
									JSONObject jsonObject1 = jsonObject
											.getJSONObject("data");
									JSONArray jsonArray = jsonObject1
											.getJSONArray("path");
									int length = jsonArray.length();
									for (int i = 0; i < length; i++) {
										// 将图片path转成字符串后添加到数组中
										picLists.add(jsonArray.getString(i));
										System.out
												.println("-22----------添加图片到picLsits"
														+ jsonArray.getString(i));
									}
								} else {
									// Failed uploads keep their places in picLists as null.
									picLists.addAll(Collections.<String>nCopies(moreFiles.size(), null));
									final String em = jsonObject.getString("em");
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(FaTieActivity.this, em,
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								picLists.addAll(Collections.<String>nCopies(moreFiles.size(), null));
							}
						}
					};
					exe.submit(runnable);
				}

				break;

			default:
				break;
			}
		}
	}

	private String realPath;

	/**
	 * Shows one thumbnail per entry of the shared bitmap list, with the add icon as the first
	 * cell.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Bitmap> bitmaps;

		public GridAdapter(Context context, List<Bitmap> bitmaps) {
			inflater = LayoutInflater.from(context);
			this.bitmaps = bitmaps;
		}

		/**
		 * The count includes the add icon, so the grid always has at least one cell.
		 */
		public int getCount() {
			return (bitmaps.size());
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Size 1 means only the icon is present, so the icon resource is decoded and shown.
			if (bitmaps.size() == 1) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 5) {
					holder.image.setVisibility(View.GONE);
				}
			} else {

				// Position maps straight into the list, so cell 0 shows the stored icon and later
				// cells show the pictures.
				holder.image.setImageBitmap(bitmaps.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.KEYCODE_BACK) {
		}
		return super.onKeyDown(keyCode, event);
	}

	private Runnable runnable;
	private List<File> shotCopies;
	private List<File> pickedCopies;
	private ArrayList<File> moreFiles;
	private ArrayList<File> oneFiles;

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread. Code 1 rebuilds the grid, 2 closes the dialog, and any other code does both.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				adapter = new GridAdapter(FaTieActivity.this, bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);
			} else if (msg.what == 2) {
				// Relies on ShowProgressDialog having set the static dialog before the task that
				// sends this message was queued.
				dialog.dismiss();
			} else {
				adapter = new GridAdapter(FaTieActivity.this, bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);
				dialog.dismiss();
			}
		}
	};
	/**
	 * Server paths of uploaded pictures in grid order; a null marks a picture whose upload failed
	 * and is skipped when the URL is built.
	 */
	private List<String> picLists;
}
