/*
 * Disk cache that stores original, preview and thumbnail versions of an image under prefixed file
 * names, plus per-device cover images. A singleton created on first use scans the cache directory
 * to seed a list of file names. cacheImage downloads through Glide on a new thread and appends the
 * name. checkCache returns the path of an existing file, or "" when the file is missing, and drops
 * stale names. cleanCache trims the list from its front once it grows past 200. A Vector is used
 * so that adds from download threads and reads from callers are each synchronized.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.widget.blureffect.BitmapUtil;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

/*
 * 将 original  | preview  | thumbnail 
 * 合并为一类 cache
 */
public class ImageCache {
    /**
     * Past 200 names, cleanCache trims down to 150; for example, 201 names lead to 51 deletions.
     */
    private final static int CACHE_NUM = 200;
    private final static int KEEP_CACHE_NUM = 150;

    public final static int ORIGINAL = 0;     
    public final static int PREVIEW = 1;
    public final static int THUMBNAIL = 2;
    
    private static ImageCache   mImageCache = null;
    /**
     * Replaced in init() when the instance is built, so this external-storage path applies only
     * before getInstance is first called.
     */
    private static String mCacheDir = Environment.getExternalStorageDirectory().toString() + "/tmp/";
    private Vector<String> mCacheList = new Vector<String>();

    private ImageCache () {
        init();
    }

    public static ImageCache getInstance() {
        if(mImageCache == null) {
            mImageCache = new ImageCache();
        }
        return mImageCache;
    }

    private void init() {
        mCacheDir = FileUtil.getmSDCacheDir().toString() + "/imageCache/";
        mCacheList.clear();
        checkCacheDir();
    }

    /**
     * Seeds the name list with the regular files found in the directory, provided it exists or can
     * be created.
     */
    private void checkCacheDir() {
        File fileDir = new File(mCacheDir);
        if (fileDir.exists() || fileDir.mkdirs()) {
            File[] files = fileDir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    mCacheList.add(file.getName());
                }
            }
        }
    }
    
    /**
     * Saves to a temporary .jpg, deletes any previous cover, then renames to the final name
     * without an extension. The block is synchronized so two saves do not interleave. Covers are
     * never added to mCacheList, so cleanCache does not delete them.
     */
    public void cacheCoverImg(Bitmap bitmap, String sn) {
        synchronized (this) {
            String path = mCacheDir + "cover_image_" + sn;
            BitmapUtil.saveBitmap(bitmap, path + ".jpg");
            File saveFile = new File(path + ".jpg");
            File newFile = new File(path);
            if(newFile.exists()) {
                newFile.delete();
            }
            saveFile.renameTo(newFile);
        }
    }

    public String checkCoverImg(String sn) {
        String path = mCacheDir + "cover_image_" + sn;
        File file = new File(path);
        if (file.exists()) {
            return "file:///" + path; 
        }
        return "";
    }
    
    /*
     * 判断是否有对应type缓存数据
     */
    public String checkCache(String key,int nOption) {
        String valuePath = "";
        if(TextUtils.isEmpty(key)) {
            return valuePath;
        }
        
        if (nOption == ORIGINAL) {
            valuePath = mCacheDir +   "original_" + key;
        } else if (nOption == PREVIEW) {
            valuePath = mCacheDir +   "preview_" +key;
        } else if (nOption == THUMBNAIL) {
            valuePath = mCacheDir + "thumbnail_" + key;
        } else {
            valuePath = mCacheDir +   "preview_" +key;
        }
        
        File file = new File(valuePath);
        if (!file.exists()) {
            valuePath = "";
            
            if(mCacheList.contains(file.getName())) {
                mCacheList.remove(file.getName());
            }
        } 
        return valuePath;
    }
    
    public void cacheImage(final ImageInfoEntity imageInfoEntity,int nOption){
        // Trimming runs at the start of every call once the list exceeds CACHE_NUM, even when the
        // entity is null.
        if (mCacheList.size() > CACHE_NUM) {
            cleanCache();
        }
        
        if (imageInfoEntity == null) {
            return;
        }

        String savePath = "";

        if (nOption == ORIGINAL) {
            savePath = mCacheDir + "original_" + imageInfoEntity.fileName;
        } else if (nOption == PREVIEW) {
            savePath = mCacheDir + "preview_" + imageInfoEntity.fileName;
        } else if (nOption == THUMBNAIL) {
            savePath = mCacheDir + "thumbnail_" + imageInfoEntity.fileName;
        } else {
            savePath = mCacheDir + "preview_" + imageInfoEntity.fileName;
        }
        
        String downloadUrl = "";
        if (nOption == ORIGINAL) {
            downloadUrl = imageInfoEntity.file.url + "&Authorization=" + imageInfoEntity.file.token;
        } else if (nOption == PREVIEW) {
            downloadUrl = imageInfoEntity.preview.url + "&Authorization=" + imageInfoEntity.preview.token;
        } else if (nOption == THUMBNAIL) {
            downloadUrl = imageInfoEntity.thumbnail.url + "&Authorization=" + imageInfoEntity.thumbnail.token;
        } else {
            downloadUrl = imageInfoEntity.preview.url + "&Authorization=" + imageInfoEntity.preview.token;
        }
        final String url = downloadUrl;
        
        if(TextUtils.isEmpty(url)) {
            return;
        }
        
        final File newFile = new File(savePath);
        // An existing file is never downloaded again.
        if(newFile.exists()) {
           return; 
        }

        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        
        new Thread(new Runnable () {
            @Override
            public void run() {
                try {
                    // Integer.MIN_VALUE for both sizes asks Glide for the original size. get()
                    // blocks this worker thread until the file arrives. The name is added whether
                    // or not renameTo succeeds; checkCache later removes it if the file is absent.
                    FutureTarget<File> future = Glide.with(Utils.context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    File file = future.get(); // this will block until the image is present
                    file.renameTo(newFile);
                    mCacheList.add(newFile.getName());
                    
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }).start();
    }

    /**
     * Removes names from index 0, the earliest added (directory-scan order for the initial ones),
     * and deletes each file that still exists.
     */
    private void cleanCache() {
        int nCacheNum =  mCacheList.size();
        int nCleanNum = nCacheNum - KEEP_CACHE_NUM;
        for(int i = 0; i < nCleanNum ; i++) {
            String filename = mCacheList.remove(0);
            deleteFile(mCacheDir + filename);
        }
    }
    
    private void deleteFile(String filePath) {
        File file = new File( filePath );
        if(file.exists()) {
            file.delete();
        }
    }
}
