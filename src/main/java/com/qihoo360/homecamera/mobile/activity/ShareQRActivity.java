package com.qihoo360.homecamera.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.ShareShareEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

import java.nio.charset.Charset;

/**
 * Shows a new share code of the device "sn" as a QR image (and as text) for a family member to
 * scan ("面对面扫码添加"). The code is a share of type "1".
 */
public class ShareQRActivity extends BaseActivity implements ActionListener {

    private static final String SHARE_TYPE_CODE = "1";

    private ImageView mQrIv;
    private TextView mCodeTv;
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
        DeviceInfo deviceInfo = PadInfoWrapper.getInstance().getPadBySn(sn);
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
        if (actionCode == 66256897 && SHARE_TYPE_CODE.equals(args[1])) {
            mWaiting = false;
            String code = ((ShareShareEntity) args[0]).data.shareCode;
            mQrIv.setImageBitmap(QrCode.encode(code).toBitmap(8, 4));
            mCodeTv.setText(getString(R.string.share_qr_code, code));
            return true;
        }
        if (actionCode == 66256898) {
            // The main screen toasts share failures too, so the message is only shown here.
            mWaiting = false;
            mCodeTv.setText((String) args[1]);
            return true;
        }
        return Actions.ACTION_NOT_PROCESSED;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /**
     * A QR code (ISO 18004) of text in byte mode, error correction level M, versions 1 to 6 (up
     * to 106 bytes), mask pattern 0.
     */
    static final class QrCode {
        /** Per version 1..6: all codewords, error correction codewords per block, blocks (level M). */
        private static final int[] TOTAL = {26, 44, 70, 100, 134, 172};
        private static final int[] ECC_PER_BLOCK = {10, 16, 26, 18, 24, 16};
        private static final int[] BLOCKS = {1, 1, 1, 2, 2, 4};

        final int size;
        private final boolean[][] dark;
        private final boolean[][] function;

        private QrCode(int version) {
            size = version * 4 + 17;
            dark = new boolean[size][size];
            function = new boolean[size][size];
        }

        static QrCode encode(String text) {
            byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
            int version = 1;
            while (dataCapacity(version) < bytes.length + 2) {
                version++;
                if (version > TOTAL.length) {
                    throw new IllegalArgumentException("text too long for a QR code: " + bytes.length + " bytes");
                }
            }
            QrCode qr = new QrCode(version);
            qr.drawFunctionPatterns(version);
            qr.drawCodewords(interleave(version, dataCodewords(version, bytes)));
            qr.applyMask();
            qr.drawFormatBits();
            return qr;
        }

        Bitmap toBitmap(int scale, int border) {
            int width = (size + border * 2) * scale;
            int[] pixels = new int[width * width];
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < width; x++) {
                    int my = y / scale - border;
                    int mx = x / scale - border;
                    boolean on = my >= 0 && my < size && mx >= 0 && mx < size && dark[my][mx];
                    pixels[y * width + x] = on ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, width, Bitmap.Config.ARGB_8888);
        }

        private static int dataCapacity(int version) {
            return TOTAL[version - 1] - ECC_PER_BLOCK[version - 1] * BLOCKS[version - 1];
        }

        /** Mode 0100, an 8-bit length, the bytes, terminator and padding up to the capacity. */
        private static byte[] dataCodewords(int version, byte[] bytes) {
            int capacity = dataCapacity(version);
            byte[] out = new byte[capacity];
            int bit = 0;
            bit = putBits(out, bit, 0x4, 4);
            bit = putBits(out, bit, bytes.length, 8);
            for (byte b : bytes) {
                bit = putBits(out, bit, b & 0xFF, 8);
            }
            bit = putBits(out, bit, 0, Math.min(4, capacity * 8 - bit));
            int i = (bit + 7) / 8;
            for (boolean ec = true; i < capacity; i++, ec = !ec) {
                out[i] = (byte) (ec ? 0xEC : 0x11);
            }
            return out;
        }

        private static int putBits(byte[] out, int at, int value, int count) {
            for (int i = count - 1; i >= 0; i--, at++) {
                if (((value >>> i) & 1) != 0) {
                    out[at >>> 3] |= (byte) (0x80 >>> (at & 7));
                }
            }
            return at;
        }

        /** Splits the data into blocks, adds each block's Reed-Solomon codewords and interleaves. */
        private static byte[] interleave(int version, byte[] data) {
            int total = TOTAL[version - 1];
            int eccLen = ECC_PER_BLOCK[version - 1];
            int blocks = BLOCKS[version - 1];
            int shortBlocks = blocks - total % blocks;
            int shortLen = total / blocks;
            byte[][] dataBlocks = new byte[blocks][];
            byte[][] eccBlocks = new byte[blocks][];
            for (int i = 0, k = 0; i < blocks; i++) {
                int len = shortLen - eccLen + (i < shortBlocks ? 0 : 1);
                dataBlocks[i] = new byte[len];
                System.arraycopy(data, k, dataBlocks[i], 0, len);
                k += len;
                eccBlocks[i] = reedSolomon(dataBlocks[i], eccLen);
            }
            byte[] out = new byte[total];
            int n = 0;
            for (int i = 0; i <= shortLen - eccLen; i++) {
                for (int j = 0; j < blocks; j++) {
                    if (i < dataBlocks[j].length) {
                        out[n++] = dataBlocks[j][i];
                    }
                }
            }
            for (int i = 0; i < eccLen; i++) {
                for (int j = 0; j < blocks; j++) {
                    out[n++] = eccBlocks[j][i];
                }
            }
            return out;
        }

