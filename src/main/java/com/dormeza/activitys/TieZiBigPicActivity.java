package com.dormeza.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.dormeza.fragment.BigPicFragment;
import com.dormeza.gangxinapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the image URLs in "piclist", opening at "position".
 */
public class TieZiBigPicActivity extends FragmentActivity {
	private ViewPager pager;
	private FragmentPagerAdapter adapter;
	private List<BigPicFragment> fgs;

	private int position;
	private int isHead;
	private ArrayList<String> imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.big_pic_layout);

		imgList = new ArrayList<String>();
		// The "piclist" extra must be present; it replaces the empty list created above.
		imgList = getIntent().getStringArrayListExtra("piclist");
		position = getIntent().getIntExtra("position", 0);
		isHead = getIntent().getIntExtra("isHead", 0);
		pager = (ViewPager) findViewById(R.id.viewpager);

		fgs = new ArrayList<BigPicFragment>();
		for (int i = 0; i < imgList.size(); i++) {
			// All page fragments are created up front and kept in fgs, and getItem returns these
			// same instances. Each gets its index as "id", its URL as "url" (kept when the system
			// recreates it) and the shared isHead flag.
			BigPicFragment fg = new BigPicFragment(imgList.get(i));
			Bundle bundle = new Bundle();
			bundle.putInt("id", i);
			bundle.putInt("isHead", isHead);
			bundle.putString("url", imgList.get(i));
			fg.setArguments(bundle);
			fgs.add(fg);
		}
		FragmentManager fm = getSupportFragmentManager();
		adapter = new FragmentPagerAdapter(fm) {

			@Override
			public Fragment getItem(int position) {
				return fgs.get(position);
			}

			@Override
			public int getCount() {
				return fgs.size();
			}
		};
		pager.setAdapter(adapter);
		// ViewPager clamps a position outside the list to the first or last page.
		pager.setCurrentItem(position);
	}
}
