package com.qihoo360.homecamera.mobile.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.entity.AlbumShareEntity;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ImageInfoListEntity;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The family album of a device: its pictures and small videos page by page, one day of them,
 * deleting and share links. Results come as actions:
 * 66322433 page (ImageInfoListEntity, page, sn), 66322434 page failed (ImageInfoListEntity with
 * the error; errorCode -1 when the server could not be reached), 66322442 page refused because the
 * device is no longer the user's (ImageInfoListEntity);
 * 66322435 one-day page (ImageInfoListEntity), 66322436 one-day page failed (message);
 * 66322437 deleted (sn, the deleted entries), 66322438 delete failed (message);
 * 66322439 one entry deleted (the entry), 66322440 deleting it failed (message);
 * 66322443 share link (AlbumShareEntity), 66322444 no share link (message).
 */
public class AlbumManager extends ActionPublisherWithThreadPoolBase {

    /** Entries per page. */
    public static final int PAGE_SIZE = 20;
    /** errorCode of an album request for a device that isn't bound to the user. */
    public static final int ERROR_NOT_BOUND = 403;

    private static final String POOL = "album";

    public void asyncAppAlbumList(String sn, String page, String device) {
        mThreadPool.submit(POOL, new NamedAsyncJob("appAlbumList", sn, page, device));
    }

    /**
     * The entries of one day: the newest day of the device.
     */
    public void asyncOneDayAlbumList(String sn, String page) {
        mThreadPool.submit(POOL, new NamedAsyncJob("oneDayAlbumList", sn, page));
    }

    public void asyncDeleteAlbumFileList(String sn, ArrayList<ImageInfoEntity> list, String device) {
        mThreadPool.submit(POOL, new NamedAsyncJob("deleteAlbumFileList", sn, list, device));
    }

    /**
     * Deletes one entry (the full-screen viewer); answered by 66322439 / 66322440.
     */
    public void asyncDeleteAlbumFile(String sn, ImageInfoEntity entity, String device) {
        mThreadPool.submit(POOL, new NamedAsyncJob("deleteAlbumFile", sn, entity, device));
    }

    /**
     * A web link that shows the entries to whoever opens it.
     */
    public void asyncCreateAlbumShare(String sn, ArrayList<ImageInfoEntity> list) {
        mThreadPool.submit(POOL, new NamedAsyncJob("createAlbumShare", sn, list));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void asyncDoNamedJob(String jobName, Object... args) {
        switch (jobName) {
            case "appAlbumList":
                doAlbumList((String) args[0], (String) args[1], (String) args[2]);
                break;
            case "oneDayAlbumList":
                doOneDayAlbumList((String) args[0], (String) args[1]);
                break;
            case "deleteAlbumFileList":
                doDelete((String) args[0], (ArrayList<ImageInfoEntity>) args[1], (String) args[2], false);
                break;
            case "deleteAlbumFile": {
                ArrayList<ImageInfoEntity> one = new ArrayList<>();
                one.add((ImageInfoEntity) args[1]);
                doDelete((String) args[0], one, (String) args[2], true);
                break;
            }
            case "createAlbumShare":
                doShare((String) args[0], (ArrayList<ImageInfoEntity>) args[1]);
                break;
            default:
                break;
        }
    }

    private void doAlbumList(String sn, String page, String device) {
        ImageInfoListEntity entity = null;
        try {
            String text = OkHttpUtils.get().url("/app/album/list")
                    .addParams("sn", sn).addParams("page", page)
                    .addParams("count", String.valueOf(PAGE_SIZE)).addParams("device", device)
                    .build().execute();
            entity = new Gson().fromJson(text, ImageInfoListEntity.class);
        } catch (Exception e) {
            CLog.e(e);
        }
        if (entity == null) {
            // no answer
            entity = new ImageInfoListEntity();
            entity.errorCode = -1;
        }
        if (entity.errorCode == 0 && entity.data != null) {
            if (entity.data.list == null) {
                entity.data.list = new ArrayList<>();
            }
            if (entity.data.captureVideo == null) {
                entity.data.captureVideo = "1";
            }
            publishAction(66322433, entity, page, sn);
        } else if (entity.errorCode == ERROR_NOT_BOUND) {
            publishAction(66322442, entity);
        } else {
            publishAction(66322434, entity);
        }
    }

    private void doOneDayAlbumList(String sn, String page) {
        try {
            String text = OkHttpUtils.get().url("/app/album/oneday")
                    .addParams("sn", sn).addParams("page", page)
                    .addParams("count", String.valueOf(PAGE_SIZE))
                    .build().execute();
            ImageInfoListEntity entity = new Gson().fromJson(text, ImageInfoListEntity.class);
            if (entity.errorCode == 0 && entity.data != null) {
                if (entity.data.list == null) {
                    entity.data.list = new ArrayList<>();
                }
                publishAction(66322435, entity);
            } else {
                publishAction(66322436, entity.errorMsg);
            }
        } catch (Exception e) {
            CLog.e(e);
            publishAction(66322436, Utils.getString(R.string.network_disabled));
        }
    }

    private void doDelete(String sn, ArrayList<ImageInfoEntity> list, String device, boolean single) {
        String error;
        try {
            String text = OkHttpUtils.post().url("/app/album/delete")
                    .addParams("sn", sn).addParams("imageIds", joinIds(list)).addParams("device", device)
                    .build().execute();
            ImageInfoListEntity answer = new Gson().fromJson(text, ImageInfoListEntity.class);
            if (answer.errorCode == 0) {
                ArrayList<ImageInfoEntity> deleted = new ArrayList<>();
                List<ImageInfoEntity> gone = answer.data != null && answer.data.list != null
                        ? answer.data.list : new ArrayList<ImageInfoEntity>();
                for (ImageInfoEntity e : list) {
                    for (ImageInfoEntity g : gone) {
                        if (TextUtils.equals(e.imageId, g.imageId)) {
                            deleted.add(e);
                            break;
                        }
                    }
                }
                if (single) {
                    publishAction(66322439, list.get(0));
                } else {
                    publishAction(66322437, sn, deleted);
                }
                return;
            }
            error = answer.errorMsg;
        } catch (Exception e) {
            CLog.e(e);
            error = Utils.getString(R.string.network_disabled);
        }
        publishAction(single ? 66322440 : 66322438, error);
    }

    private void doShare(String sn, ArrayList<ImageInfoEntity> list) {
        String error;
        try {
            String text = OkHttpUtils.post().url("/app/album/share")
                    .addParams("sn", sn).addParams("imageIds", joinIds(list))
                    .build().execute();
            ShareAnswer answer = new Gson().fromJson(text, ShareAnswer.class);
            if (answer.errorCode == 0 && answer.data != null && !TextUtils.isEmpty(answer.data.url)) {
                publishAction(66322443, answer.data);
                return;
            }
            error = TextUtils.isEmpty(answer.errorMsg) ? Utils.getString(R.string.get_share_url_fail) : answer.errorMsg;
        } catch (Exception e) {
            CLog.e(e);
            error = Utils.getString(R.string.get_share_url_fail);
        }
        publishAction(66322444, error);
    }

    private static String joinIds(List<ImageInfoEntity> list) {
        StringBuilder sb = new StringBuilder();
        for (ImageInfoEntity e : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e.imageId);
        }
        return sb.toString();
    }

    /** Answer of /app/album/share. */
    private static class ShareAnswer extends Head {
        AlbumShareEntity data;
    }
}
