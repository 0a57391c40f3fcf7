/*
 * Works out the app's on-device folder layout once and hands out its paths. getInstance builds one
 * shared instance on its first call and runs initLocalDir on it. initLocalDir picks external
 * storage when its space check succeeds, else the app's internal files folder. It then creates the
 * base, caches and upload folders and records fixed file paths for photos, a share image and a
 * video directly under the base folder.
 */
package com.tj.utils;

import android.content.Context;
import android.os.Environment;

import com.tj.base.utils.DeviceInfoUtil;

import java.io.File;

public class LocalStorageUtil {
	
	private static final String FILE_CACHE_DIR = "caches";
	private static final String FILE_UPLOAD_DIR = "upload";
	private static String BASE_DIR = "data/newspaper";
	
	private static LocalStorageUtil instance;
	private String mSdcardAbsolutePath;
	private String mImageCacheAbsoluteDir;
	
	private String mUploadUserPhotoHandledFilePath;
	private String mUploadUserPhotoTempFilePath;
	private String mUploadPointAbsoluteDir;
	private String uploadUserPhotoSharePath;
	private String uploadVideoPath;
	
	private String uploadPhotoID1;
	private String uploadPhotoID2;

	/**
	 * The Context is used only on the first call, and only when internal storage is chosen;
	 * instance is stored before initLocalDir runs, so if that run returns early every path stays
	 * null and later calls do not rerun it.
	 */
	public static LocalStorageUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LocalStorageUtil();
			instance.initLocalDir(context);
		}
		return instance;
	}
	
	private void initLocalDir(Context context) {
		String temSdcardPath;
		// A space check returning -1 marks that storage as unusable; if both checks return -1 the
		// method returns before any path is set.
		long availableSDCardSpace = DeviceInfoUtil.getExternalStorageSpace();
		if (availableSDCardSpace != -1) {
			temSdcardPath = Environment.getExternalStorageDirectory() + File.separator + BASE_DIR;
		}else {
			long availbleInteralSpace = DeviceInfoUtil.getInternalStorageSpace(); 
			if (availbleInteralSpace == -1) {
				return;
			}else {
				temSdcardPath = context.getFilesDir().getPath() + File.separator + BASE_DIR;
			}
		}
		// create new dir
		setSdcardAbsolutePath(temSdcardPath);
		// Example: with an external root of /sdcard the base is /sdcard/data/newspaper, giving
		// /sdcard/data/newspaper/caches here and /sdcard/data/newspaper/upload on the next line.
		setImageCacheAbsoluteDir(temSdcardPath + File.separator + FILE_CACHE_DIR);
		setUploadPointAbsoluteDir(temSdcardPath + File.separator + FILE_UPLOAD_DIR);

		// The base folder is made first; mkdirs also creates any missing parents, only thrown
		// exceptions are caught and printed, and a false return is ignored.
		File sdcardPath = new File(getSdcardAbsolutePath());
		try {
			if (!sdcardPath.exists()) {
				sdcardPath.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// image cache
		File imageCacheFile = new File(getImageCacheAbsoluteDir());
		try {
			if (!imageCacheFile.exists()) {
				imageCacheFile.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlike the two folders above, this mkdirs call has no try block, so an exception from it
		// propagates out of getInstance.
		File mFileUploadPoint = new File(getUploadPointAbsoluteDir());
		if (!mFileUploadPoint.exists()) {
			mFileUploadPoint.mkdirs();
		}
		// Only paths are recorded for these fixed file names in the base folder, not in caches or
		// upload; no file is created at them here.
		setUploadUserPhotoHandledFilePath(temSdcardPath + File.separator + "handled.jpg");
		setUploadUserPhotoTempFilePath(temSdcardPath + File.separator + "unhandled.jpg");
		setUploadUserPhotoSharePath(temSdcardPath + File.separator + "share.jpg");
		setUploadVideoPath(temSdcardPath + File.separator + "video_temp.mp4");
		setUploadPhotoID1(temSdcardPath + File.separator + "idphoto1.jpg");
		setUploadPhotoID2(temSdcardPath + File.separator + "idphoto2.jpg");
	}

    public String getSdcardAbsolutePath() {
        return mSdcardAbsolutePath;
    }

    public void setSdcardAbsolutePath(String sdcardAbsolutePath) {
        mSdcardAbsolutePath = sdcardAbsolutePath;
    }

	public String getImageCacheAbsoluteDir() {
		return mImageCacheAbsoluteDir;
	}

	public void setImageCacheAbsoluteDir(String imageCacheAbsoluteDir) {
		mImageCacheAbsoluteDir = imageCacheAbsoluteDir;
	}

	public String getUploadUserPhotoTempFilePath() {
		return mUploadUserPhotoTempFilePath;
	}

	public void setUploadUserPhotoTempFilePath(String mUploadUserPhotoTempFilePath) {
		this.mUploadUserPhotoTempFilePath = mUploadUserPhotoTempFilePath;
	}

	public String getUploadUserPhotoHandledFilePath() {
		return mUploadUserPhotoHandledFilePath;
	}

	public void setUploadUserPhotoHandledFilePath(String uploadUserPhotoHandledFilePath) {
		this.mUploadUserPhotoHandledFilePath = uploadUserPhotoHandledFilePath;
	}

	public String getUploadPointAbsoluteDir() {
		return mUploadPointAbsoluteDir;
	}

	public void setUploadPointAbsoluteDir(String mFileUploadPointAbsoluteDir) {
		this.mUploadPointAbsoluteDir = mFileUploadPointAbsoluteDir;
	}

	public String getUploadUserPhotoSharePath() {
		return uploadUserPhotoSharePath;
	}

	public void setUploadUserPhotoSharePath(String uploadUserPhotoSharePath) {
		this.uploadUserPhotoSharePath = uploadUserPhotoSharePath;
	}

	public String getUploadVideoPath() {
		return uploadVideoPath;
	}

	public void setUploadVideoPath(String uploadVideoPath) {
		this.uploadVideoPath = uploadVideoPath;
	}

	public String getUploadPhotoID1() {
		return uploadPhotoID1;
	}

	public void setUploadPhotoID1(String uploadPhotoID1) {
		this.uploadPhotoID1 = uploadPhotoID1;
	}

	public String getUploadPhotoID2() {
		return uploadPhotoID2;
	}

	public void setUploadPhotoID2(String uploadPhotoID2) {
		this.uploadPhotoID2 = uploadPhotoID2;
	}
	
	
}
