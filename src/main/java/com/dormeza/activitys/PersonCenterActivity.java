/*
 * Shows the signed-in user's profile, loaded from PersonDBManager, and lets each row be changed.
 * Name, area, company and description are edited in other activities started for result. On
 * return, onActivityResult reloads the bean from the database and refreshes one label. Sex and
 * category are picked in dialogs here and sent as GET requests on the shared Volley queue; on ec
 * 200 the bean and the database are updated, and for sex SPUtils as well. The avatar goes from the
 * gallery picker or the camera into CropImageActivity, then a background thread uploads the
 * cropped file and reports back through handler, which updates the views on the main thread.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbStrUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.beans.Constant;
import com.dormeza.beans.PersonBean;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.utils.Tools;
import com.dormeza.utils.UploadUtils;
import com.dormeza.views.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonCenterActivity extends Activity implements View.OnClickListener {

    private TextView title;
    private ImageView back;
    private RelativeLayout rl_head;
    private RelativeLayout rl_area;
    private RelativeLayout rl_name;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_company;
    private RelativeLayout rl_type;
    private RelativeLayout rl_shuoming;
    /**
     * Labels showing the current values; despite the et_ prefix they are TextViews, written by
     * setViewMsg, onActivityResult and the dialog callbacks.
     */
    private TextView et_area;
    private TextView et_conpany;
    private TextView et_name;
    private TextView et_sex;
    private TextView et_shuoming;
    private TextView et_type;
    private CircleImageView civ_header_img;//头像
    /**
     * One Volley queue created in onCreate; requestCompanyList and both dialog requests add to it,
     * so it must exist before any of them run.
     */
    private RequestQueue queue;
    /**
     * Local store of the profile; each edit made here writes the bean back with updatePerson, and
     * returns from editor screens read it again with findPerson.
     */
    private PersonDBManager dbManager;
    /**
     * Current profile bean, passed as a Serializable extra to each editor screen and replaced by a
     * fresh findPerson result after edits.
     */
    private PersonBean person;
    /**
     * Order matters: the avatar dialog's switch treats index 0 as the gallery picker and index 1
     * as the camera.
     */
    private String[] items = { "选择本地图片", "拍照" };

    /**
     * Request codes for onActivityResult; the gallery and camera results both lead to a second
     * request with CAMERA_CROP_DATA, whose result starts the upload.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册获取图片
    private static final int CAMERA_CROP_DATA = 3022;// 裁剪
    private static final int CAMERA_WITH_DATA = 3023;// 拍照

    /**
     * imagePath is the gallery result, newPath the cropped file to upload, and imgPath the full
     * path the camera writes to.
     */
    private String imagePath;
    private String newPath;
    private String imgPath;
    /**
     * PHOTO_DIR is never assigned here, so new File(PHOTO_DIR, imgPath) resolves to imgPath alone,
     * because a null parent makes the File constructor use the child path as given.
     */
    private File PHOTO_DIR = null;
    private File mCurrentPhotoFile;

    /**
     * Parallel lists filled by requestCompanyList: list_company holds category names for the
     * dialog and com_list the numeric ids, so index i in one always matches index i in the other.
     */
    private List<String> list_company = new ArrayList<String>();
    private List<Integer> com_list = new ArrayList<Integer>();
    private String mFileName; // 文件名字
    /**
     * Set by doTakePhoto and cleared only after a successful upload of a camera photo; it selects
     * which file the upload thread deletes.
     */
    private boolean isCamera;
    /**
     * URL returned by the upload; written on the upload thread before handler gets what 0, which
     * reads it to redraw the header.
     */
    private String avatar;
    /**
     * Single-element list with the avatar URL, handed to the full-size viewer; it is created in
     * setViewMsg, so it stays null when no profile was stored.
     */
    private ArrayList<String> listAvatar;
    /**
     * Request codes for the editor screens; on each return the matching label is refreshed from
     * the database.
     */
    private static final int REVISENAME = 1100;
    private static final int REVISEAREA = 1101;
    private static final int REVISECOM = 1102;
    private static final int REVISESHUO = 1103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_personcenter);
        // Views are looked up first because setViewMsg writes into them, and the queue is created
        // before requestCompanyList adds its request.
        initView();
        queue = Volley.newRequestQueue(this);
        dbManager = new PersonDBManager(this);
        // With no stored profile the labels keep their layout defaults and listAvatar is not
        // created.
        person = dbManager.findPerson();
        if (person != null) {
            setViewMsg(person);
        }
        // Fetched once per screen; the category dialog lists whatever has arrived by the time it
        // opens.
        requestCompanyList();
    }

    /**
     * Binds the rows and labels, gives all seven rows the same pressed-state background, and
     * routes every click, including the header image and back arrow, to onClick.
     */
    public void initView() {
        civ_header_img= (CircleImageView) findViewById(R.id.person_header);
        rl_head= (RelativeLayout) findViewById(R.id.head_img_layout);
        rl_area= (RelativeLayout) findViewById(R.id.person_layout_area);
        rl_name= (RelativeLayout) findViewById(R.id.person_layout_name);
        rl_sex= (RelativeLayout) findViewById(R.id.person_layout_sex);
        rl_company= (RelativeLayout) findViewById(R.id.person_layout_company);
        rl_type= (RelativeLayout) findViewById(R.id.person_layout_type);
        rl_shuoming= (RelativeLayout) findViewById(R.id.person_layout_shuoming);

        et_area= (TextView) findViewById(R.id.person_area);
        et_conpany= (TextView) findViewById(R.id.person_company);
        et_name= (TextView) findViewById(R.id.person_name);
        et_sex= (TextView) findViewById(R.id.person_sex);
        et_shuoming= (TextView) findViewById(R.id.person_shuoming);
        et_type= (TextView) findViewById(R.id.person_type);

        title= (TextView) findViewById(R.id.top_title);
        back= (ImageView) findViewById(R.id.top_back);
        back.setOnClickListener(this);
        title.setText("个人中心");

        //设置背景
        rl_head.setBackgroundResource(R.drawable.btn_relative_selector);
        rl_area.setBackgroundResource(R.drawable.btn_relative_selector);
        rl_name.setBackgroundResource(R.drawable.btn_relative_selector);
        rl_sex.setBackgroundResource(R.drawable.btn_relative_selector);
        rl_company.setBackgroundResource(R.drawable.btn_relative_selector);
        rl_type.setBackgroundResource(R.drawable.btn_relative_selector);
        rl_shuoming.setBackgroundResource(R.drawable.btn_relative_selector);

        rl_head.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_company.setOnClickListener(this);
        rl_type.setOnClickListener(this);
        rl_shuoming.setOnClickListener(this);
        civ_header_img.setOnClickListener(this);
    }

    private void setViewMsg(PersonBean bean) {
        et_name.setText(bean.getNickname());
        et_type.setText(bean.getCategory_name());
        et_shuoming.setText(bean.getDes());
        // Sex comes from SPUtils rather than the bean; true means man, matching the sex dialog and
        // its saveSex calls.
        if(!new SPUtils(this).takeSex()){
            et_sex.setText(R.string.register_woman);
        }else{
            et_sex.setText(R.string.register_man);
        }
        // getP_name, getC_name and getA_name are joined with hyphens, so values X, Y and Z give
        // "X-Y-Z"; the same format is rebuilt after REVISEAREA.
        et_area.setText(bean.getP_name()+"-"+bean.getC_name()+"-"+bean.getA_name());
        et_conpany.setText(bean.getCompany());

        // ImageLoader fills the circular header from the avatar URL without blocking this method.
        ImageLoader.getInstance().displayImage(bean.getAvatar(),
                civ_header_img);

        listAvatar = new ArrayList<String>();
        listAvatar.add(bean.getAvatar());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; rows edited elsewhere start an editor for result with
        // the current bean under "person", while the header, sex and type rows open dialogs here.
        switch (v.getId()){
            case R.id.top_back:
                this.finish();
                break;
            case R.id.head_img_layout: //设置头像
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The picker is started with isMultiSelect false, and its chosen
                                // path comes back in onActivityResult under
                                // PHOTO_PICKED_WITH_DATA.
                                Intent intent1 = new Intent(getApplicationContext(),PictureActivity.class);
                                intent1.putExtra("isMultiSelect", false);
                                startActivityForResult(intent1,PHOTO_PICKED_WITH_DATA);
                                break;
                            case 1:
                                doTakePhoto();
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.person_header:
                // Tapping the round image itself, not its row, opens the full-size viewer at
                // position 0 of listAvatar with isHead set to 1.
                Intent intentHeader = new Intent(this,TieZiBigPicActivity.class);
                Bundle bundleHeader = new Bundle();
                bundleHeader.putStringArrayList("piclist",listAvatar);
                bundleHeader.putInt("position",0);
                bundleHeader.putInt("isHead",1);
                intentHeader.putExtras(bundleHeader);
                startActivity(intentHeader);
                break;
            case R.id.person_layout_name://修改名字
                Intent intent1 = new Intent(this,PersonReviseNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("person", person);
                intent1.putExtras(bundle);
                startActivityForResult(intent1,REVISENAME);
                break;
            case R.id.person_layout_sex: //修改性别
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("性别");
                final String[] sexes = { "女", "男" };
                builder1.setItems(sexes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        // The current sex is read from SPUtils at click time; dialog index 0 is
                        // woman and 1 is man, and the same index is sent as the sex value.
                        boolean isMan = new SPUtils(PersonCenterActivity.this).takeSex();
                        // 选择与当前性别相同时不做修改
                        if(isMan&&which==1){

                        }else if(!isMan&&which==0){

                        }else {
                            // The session from SPUtils is appended straight after
                            // Constant.REVISEPERSON, then &sex=; choosing 男 gives a URL ending in
                            // &sex=1.
                            String url = Constant.REVISEPERSON + new SPUtils(
                                    PersonCenterActivity.this).takePlumSession() + "&sex="+ which;
                            Tools.ShowProgressDialog("更改中...", PersonCenterActivity.this);
                            StringRequest request = new StringRequest(
                                    Request.Method.GET, url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            try {
                                                JSONObject object = new JSONObject(s);
                                                // Only ec 200 changes anything locally: label, bean,
                                                // saved sex flag and database row, in that order;
                                                // any other code shows the server's em text.
                                                if (object.getInt("ec") == 200) {
                                                    if(which==1){
                                                        et_sex.setText(R.string.register_man);
                                                        person.setSex(1);
                                                        new SPUtils(PersonCenterActivity.this)
                                                                .saveSex(true);
                                                    }else{
                                                        et_sex.setText(R.string.register_woman);
                                                        person.setSex(0);
                                                        new SPUtils(PersonCenterActivity.this)
                                                                .saveSex(false);
                                                    }
                                                    dbManager.updatePerson(person);
                                                    String msg = object.getString("msg");
                                                    Toast.makeText(PersonCenterActivity.this,msg,Toast.LENGTH_SHORT).show();
                                                } else {
                                                    String em = object.getString("em");
                                                    Toast.makeText(PersonCenterActivity.this,em,Toast.LENGTH_SHORT).show();
                                                }
                                                Tools.DissmisProgressDialog();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            // A network failure closes the progress dialog and
                                            // shows the Volley error text; nothing local changes.
                                            Tools.DissmisProgressDialog();
                                            Toast.makeText(PersonCenterActivity.this,volleyError.toString(),Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            queue.add(request);
                        }
                    }
                });
                builder1.show();
                break;
            case R.id.person_layout_area: //修改地区
                Intent intentArea = new Intent(this, PersonAreaActivity.class);
                Bundle bundlea = new Bundle();
                bundlea.putSerializable("person", person);
                intentArea.putExtras(bundlea);
                startActivityForResult(intentArea,REVISEAREA);
                break;
            case R.id.person_layout_company: //修改公司
                Intent intent3 = new Intent(this,ReviseCompanyActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("person", person);
                intent3.putExtras(bundle3);
                startActivityForResult(intent3,REVISECOM);
                break;
            case R.id.person_layout_type: //修改类别
                reviseType();
                break;
            case R.id.person_layout_shuoming: //简述说明
                Intent intent1p = new Intent(this,ShuoMingActivity.class);
                Bundle bundle1p =new Bundle();
                bundle1p.putSerializable("person", person);
                intent1p.putExtras(bundle1p);
                startActivityForResult(intent1p,REVISESHUO);
                break;
        }
    }

    /**
     * Builds the category dialog from list_company and, on a new choice, sends the matching id
     * from com_list; an empty list yields a dialog with no items.
     */
    private void reviseType() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("类别");
        String[] categoryNames = new String[list_company.size()];
        list_company.toArray(categoryNames);
        builder1.setItems(categoryNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                System.out.println("which:"+which);
                // Picking the category already stored sends nothing. Example: with com_list [3, 5]
                // and list_company ["A", "B"], tapping the second item sends &cate=5 unless the
                // bean's category is already 5.
                if(com_list.get(which).intValue()!=person.getCategory()){
                    String url = Constant.REVISEPERSON + new SPUtils(
                            PersonCenterActivity.this).takePlumSession() + "&cate="+ String.valueOf(com_list.get(which));
                    System.out.println("-------url:" + url);
                    Tools.ShowProgressDialog("更改中...", PersonCenterActivity.this);
                    StringRequest request = new StringRequest(
                            Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject object = new JSONObject(s);
                                        if (object.getInt("ec") == 200) {
                                            // On ec 200 the bean gets both id and name and is
                                            // saved, then person is reloaded from the database so
                                            // it matches the stored row.
                                            person.setCategory(com_list.get(which));
                                            person.setCategory_name(list_company.get(which));
                                            dbManager.updatePerson(person);
                                            et_type.setText(list_company.get(which));
                                            person = dbManager.findPerson();
                                            String msg = object.getString("msg");
                                            Toast.makeText(PersonCenterActivity.this,msg,Toast.LENGTH_SHORT).show();
                                        } else {
                                            String em = object.getString("em");
                                            Toast.makeText(PersonCenterActivity.this,em,Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Placed outside the try, so the progress dialog closes after
                                    // success codes, error codes and parse failures alike.
                                    Tools.DissmisProgressDialog();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Tools.DissmisProgressDialog();
                            Toast.makeText(PersonCenterActivity.this,volleyError.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                    queue.add(request);
                }
            }
        });
        builder1.show();
    }

    /**
     * 获取各个主页类型
     */
    public void requestCompanyList() {
        // Expects data to be an object mapping numeric id strings to names; each pair is appended
        // to both lists in the same step, in whatever order data.keys() yields.
        String url = Constant.COMPANYTYPE;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("ec") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator<String> keys = data.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String value = data.getString(key);
                                    list_company.add(value);
                                    // Integer.valueOf parses the key, so {"3":"A"} adds "A" to
                                    // list_company and 3 to com_list.
                                    com_list.add(Integer.valueOf(key));
                                }
                            } else {
                                Toast.makeText(PersonCenterActivity.this, "请求失败",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored; the lists stay as they were, which is empty on the first
            // load.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        queue.add(request);
    }

    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void doTakePhoto() {
        // Set first so the upload thread later knows the cropped image came from the camera.
        isCamera = true;
        // 拍照前请检查是否有SD卡，并将拍照获取到的图片保存到SD卡
        try {
            // 用于保存调用相机拍照后所生成的文件
            mFileName = System.currentTimeMillis() + ".jpg";
            String filepath;

            // Without mounted external storage the photo goes to the app-private directory from
            // getDir("mediaFiles"), which Android creates if needed; otherwise Constant.FILEPATH
            // is created with mkdirs when absent.
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (!sdCardExist) {
                File mediaFilesDir = getDir("mediaFiles",
                        Context.MODE_WORLD_READABLE);
                filepath = mediaFilesDir.getPath();
            } else {
                filepath = Constant.FILEPATH;
                File outputpath = new File(filepath);
                if (!outputpath.exists()) {
                    outputpath.mkdirs();
                }
            }
            // The file name is the current time in milliseconds plus .jpg, so each shot gets its
            // own file under filepath.
            imgPath = filepath + "/" + mFileName;
            mCurrentPhotoFile = new File(PHOTO_DIR, imgPath); // 给新照的照片文件命名
            // EXTRA_OUTPUT tells the camera app to write the full image to mCurrentPhotoFile, so
            // CAMERA_WITH_DATA reads the path from that field rather than from the result intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(),
                    "未找到系统相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The four editor codes reload the bean on every return regardless of resultCode, so each
        // label shows whatever the database holds after the editor closes.
        switch (requestCode) {
            case REVISENAME:
                person = dbManager.findPerson();
                et_name.setText(person.getNickname());
                break;
            case REVISEAREA:
                person = dbManager.findPerson();
                et_area.setText(person.getP_name()+"-"+person.getC_name()+"-"+person.getA_name());
                break;
            case REVISECOM:
                person = dbManager.findPerson();
                et_conpany.setText(person.getCompany());
                break;
            case REVISESHUO:
                person = dbManager.findPerson();
                et_shuoming.setText(person.getDes());
                break;
            case PHOTO_PICKED_WITH_DATA: // 调用Gallery返回的结果
                // The gallery result is handled only when data is non-null; an empty imagepath
                // shows a toast and stops before cropping.
                if(data!=null){
                    imagePath = data.getStringExtra("imagepath");
                    if (AbStrUtil.isEmpty(imagePath)) {
                        Toast.makeText(this.getApplicationContext(),
                                "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both the gallery and the camera path send the image to CropImageActivity
                    // under PATH with CAMERA_CROP_DATA, so a single branch handles the upload.
                    Intent intent1 = new Intent(this,CropImageActivity.class);
                    intent1.putExtra("PATH", imagePath);
                    startActivityForResult(intent1,CAMERA_CROP_DATA);
                }
                break;
            case CAMERA_CROP_DATA: // 裁剪完成，上传头像
                if(data!=null){
                    // The cropped file path comes back under "image"; a null or empty value stops
                    // with a toast.
                    newPath = data.getStringExtra("image");
                    if ("".equals(newPath) || newPath == null) {
                        Toast.makeText(this.getApplicationContext(),"图片路径不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The progress dialog opened here is closed by handler for what 0 and 1; the
                    // upload runs on its own thread because uploadFile returns the server response
                    // directly.
                    Tools.ShowProgressDialog("更改中...", this);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The session from SPUtils is appended to the avatar endpoint; the
                            // cropped file and "logo.jpg" go to uploadFile, and the returned text
                            // is parsed as JSON.
                            String uploadURL = Constant.BASEURL + "/api.php?map=api_member_change_avatar&plum_session_api=" +
                                    new SPUtils(PersonCenterActivity.this).takePlumSession();
                            System.out.println("uploadUrl:"+uploadURL);
                            String result = UploadUtils.getInstance().uploadFile(
                                    new File(newPath), "logo.jpg", uploadURL);
                            System.out.println("result:"+result);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                                int ec = jsonObject.getInt("ec");
                                final String em= jsonObject.getString("em");
                                // ec 200 stores the new avatar URL in the preferences, the bean,
                                // listAvatar and the database. ec 408 shows em and then calls
                                // Tools.exitApp. Any other ec passes em to handler as what 1.
                                if(ec ==200){
                                    System.out.println("上传成功");
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // avatar is stored in the field before the message is sent, so
                                    // handler shows the new URL; the bean and listAvatar are
                                    // changed on this worker thread.
                                    avatar = data.getString("avatar");
                                    new SPUtils(PersonCenterActivity.this).saveUserAvatar(avatar);
                                    person.setAvatar(avatar);
                                    listAvatar.clear();
                                    listAvatar.add(avatar);
                                    dbManager.updatePerson(person);
                                    Message msg = new Message();
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                    // For a camera photo the original shot is deleted and isCamera
                                    // is reset; for a gallery pick the cropped file at newPath is
                                    // deleted.
                                    if(isCamera){
                                        if (mCurrentPhotoFile.isFile()) {
                                            mCurrentPhotoFile.delete();
                                        }
                                        isCamera =false;
                                    }else{
                                        File f= new File(newPath);
                                        f.delete();
                                    }
                                }else if(ec==408){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PersonCenterActivity.this, em, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    Tools.exitApp(PersonCenterActivity.this);
                                }else{
                                    Message msg = new Message();
                                    msg.what = 1;
                                    Bundle bd = new Bundle();
                                    bd.putString("em", em);
                                    msg.setData(bd);
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 返回的不是 JSON（如网络失败）：关闭进度框并提示
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle bd = new Bundle();
                                bd.putString("em", getString(R.string.network_is_wrong));
                                msg.setData(bd);
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();
                }

                break;
            // A cancelled camera, or a screen recreated since the photo was asked for, opens no
            // crop screen.
            case CAMERA_WITH_DATA: // 照相机程序返回的,再次调用图片剪辑程序去修剪图片
                if (resultCode != RESULT_OK || mCurrentPhotoFile == null) {
                    break;
                }
                // The camera wrote to mCurrentPhotoFile, so its absolute path is what the crop
                // screen loads.
                String path = mCurrentPhotoFile.getAbsolutePath();
                Intent intent2 = new Intent(this,CropImageActivity.class);
                intent2.putExtra("PATH", path);
                startActivityForResult(intent2,CAMERA_CROP_DATA);

                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. what 0 means the upload succeeded and redraws the header from avatar;
     * what 1 carries an error text under em; other values are ignored.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                Tools.DissmisProgressDialog();
                Toast.makeText(PersonCenterActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                ImageLoader.getInstance().displayImage(avatar,civ_header_img);
            }else if(msg.what==1){
                Tools.DissmisProgressDialog();
                String em = msg.getData().getString("em");
                Toast.makeText(PersonCenterActivity.this, em, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
