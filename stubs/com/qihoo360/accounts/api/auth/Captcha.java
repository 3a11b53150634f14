// Stand-in for the 360 account SDK (sign-in service, not available here): makes an image captcha (a PNG of four characters), answering on the given looper.
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

import java.io.ByteArrayOutputStream;

public class Captcha {

    private final Handler mHandler;
    private final ICaptchaListener mListener;

    public Captcha(Context context, ClientAuthKey authKey, Looper looper, ICaptchaListener listener) {
        mHandler = new Handler(looper);
        mListener = listener;
    }

    public void getCaptcha() {
        final String[] captcha = AccountStore.newCaptcha();
        byte[] png = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i < 4; i++) {
                canvas.drawLine(0, 8 + i * 11, 120, 40 - i * 9, paint);
            }
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(32);
            String code = captcha[1];
            for (int i = 0; i < code.length(); i++) {
                canvas.drawText(code.substring(i, i + 1), 10 + i * 27, 36 + (i % 2) * 4, paint);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            png = out.toByteArray();
        } catch (RuntimeException e) {
            png = null;
        }
        final byte[] bytes = png;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bytes == null) {
                    mListener.onCaptchaError(AccountStore.ERR_IO);
                } else {
                    mListener.onCaptchaSuccess(new CaptchaData(captcha[0], bytes));
                }
            }
        });
    }
}
