// Stand-in for the 360 account SDK (sign-in service, not available here): stores a new avatar for the account of a session (as a file of the app), answering on the given looper.
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModifyUserHeadShot {

    private final Context mContext;
    private final Handler mHandler;
    private final IUploadHeadSheatListenser mListener;

    public ModifyUserHeadShot(Context context, ClientAuthKey authKey, Looper looper,
            IUploadHeadSheatListenser listener) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(looper);
        mListener = listener;
    }

    /**
     * Reads the image and stores it; the stream is closed.
     *
     * @param type kind of token of the session
     * @param ext  file extension of the image
     */
    public void request(final String q, final String t, String type, InputStream image, String ext) {
        String url = null;
        AccountStore.Failure failure = null;
        try {
            File dir = new File(mContext.getFilesDir(), "qihoo_accounts");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // each upload its own file, so that a new avatar has a new address
            File file = File.createTempFile("head_" + AccountStore.qid(q, t) + "_", "." + ext, dir);
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = image.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            url = Uri.fromFile(file).toString();
            AccountStore.setAvatar(q, t, url);
        } catch (AccountStore.Failure f) {
            failure = f;
        } catch (IOException e) {
            failure = new AccountStore.Failure(AccountStore.ERR_IO, "头像保存失败");
        } finally {
            try {
                image.close();
            } catch (IOException e) {
                // Nothing more to read.
            }
        }
        final String avatarUrl = url;
        final AccountStore.Failure error = failure;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    mListener.onRpcSuccess(avatarUrl, q, t);
                } else {
                    mListener.onRpcError(AccountStore.ERROR_TYPE, error.code, error.getMessage());
                }
            }
        });
    }
}
