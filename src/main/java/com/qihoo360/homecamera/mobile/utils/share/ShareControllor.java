package com.qihoo360.homecamera.mobile.utils.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ShareControllor {

    /**
     * Matched with contains() against activity class names, so any activity whose name includes
     * the fragment counts, not just an exact class.
     */
    private static final String QQ_TARGET_ACT = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String QZONE_TARGET_ACT = "com.qzone";

    private List<String> QQ_TARGET_LIST = new ArrayList<String>();
    private List<String> QZONE_TARGET_LIST = new ArrayList<String>();

    /**
     * Snapshot taken in the constructor and never refreshed, so apps installed later are only seen
     * by a new instance; null only after onDestory.
     */
    private List<ResolveInfo> mResolveInfoList = null;
    public ShareControllor(Context context){
        if(context == null){
            throw new IllegalArgumentException("context can not be null");
        }
        PackageManager pkgMgr = context.getPackageManager();
        // Candidates come from a multiple-image send query, so text sharing also only finds
        // activities that accept several images.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE,
                null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        List<ResolveInfo> tempInfoList = pkgMgr.queryIntentActivities(
                intent, 0);
        // An empty list instead of null lets lookups fall through to the not-installed toast.
        if(tempInfoList == null){
            mResolveInfoList = new ArrayList<ResolveInfo>();
        }else{
            mResolveInfoList = tempInfoList;
        }
        if(QQ_TARGET_LIST == null){
            QQ_TARGET_LIST = new ArrayList<String>();
        }
        if(QZONE_TARGET_LIST == null){
            QZONE_TARGET_LIST = new ArrayList<String>();
        }
        QQ_TARGET_LIST.add(QQ_TARGET_ACT);
        QZONE_TARGET_LIST.add(QZONE_TARGET_ACT);
    }

    public void shareImageToQQ(Context context,List<File> imageFiles,boolean checkImageState,String uninstallToast){
        if(mResolveInfoList != null){
            ResolveInfo target = null;
            // The break leaves only the inner loop, so scanning continues and the last matching
            // activity in the list is the one used.
            for(ResolveInfo temp : mResolveInfoList){
                for(String targetActivity : QQ_TARGET_LIST){
                    if(temp.activityInfo.name.contains(targetActivity)){
                        target = temp;
                        break;
                    }
                }
            }
            if(target != null){
                sendToApp(imageFiles, context, target.activityInfo.packageName,
                        target.activityInfo.name,checkImageState);
            }else{
                // With a null or empty uninstallToast a missing target gives no feedback at all.
                if(!TextUtils.isEmpty(uninstallToast)){
                    CameraToast.showToast(context, uninstallToast);
                }
            }
        }
    }

    /**
     * Same lookup as shareImageToQQ; textNULLToast is passed on for the empty-text case.
     */
    public void shareTextToQQ(Context context,String text,boolean checkText,String uninstallToast,String textNULLToast){
        if(mResolveInfoList != null){
            ResolveInfo target = null;
            for(ResolveInfo temp : mResolveInfoList){
                for(String targetActivity : QQ_TARGET_LIST){
                    if(temp.activityInfo.name.contains(targetActivity)){
                        target = temp;
                        break;
                    }
                }
            }
            if(target != null){
                sendTextToApp(text, context, target.activityInfo.packageName,
                        target.activityInfo.name,checkText,textNULLToast);
            }else{
                if(!TextUtils.isEmpty(uninstallToast)){
                    CameraToast.showToast(context, uninstallToast);
                }
            }
        }
    }

    /**
     * Identical to shareImageToQQ except that it matches against QZONE_TARGET_LIST.
     */
    public void shareImageToQZone(Context context,List<File> imageFiles,boolean checkImageState,String uninstallToast){
        if(mResolveInfoList != null){
            ResolveInfo target = null;
            for(ResolveInfo temp : mResolveInfoList){
                for(String targetActivity : QZONE_TARGET_LIST){
                    if(temp.activityInfo.name.contains(targetActivity)){
                        target = temp;
                        break;
                    }
                }
            }
            if(target != null){
                sendToApp(imageFiles, context, target.activityInfo.packageName,
                        target.activityInfo.name,checkImageState);
            }else{
                if(!TextUtils.isEmpty(uninstallToast)){
                    CameraToast.showToast(context, uninstallToast);
                }
            }
        }
    }

    /**
     * A null or empty list does nothing; with checkImageState, only existing files ending in
     * lowercase .jpg, .png or .jpeg are kept, so "A.JPG" is dropped. If none survive, nothing is
     * sent.
     */
    public void sendToApp(List<File> imageFiles, Context context,
            String PackageName, String ActivityName,boolean checkImageState) {
        if (imageFiles == null || imageFiles.size() == 0) {
            return;
        }
        if(checkImageState){
            List<File> newFiles = new ArrayList<File>(imageFiles.size());
            for (File file : imageFiles) {
                if (file.exists()) {
                    if (file.getName().endsWith(".jpg")
                            || file.getName().endsWith(".png")
                            || file.getName().endsWith(".jpeg")) {
                        newFiles.add(file); 
                    }
                }
            }
            if(newFiles.size() == 0){
                return;
            }
            imageFiles = newFiles;
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(PackageName, ActivityName);
        intent.setComponent(comp);
        intent.setType("image/*");
        // One file goes as a single EXTRA_STREAM; several go as a Uri list, e.g. three files with
        // one missing leave two and use SEND_MULTIPLE.
        if (imageFiles.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(imageFiles.get(0)));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File file : imageFiles) {
                imageUris.add(Uri.fromFile(file));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        }
        // NEW_TASK lets this start from a non-Activity context; any startActivity exception is
        // discarded without logging.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * With checkText, null or empty text shows the toast (if non-null) and returns; without it,
     * the text is sent as given, even null.
     */
    public void sendTextToApp(String text, Context context,
            String PackageName, String ActivityName,boolean checkText,String toast) {
        if(checkText && TextUtils.isEmpty(text)){
            if(toast != null){
                CameraToast.showToast(context, toast);
            }
            return;
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(PackageName, ActivityName);
        intent.setComponent(comp);
        intent.setType("text/*");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            CLog.e("ShareControllor", "text share failed: " + e);
        }
    }

    /**
     * Clears and nulls every list, so later share calls skip their work via the mResolveInfoList
     * null check.
     */
    public void onDestory(){
        if(mResolveInfoList != null){
            mResolveInfoList.clear();
            mResolveInfoList = null;
        }
        if(QQ_TARGET_LIST != null){
            QQ_TARGET_LIST.clear();
            QQ_TARGET_LIST = null;
        }
        if(QZONE_TARGET_LIST != null){
            QZONE_TARGET_LIST.clear();
            QZONE_TARGET_LIST = null;
        }
    }
}
