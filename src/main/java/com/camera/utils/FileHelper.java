/*
 * Fixes image, video and cache folders under external storage and creates them when the class
 * loads. It saves a Bitmap as a full-quality JPEG into the image folder. It also decodes an image
 * file, downsampling files of 1 MiB or more.
 */
package com.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renretia.util.FileUtil;
import com.renretia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
	
	private static final String PACKAGE = "com.bluecam";
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PACKAGE + "/image/";
	public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PACKAGE + "/video/";
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + PACKAGE + "/cache/";
	static{
		// Runs once at class load; mkdirs also creates missing parents, and its result is not
		// checked.
		File imageFile = new File(IMAGE_PATH);
		if(!imageFile.exists()){
			imageFile.mkdirs();
		}
		File videoFile = new File(VIDEO_PATH);
		if(!videoFile.exists()){
			videoFile.mkdirs();
		}
		File cacheFile = new File(CACHE_PATH);
		if(!cacheFile.exists()){
			cacheFile.mkdirs();
		}
	}
	
	public static String savePicturetoDisk(Bitmap mBitmap, String imageName){
		// With no SD card mounted, null is returned and nothing is written.
		if (!FileUtil.isSDCardMounted()) {
			return null;
		}

		FileOutputStream fOut = null;
		String fileName = null;
		
		File file = new File(IMAGE_PATH);
		// Recreates the image folder in case it was removed after class load.
		if(!file.exists()){
			file.mkdirs();
		}
		// imageName is appended as is, so it must carry its extension: "a.jpg" gives IMAGE_PATH +
		// "a.jpg".
		fileName = IMAGE_PATH + imageName;
		System.out.println("fileName ===" + fileName);
		// 把文件写进SD卡下
		try {
			fOut = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}
	
	
	/**
	 * 解析图片
	 * 
	 * @param imgPath
	 *            图片的路径
	 * @return Bitmap 根据路径获得的图片(解析失败返回null).
	 */
	public static Bitmap decodeImage(String imgPath) {
		Bitmap bitmap = null;
		if (StringUtil.isEmpty(imgPath)) {
			return bitmap;
		}
		// 1048576 bytes is 1024 × 1024, the downsampling threshold.
		long SIZE = 1048576L;
		FileInputStream fs = null;
		File f = new File(imgPath);
		// A missing file has length 0; opening it then fails and null is returned.
		long fileSize = f.length();

		try {
			fs = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inTempStorage = new byte[32 * 1024];
		// A 2 MB file decodes at half width and height, a quarter of the pixels; a 500 KB file
		// decodes at full size.
		if (fileSize >= SIZE) {
			bfOptions.inSampleSize = 2;
		} else {
			bfOptions.inSampleSize = 1;
		}

		try {
			if (fs != null)
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not decoding succeeded.
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when decoding failed.
		return bitmap;
	}
}
