/*
 * Handles a tap on a share notification. It clears the small-video red dot for the device serial
 * carried in the message and opens EventPagerActivity on the images gathered in the static list.
 * It then empties that list and cancels the notification posted under id 2100.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.homecamera.mobile.activity.EventPagerActivity;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ShareMessageInfoEntity;

import java.util.ArrayList;

public class ShareNotificationReceiver extends BroadcastReceiver {
    /**
     * Shared static list of images waiting behind the notification; onReceive copies it and then
     * clears it.
     */
    public static ArrayList<ImageInfoEntity> mImageInfoEntityArrayList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The list is copied before the static list is cleared below, so the activity keeps its
        // own entries.
        final ArrayList<ImageInfoEntity> imageInfoList = new ArrayList<>();
        imageInfoList.addAll(mImageInfoEntityArrayList);
        Bundle bundle = intent.getBundleExtra("bundle");
        ShareMessageInfoEntity imageInfoEntity = bundle.getParcelable("ShareMessageInfoEntity");
        CLog.json(imageInfoEntity.data.toJson());
        String sn = imageInfoEntity.data.sn;
        Preferences.deleteNeedSmallVideoRedPot(sn);

        // Opens at the last image in the list, and the delete callback does nothing.
        EventPagerActivity.startShareActivity(imageInfoList, context, imageInfoList.size() - 1, new EventPagerActivity.IDeleteCallback() {
            @Override
            public void onDelete(ImageInfoEntity entity) {

            }
        });

        //清理通知
        mImageInfoEntityArrayList.clear();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2100);
    }
}
