package com.dormeza.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dormeza.beans.Constant;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.Tools;
import com.dormeza.views.ZoomImageView;

/**
 * Suppressed because of the constructor that takes the URL.
 */
@SuppressLint("ValidFragment")
public class BigPicFragment extends Fragment {

	private String picUrl;
	private Button btnSave;
	private ZoomImageView imageView;
	private ProgressBar waitPic;
	private Bitmap bigbitmap;
	private int isHead;

	public BigPicFragment(String url) {
		picUrl = url;
	}

	/**
	 * Needed when the system recreates the fragment; picUrl then comes from the arguments' "url".
	 */
	public BigPicFragment(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.load_big_pic, null);

		btnSave = (Button) view.findViewById(R.id.btnSavePhone);
		imageView = (ZoomImageView) view.findViewById(R.id.img_big_pic);
		waitPic = (ProgressBar) view.findViewById(R.id.waitPic);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.saveImageToGallery(getActivity(), bigbitmap);
			}
		});
		
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (imageView != null) {
			loadImage();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Requires arguments carrying "isHead" and "url". They are read before loading because
		// loadImage builds the URL from them.
		isHead = getArguments().getInt("isHead");
		picUrl = getArguments().getString("url");
		if (getUserVisibleHint() && imageView != null) {
			loadImage();
		}
		super.onActivityCreated(savedInstanceState);
	}

	public void loadImage() {
		// No memory cache, only disk. RGB_565 uses 2 bytes per pixel, so a 1080×1920 image takes
		// about 4.1 MB instead of 8.3 MB at ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Config.RGB_565)
				.build();
		String imgUrl;
		// 头像使用完整地址，其他图片需拼接服务器地址
		if (isHead == 1) {
			imgUrl = picUrl;
		}else {
			imgUrl = Constant.BASEURL +picUrl;
		}
		System.out.println("------------------isHead:"+isHead+"---imgUrl:"+imgUrl);
		ImageLoader.getInstance().displayImage(imgUrl,
				imageView, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view,
							FailReason failReason) {
						waitPic.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.img_shibai);
					}

					@Override
					public void onLoadingComplete(String s, View view,
							Bitmap bitmap) {
						waitPic.setVisibility(View.GONE);
						// Until loading completes, bigbitmap is null when the save button is
						// pressed.
						bigbitmap = bitmap;
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						waitPic.setVisibility(View.GONE);
					}
				});
	}
}
