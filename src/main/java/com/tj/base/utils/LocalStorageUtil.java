/*
 * Works out one base directory for app files, preferring external storage and falling back to the
 * app's internal files directory, then derives the cache and upload directories and several fixed
 * file paths beneath it. A single instance, built by getInstance on first use, creates those
 * directories once and holds the paths; the getters just return them. The setters let other code
 * overwrite any path after initialization.
 */
package com.tj.base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LocalStorageUtil {

    /**
     * Relative path appended to whichever storage root is chosen.
     */
    private static String BASE_DIR = "data/tj";

    private static final String FILE_CACHE_DIR = "caches";

    private static final String FILE_UPLOAD_DIR = "upload";


    /**
     * Every path field stays null if initLocalDir finds no usable storage.
     */
    private String mSdcardAbsolutePath;
    private String mImageCacheAbsoluteDir;
    private String mUploadUserPhotoTempFilePath;
    private String mUploadUserPhotoHandledFilePath;
    private String mUploadPointAbsoluteDir;
    private String uploadUserPhotoSharePath;
    private String uploadVideoPath;
    private String uploadPhotoID1;
    private String uploadPhotoID2;

    private static LocalStorageUtil instance;

    /**
     * Lazy singleton: only the first call's context is used to initialise; later calls return the
     * same object whatever context they pass.
     */
    public static LocalStorageUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorageUtil();
            instance.initLocalDir(context);
        }
        return instance;
    }

    private void initLocalDir(Context context) {

        // A value of -1 from DeviceInfoUtil is treated as no usable storage, here and for the
        // internal check below.
        long availableSDCardSpace = DeviceInfoUtil.getExternalStorageSpace();
        String sdcardBasePath;

        if (availableSDCardSpace != -1L) {
            // External case: the base is <external storage root>/data/tj, with data/tj/caches,
            // data/tj/upload and the fixed files below it.
            sdcardBasePath = Environment.getExternalStorageDirectory() + File.separator + BASE_DIR;
        } else {
            long internalSpace = DeviceInfoUtil.getInternalStorageSpace();

            // With neither storage usable it returns before setting any path, so every getter
            // yields null; as the instance is already cached, later getInstance calls return it
            // unchanged.
            if (internalSpace == -1L) {
                //存储空间不存在
                return;
            } else {
                 // Internal fallback puts the same tree under context.getFilesDir(), for example
                 // <files dir>/data/tj/caches.
                 sdcardBasePath = context.getFilesDir().getPath() + File.separator + BASE_DIR;
             }
        }

        setSdcardAbsolutePath(sdcardBasePath);
        setImageCacheAbsoluteDir(sdcardBasePath + File.separator + FILE_CACHE_DIR);
        setUploadPointAbsoluteDir(sdcardBasePath + File.separator + FILE_UPLOAD_DIR);

        // Each directory is created only if missing, and mkdirs also builds any missing parent
        // folders.
        File sdcard = new File(getSdcardAbsolutePath());
        if (!sdcard.exists()) {
            sdcard.mkdirs();
        }

        File cacheDir = new File(getImageCacheAbsoluteDir());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File uploadPointDir = new File(getUploadPointAbsoluteDir());
        if (!uploadPointDir.exists()) {
            uploadPointDir.mkdirs();
        }

        // These are only path strings; no file is created here, so callers write for example
        // <base>/handled.jpg themselves.
        setUploadUserPhotoHandledFilePath(sdcardBasePath + File.separator + "handled.jpg");
        setUploadUserPhotoTempFilePath(sdcardBasePath + File.separator + "unhandled.jpg");
        setUploadUserPhotoSharePath(sdcardBasePath + File.separator + "share.jpg");
        setUploadVideoPath(sdcardBasePath + File.separator + "video_temp.mp4");
        setUploadPhotoID1(sdcardBasePath + File.separator + "idphoto1.jpg");
        setUploadPhotoID2(sdcardBasePath + File.separator + "idphoto2.jpg");

    }

    public String getSdcardAbsolutePath() {
        return mSdcardAbsolutePath;
    }

    /**
     * Setters only replace the stored string; no directory is created for a new path.
     */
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

    public void setUploadUserPhotoTempFilePath(String uploadUserPhotoTempFilePath) {
        mUploadUserPhotoTempFilePath = uploadUserPhotoTempFilePath;
    }

    public String getUploadUserPhotoHandledFilePath() {
        return mUploadUserPhotoHandledFilePath;
    }

    public void setUploadUserPhotoHandledFilePath(String uploadUserPhotoHandledFilePath) {
        mUploadUserPhotoHandledFilePath = uploadUserPhotoHandledFilePath;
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
