// Stand-in for AndBase's AbImageDownloader: shows a picture from a URL through Universal Image Loader.
package com.ab.bitmap;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AbImageDownloader {
    private int loadingImage;
    private int errorImage;

    /**
     * The context goes unused: pictures load through the shared Universal Image Loader, not
     * AndBase's own image cache.
     */
    public AbImageDownloader(Context context) {
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void setErrorImage(int resId) {
        errorImage = resId;
    }

    public void display(ImageView imageView, String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageOnFail(errorImage)
                .showImageForEmptyUri(errorImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
