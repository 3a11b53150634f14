package com.qihoo360.homecamera.mobile.manager;

import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.AlbumShareEntity;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ImageInfoListEntity;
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
        ImageInfoListEntity entity = Api.request(false, "/app/album/list", ImageInfoListEntity.class, "sn", sn,
                "page", page, "count", String.valueOf(PAGE_SIZE), "device", device);
        if (entity.errorCode == 0 && entity.data != null) {
            if (entity.data.list == null) {
                entity.data.list = new ArrayList<>();
            }
            publishAction(66322433, entity, page, sn);
        } else if (entity.errorCode == ERROR_NOT_BOUND) {
            publishAction(66322442, entity);
        } else {
            publishAction(66322434, entity);
        }
    }

    private void doOneDayAlbumList(String sn, String page) {
        ImageInfoListEntity entity = Api.request(false, "/app/album/oneday", ImageInfoListEntity.class, "sn", sn,
                "page", page, "count", String.valueOf(PAGE_SIZE));
        if (entity.errorCode == 0 && entity.data != null) {
            if (entity.data.list == null) {
                entity.data.list = new ArrayList<>();
            }
            publishAction(66322435, entity);
        } else {
            publishAction(66322436, error(entity, R.string.network_disabled));
        }
    }

    private void doDelete(String sn, ArrayList<ImageInfoEntity> list, String device, boolean single) {
        ImageInfoListEntity answer = Api.request(true, "/app/album/delete", ImageInfoListEntity.class, "sn", sn,
                "imageIds", joinIds(list), "device", device);
        if (answer.errorCode != 0) {
            publishAction(single ? 66322440 : 66322438, error(answer, R.string.network_disabled));
        } else if (single) {
            publishAction(66322439, list.get(0));
        } else {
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
            publishAction(66322437, sn, deleted);
        }
    }

    private void doShare(String sn, ArrayList<ImageInfoEntity> list) {
        ShareAnswer answer = Api.request(true, "/app/album/share", ShareAnswer.class, "sn", sn, "imageIds", joinIds(list));
        if (answer.errorCode == 0 && answer.data != null && !TextUtils.isEmpty(answer.data.url)) {
            publishAction(66322443, answer.data);
        } else {
            publishAction(66322444, error(answer, R.string.get_share_url_fail));
        }
    }

    /** The server's message, or the string fallback when it gave none or couldn't be reached. */
    private static String error(Head answer, int fallback) {
        return TextUtils.isEmpty(answer.errorMsg) ? Utils.getString(fallback) : answer.errorMsg;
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
