/*
 * Loads photos, shrinks them and JPEG-compresses them, then writes the results to a gangtakepic
 * folder on external storage. getThumbUploadPath and simapleCompress both end in saveImg, which
 * writes the file and recycles the bitmap it was given. resizeWidth and compressSize are static
 * settings read by getThumbUploadPath and getimage, so changing them affects every later call. The
 * public static lists bmp, drr, linkBmp and linkDir are not read by these methods, and clearBmp
 * empties only bmp and drr.
 */
package com.dormeza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.dormeza.activitys.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
	/**
	 * Target width in pixels; getThumbUploadPath and getimage scale wider images down to it and
	 * leave narrower ones as they are.
	 */
	public static int resizeWidth = 960;
	/**
	 * Limit in kilobytes for the JPEG bytes in getThumbUploadPath's shrink loop; 100 means 102400
	 * bytes.
	 */
	public static int compressSize = 100;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<Bitmap> linkBmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static List<String> linkDir = new ArrayList<String>();
	/**
	 * 读取指定路径的图片
	 * @param file_path 图片路径
	 * @param type 类型，仅用于打印日志
	 * @return 解码后的图片
	 */
	public static Bitmap revitionImageSize(String file_path, int type) {
		System.out.println("tdot: file path = " + file_path + "; type =" + type);
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file_path, newOpts);
		newOpts.inSampleSize = 1;
		newOpts.inJustDecodeBounds = false;

		// This decode is given no options, so the bitmap keeps the file's full resolution; it is
		// null if the file cannot be decoded, and the log line below would then throw a
		// NullPointerException.
		bitmap = BitmapFactory.decodeFile(file_path);
		MyApplication.addBmpPath(file_path);
		System.out.println("tdot: width= " + bitmap.getWidth()+ ";height=" + bitmap.getHeight()+ ";size="+ bitmap.getByteCount());
		return bitmap;
	}
	
	/**
	 * 按宽度计算图片采样率
	 * @param options 已读取尺寸的图片参数
	 * @param reqWidth 目标宽度
	 * @param reqHeight 目标高度（未使用）
	 * @return 采样率
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Rounds the ratio to the nearest whole number: for example, width 3000 and reqWidth 960
		// give 3.125, which becomes 3. Widths at or below reqWidth keep a sample size of 1.
		if (width > reqWidth) {
			// 计算出实际宽度和目标宽度的比率
			inSampleSize = Math.round((float)width / reqWidth);
		}

		return inSampleSize;
	}

	public static void clearBmp(){
		bmp.clear();
		drr.clear();
	}


	/**
	 * 等比缩放并压缩图片后保存
	 * @param oldPath 原图路径
	 * @return 保存后的图片路径
	 * @throws Exception
	 */
	public static String getThumbUploadPath(String oldPath) throws Exception {

		System.out.println("--------------开始裁剪："+ Tools.getCurrentTime());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of the decoded
		// bitmap.
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(oldPath, newOpts);
		System.out.println("---------------文件读入bitmap, 原始bitmap size =" + bitmap.getByteCount() + " width= " + bitmap.getWidth()+ ";height=" + bitmap.getHeight());
		// 缩放图片的尺寸
		float scale = (float) (resizeWidth) / bitmap.getWidth();

		Bitmap newBm = bitmap;
		if(scale < 1){
			Matrix matrix = new Matrix();

			matrix.setScale(scale, scale);

			System.out.println("--------------图片缩放比例：scale="+ scale);
			newBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
			System.out.println("-------------第一次缩放后，bitmap size =" + newBm.getByteCount() + " width= " + newBm.getWidth()+ ";height=" + newBm.getHeight());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newBm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			System.out.println("---------------质量压缩到85%， result size = " + newBm.getByteCount() + " width= " + newBm.getWidth()+ ";height=" + newBm.getHeight());
			System.out.println("---------------质量压缩到85%， byte array size =" + baos.toByteArray().length);
			// Each pass scales both sides to 80% and re-encodes at quality 75 until the JPEG fits
			// within compressSize KB; for example, 960x1280 becomes 768x1024.
			while (baos.toByteArray().length > compressSize* 1024) {
				matrix.setScale(0.8f, 0.8f);
				newBm = Bitmap.createBitmap(newBm, 0, 0, newBm.getWidth(), newBm.getHeight(),matrix, true);
				System.out.println("-------------再一次缩放0.85后，bitmap size =" + newBm.getByteCount() + " width= " + newBm.getWidth()+ ";height=" + newBm.getHeight());
				baos.reset();// 重置baos即清空baos
				newBm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				System.out.println("-------------再一次质量压缩到85%， byte array size =" + baos.toByteArray().length);
			}
			System.out.println("-------------最终， byte array size =" + baos.toByteArray().length);
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			System.out.println("-------------创建输入流");
			// Decoding the compressed bytes back means the saved file carries the JPEG quality
			// loss as well as the smaller size.
			newBm = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
			System.out.println("-------------创建新的Bitmap");
		}
		System.out.println("-------------新的，bitmap size =" + newBm.getByteCount() + " width= " + newBm.getWidth()+ ";height=" + newBm.getHeight());
		System.out.println("--------------结束裁剪："+Tools.getCurrentTime());
		// The file name comes from the current time in milliseconds; saveImg recycles newBm.
		return saveImg(newBm, "gxapp_"+System.currentTimeMillis());
	}

	/**
	 * 按采样率压缩图片后保存
	 * @param oldPath 原图路径
	 * @return 保存后的图片路径
	 * @throws Exception
	 */
	public static String simapleCompress(String oldPath) throws Exception {
		System.out.println("--------------------------新方法开始压缩："+ Tools.getCurrentTime());
		Bitmap newBm = null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		newBm = BitmapFactory.decodeFile(oldPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		float hh = 1280f;
		float ww = 960f;
		int be = 1;//be=1表示不缩放
		// Picks a whole-number sample factor from the longer side. A 4000x3000 landscape gives
		// (int)(4000/960) = 4, and a 3000x4000 portrait gives (int)(4000/1280) = 3. Square images,
		// and images within 960 wide or 1280 tall, stay at 1.
		if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		// This second decode applies inSampleSize, so each side is divided by be; the bitmap
		// passed on to saveImg is this one.
		newBm = BitmapFactory.decodeFile(oldPath,newOpts);
		//压缩好比例大小后再进行质量压缩
		System.out.println("--------------------------新方法结束压缩："+ Tools.getCurrentTime());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		newBm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		return saveImg(newBm, "gxapp_"+System.currentTimeMillis());
	}

	/**
	 * 保存图片到外部存储，保存后回收图片
	 * @param b 要保存的图片
	 * @param picName 文件名（不含扩展名）
	 * @return 保存后的图片路径
	 */
	public static String saveImg(Bitmap b, String picName) throws Exception{
		System.out.println("-----------------------------开始保存："+Tools.getCurrentTime());
		String path = Environment.getExternalStorageDirectory().getPath()+"/gangtakepic/";
		File mediaFile = new File(path + File.separator + picName+ ".jpg");
		// An existing file with the same name is replaced.
		if (mediaFile.exists()) {
			mediaFile.delete();
		}
		if(!(new File(path)).exists()){
			(new File(path)).mkdirs();
		}
		mediaFile.createNewFile();
		FileOutputStream fos = new FileOutputStream(mediaFile);
		b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.flush();
		fos.close();
		// The bitmap is recycled here, so callers must not draw or reuse it after saving.
		b.recycle();
		System.gc();
		System.out.println("--------------结束保存："+Tools.getCurrentTime());
		return mediaFile.getPath();
	}

	public static Bitmap getimage(String srcFile) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// This decode runs with default options and loads the full-resolution image before any
		// scaling.
		Bitmap bitmap = BitmapFactory.decodeFile(srcFile, newOpts);
		newOpts.inJustDecodeBounds = true;

		Bitmap newBitmap = bitmap;//默认不缩放

		if(bitmap.getWidth()>resizeWidth){
			// The height keeps the aspect ratio and is rounded up; for example, 1920x1080 with
			// resizeWidth 960 gives ceil(0.5 * 1080) = 540.
			int resizeHeight = (int) Math.ceil((float) resizeWidth / bitmap.getWidth() * bitmap.getHeight());
			newBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth,resizeHeight, true);
		}

		return newBitmap;
	}


	public static void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Quality drops by 10 from 80 while the JPEG is 151 KB or more by integer division, that
		// is 154624 bytes or more. The loop stops after encoding at quality 10 whatever the size.
		while (baos.toByteArray().length / 1024 > 150 && options > 10) { // 循环判断如果压缩后图片是否大于150kb,大于继续压缩
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