        /** The remainder of data times x^degree divided by the generator polynomial, over GF(2^8/0x11D). */
        private static byte[] reedSolomon(byte[] data, int degree) {
            int[] generator = new int[degree];
            generator[degree - 1] = 1;
            int root = 1;
            for (int i = 0; i < degree; i++) {
                for (int j = 0; j < degree; j++) {
                    generator[j] = multiply(generator[j], root);
                    if (j + 1 < degree) {
                        generator[j] ^= generator[j + 1];
                    }
                }
                root = multiply(root, 2);
            }
            int[] rest = new int[degree];
            for (byte b : data) {
                int factor = (b & 0xFF) ^ rest[0];
                System.arraycopy(rest, 1, rest, 0, degree - 1);
                rest[degree - 1] = 0;
                for (int i = 0; i < degree; i++) {
                    rest[i] ^= multiply(generator[i], factor);
                }
            }
            byte[] out = new byte[degree];
            for (int i = 0; i < degree; i++) {
                out[i] = (byte) rest[i];
            }
            return out;
        }

        private static int multiply(int x, int y) {
            int z = 0;
            for (int i = 7; i >= 0; i--) {
                z = (z << 1) ^ ((z >>> 7) * 0x11D);
                z ^= ((y >>> i) & 1) * x;
            }
            return z;
        }

        private void set(int x, int y, boolean isDark) {
            dark[y][x] = isDark;
            function[y][x] = true;
        }

        private void drawFunctionPatterns(int version) {
            for (int i = 0; i < size; i++) {
                set(6, i, i % 2 == 0);
                set(i, 6, i % 2 == 0);
            }
            drawFinder(3, 3);
            drawFinder(size - 4, 3);
            drawFinder(3, size - 4);
            if (version > 1) {
                int at = size - 7;
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        set(at + dx, at + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                    }
                }
            }
            // Reserve the format areas (drawn after masking) and the dark module.
            for (int i = 0; i < 9; i++) {
                function[8][i] = function[i][8] = true;
            }
            for (int i = 0; i < 8; i++) {
                function[8][size - 1 - i] = function[size - 1 - i][8] = true;
            }
            set(8, size - 8, true);
        }

        /** A finder pattern centred at x, y with its light separator. */
        private void drawFinder(int x, int y) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int d = Math.max(Math.abs(dx), Math.abs(dy));
                    int xx = x + dx;
                    int yy = y + dy;
                    if (xx >= 0 && xx < size && yy >= 0 && yy < size) {
                        set(xx, yy, d != 2 && d != 4);
                    }
                }
            }
        }

        /** The codewords in the zigzag of two-module columns, from the bottom right. */
        private void drawCodewords(byte[] codewords) {
            int i = 0;
            for (int right = size - 1; right >= 1; right -= 2) {
                if (right == 6) {
                    right = 5;
                }
                for (int vert = 0; vert < size; vert++) {
                    for (int j = 0; j < 2; j++) {
                        int x = right - j;
                        boolean upward = ((right + 1) & 2) == 0;
                        int y = upward ? size - 1 - vert : vert;
                        if (!function[y][x] && i < codewords.length * 8) {
                            dark[y][x] = ((codewords[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                            i++;
                        }
                    }
                }
            }
        }

        /** Mask 0: modules where (x + y) is even are inverted. */
        private void applyMask() {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (!function[y][x] && (x + y) % 2 == 0) {
                        dark[y][x] = !dark[y][x];
                    }
                }
            }
        }

        /** Level M (bits 00) and mask 0 with their BCH code, twice. */
        private void drawFormatBits() {
            int data = 0;
            int rem = data;
            for (int i = 0; i < 10; i++) {
                rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            }
            int bits = ((data << 10) | rem) ^ 0x5412;
            for (int i = 0; i <= 5; i++) {
                set(8, i, bit(bits, i));
            }
            set(8, 7, bit(bits, 6));
            set(8, 8, bit(bits, 7));
            set(7, 8, bit(bits, 8));
            for (int i = 9; i < 15; i++) {
                set(14 - i, 8, bit(bits, i));
            }
            for (int i = 0; i < 8; i++) {
                set(size - 1 - i, 8, bit(bits, i));
            }
            for (int i = 8; i < 15; i++) {
                set(8, size - 15 + i, bit(bits, i));
            }
            set(8, size - 8, true);
        }

        private static boolean bit(int value, int i) {
            return ((value >>> i) & 1) != 0;
        }
    }
}
