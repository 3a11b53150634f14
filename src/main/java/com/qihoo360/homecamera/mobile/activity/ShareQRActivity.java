/*
 * Requests a new share code for the device whose serial number arrives as "sn", then draws that
 * code as a QR image and prints it below. onCreate registers with the share manager and starts the
 * request. actionPerformed takes only the first matching answer, guarded by mWaiting. A success
 * becomes the image through qrBitmap; a failure shows its text in place of the code.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.ShareShareEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

/**
 * Shows a new share code of the device "sn" as a QR image (and as text) for a family member to
 * scan ("面对面扫码添加"). The code is a share of type "1".
 */
public class ShareQRActivity extends BaseActivity implements ActionListener {

    private static final String SHARE_TYPE_CODE = "1";

    private ImageView mQrIv;
    private TextView mCodeTv;
    /**
     * True while the request is open. The first taken success or failure clears it, and later
     * share answers are then left to other listeners.
     */
    private boolean mWaiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_qr);
        mQrIv = (ImageView) findViewById(R.id.share_qr_image);
        mCodeTv = (TextView) findViewById(R.id.share_qr_code);
        findViewById(R.id.share_qr_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        String sn = getIntent().getStringExtra("sn");
        // Looked up locally only to pick the device kind; a device that is not found is sent as
        // "kibot".
        DeviceInfo deviceInfo = PadInfoWrapper.getInstance().getPadBySn(sn);
        // Set before the request starts, so that its answer is accepted.
        mWaiting = true;
        GlobalManager.getInstance().getShareManager().asyncShareShare(sn, SHARE_TYPE_CODE, "",
                deviceInfo != null && deviceInfo.isStoryMachine() ? "story" : "kibot");
    }

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        super.onDestroy();
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        if (!mWaiting) {
            return Actions.ACTION_NOT_PROCESSED;
        }
        // The second argument must be type "1", so answers for other share types pass through
        // untouched.
        if (actionCode == 66256897 && SHARE_TYPE_CODE.equals(args[1])) {
            mWaiting = false;
            String code = ((ShareShareEntity) args[0]).data.shareCode;
            mQrIv.setImageBitmap(qrBitmap(code));
            mCodeTv.setText(getString(R.string.share_qr_code, code));
            return true;
        }
        if (actionCode == 66256898) {
            // The main screen toasts share failures too, so the message is only shown here.
            mWaiting = false;
            // The second argument is shown as the failure text where the code would have been.
            mCodeTv.setText((String) args[1]);
            return true;
        }
        return Actions.ACTION_NOT_PROCESSED;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /** The text as a black-on-white QR image. */
    private static Bitmap qrBitmap(String text) {
        try {
            // Encodes at 400 by 400; the loops read the matrix size back instead of assuming it.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Row-major fill: on a matrix 400 wide, x 3 and y 2 land at index 2 * 400 + 3
                    // = 803.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // The encoder's checked exception is rethrown unchecked, and nothing in
            // actionPerformed catches it.
            throw new IllegalArgumentException(e);
        }
    }
}
