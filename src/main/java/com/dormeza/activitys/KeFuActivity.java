/*
 * Shows the account given by MyApplication's getKefu getters: its avatar is loaded into kefuImg
 * when the screen is created. Tapping the list row opens TieZiListActivity for that account, and
 * tapping the avatar opens it in TieZiBigPicActivity.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.dormeza.gangxinapp.R;

import java.util.ArrayList;

public class KeFuActivity extends Activity{
	
	private ImageView back;
    private TextView title;
    private RelativeLayout kfTieZiList;
    private ImageView headerImg;
    private ImageView kefuImg;
    private AbImageDownloader imageDownloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kefu_layout);
		imageDownloader = new AbImageDownloader(this);
		kefuImg = (ImageView) findViewById(R.id.kefuImg);
        imageDownloader.display(kefuImg, MyApplication.getInstance().getKefuAvatar());
		back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);
        kfTieZiList = (RelativeLayout) findViewById(R.id.kefuTieZiList);
        // Uses the same id as kefuImg, so both fields point to the one avatar view and this
        // listener answers taps on the displayed image.
        headerImg = (ImageView) findViewById(R.id.kefuImg);
        title.setText(R.string.kefu);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        kfTieZiList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KeFuActivity.this,TieZiListActivity.class);
				// The receiver gets personId, the name and type 4 as extras.
				intent.putExtra("personId", Integer.valueOf(MyApplication.getInstance().getKefuMid()));
				intent.putExtra("name", MyApplication.getInstance().getKefuName());
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});
        headerImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The viewer takes a list of pictures. A one-item list at position 0 shows only
				// the avatar, and isHead is set to 1.
				ArrayList<String> listAvatar = new ArrayList<>();
		        listAvatar.add(MyApplication.getInstance().getKefuAvatar());
		        Intent intentHeader = new Intent(KeFuActivity.this, TieZiBigPicActivity.class);
		        Bundle bundleHeader = new Bundle();
		        bundleHeader.putStringArrayList("piclist", listAvatar);
		        bundleHeader.putInt("position", 0);
		        bundleHeader.putInt("isHead", 1);
		        intentHeader.putExtras(bundleHeader);
		        startActivity(intentHeader);
			}
		});
	}
}
