/*
 * Abstract base for tab fragments that adds a shared avatar picker: a full-screen popup offers
 * taking a photo or choosing from the album, and the chosen image is passed to the system crop
 * activity. Taking a photo writes the camera output to mOutputFile. onActivityResult then, for
 * request 50001, corrects its rotation, or for request 50000 resolves a gallery Uri, and hands the
 * image to intoImageCROP with a fresh mTmpFile as the target. intoImageCROP records the crop
 * destination on the hosting activity, so the host must be a BaseActivity. It also supplies a
 * default back-key answer, a status-bar tint helper and a bundle-argument reader.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.AlbumUploadMainActivity;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.ui.SystemBarTintManager;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.ImageUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.io.File;

/**
 * 所有的tab Fragment的基类
 *
 */
public abstract class BaseFragment extends RxDialogFragment {
    /**
     * Request code passed when the album picker is launched from the popup.
     */
    public static final int REQUEST_CHANGE_AVATAR = 1001;
    public static final int REQUEST_CROP_PHOTO = 1002;
    /**
     * Written only by setUIArguments from the "LoadAll" bundle key; false until then.
     */
    protected boolean loadAll;
    /**
     * Replaced with a new instance on every setTintManagerQWork call.
     */
    protected SystemBarTintManager tintManager;
    /**
     * Inflated on the first initPopupWindow call only, then reused with the same popup for later
     * calls.
     */
    protected View contentView;
    protected PopupWindow popuWindow;
    protected View mOutsideTouchArea;
    protected TextViewWithFont mTvTakePhotoArea;
    protected TextViewWithFont mTvSelectAlbumArea;
    protected RelativeLayout mRlCancelArea;
    /**
     * Crop destination, a new_avator_ file named with the current milliseconds and ending in .jpg,
     * inside FileUtil.getAvatorFile(); recreated on each camera or gallery result.
     */
    protected File mTmpFile = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 表示Fragment自己是否要消费后退键事件，防止不必要的finish Activity
     *
     * @return 返回true，表示Fragment自己消耗该事件，Activity不用做对应处理，返回False让Activity自行抉择处理
     */
    public boolean onBackPressed() {
        // By default the activity handles back; subclasses return true to consume the key.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public abstract boolean onTabSwitched();


    /**
     * When needActivity is false both tints are disabled and no color is set; when true, the tint
     * color is fully transparent.
     */
    public void setTintManagerQWork(boolean needActivity) {// 状态栏着色

        tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(needActivity);
        tintManager.setNavigationBarTintEnabled(needActivity);
        if (needActivity) {
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }
    }

    public void setUIArguments(Bundle b) {
        if (b != null) {
            // A missing key leaves loadAll unchanged rather than resetting it to false.
            if (b.containsKey("LoadAll")) {
                loadAll = b.getBoolean("LoadAll");
            }
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void refresh() {

    }

    /**
     * v must have a View parent, which is the anchor for showAtLocation. Every call re-applies the
     * window settings, shows the popup centered over the whole screen and binds all four click
     * listeners again on the same content views.
     */
    protected void initPopupWindow(View v) {
        if (popuWindow == null) {
            contentView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.select_picture_popup_window, null);
            popuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Fully transparent background, so only the inflated layout is visible.
        ColorDrawable cd = new ColorDrawable(0x00000000);
        popuWindow.setBackgroundDrawable(cd);
        popuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popuWindow.setOutsideTouchable(true);
        popuWindow.setFocusable(true);
        popuWindow.showAtLocation((View) v.getParent(),
                Gravity.CENTER, 0, 0);
        popuWindow.update();
        mOutsideTouchArea = contentView.findViewById(R.id.outside_touch_area);
        mRlCancelArea = (RelativeLayout) contentView.findViewById(R.id.rl_cancel_area);
        mTvTakePhotoArea = (TextViewWithFont) contentView.findViewById(R.id.tv_take_photo_area);
        mTvSelectAlbumArea = (TextViewWithFont) contentView.findViewById(R.id.tv_select_album_area);
        // Tapping outside the sheet or on cancel only dismisses the popup.
        mOutsideTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popuWindow.dismiss();
            }
        });
        mRlCancelArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popuWindow.dismiss();
            }
        });
        mTvTakePhotoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popuWindow.dismiss();
                String absolutePath = "";
                // Directory for the capture: the external storage root when it is emulated,
                // otherwise the app's files dir; if the fragment is detached the path is left
                // empty.
                if (Environment.isExternalStorageEmulated()) {
                    absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    if (getActivity() != null) {
                        absolutePath = getActivity().getApplicationContext().getFilesDir().getAbsolutePath();
                    }
                }
                // Kept in a field because onActivityResult reads this file back when request 50001
                // returns.
                mOutputFile = new File(absolutePath, System.currentTimeMillis() + ".tmp");
                Uri imageUri = Uri.fromFile(mOutputFile);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  //拍照结果保存至mOutputFile
                // 50001 must match the camera branch in onActivityResult.
                startActivityForResult(intent, 50001);
            }
        });
        mTvSelectAlbumArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popuWindow.dismiss();
                // Launched through the static helper with the host activity and
                // REQUEST_CHANGE_AVATAR, not through this fragment's own startActivityForResult.
                AlbumUploadMainActivity.startActivityForResult(getActivity(), REQUEST_CHANGE_AVATAR, "choose_avatar");
            }
        });
    }

    /**
     * Camera capture target set by the take-photo click; while it is null, a 50001 result only
     * names mTmpFile and starts no crop.
     */
    protected File mOutputFile;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery branch: resolves the returned content Uri to a file path through the MediaStore
        // DATA column, then turns that path back into a content Uri with
        // PadHeadFragment.getImageContentUri before cropping.
        if (requestCode == 50000) {
            // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
            if (resultCode == -1) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getActivity().getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    if (c != null) {
                        // Only the first row is read, and the cursor is closed before the path is
                        // used.
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String picturePath = c.getString(columnIndex);
                        c.close();
                        FileUtil.getInstance();
                        String absolutePath = FileUtil.getAvatorFile().getAbsolutePath();
                        // The timestamped name gives each result its own crop file instead of
                        // overwriting an earlier one.
                        String fileName = "new_avator_" + System.currentTimeMillis() + ".jpg";
                        mTmpFile = new File(absolutePath, fileName);
                        Uri uri = PadHeadFragment.getImageContentUri(getActivity(), picturePath);
                        intoImageCROP(uri, mTmpFile.getAbsolutePath());
                    }
                }
            }
        } else if (requestCode == 50001) {
            if (resultCode == -1) {
                FileUtil.getInstance();
                String absolutePath = FileUtil.getAvatorFile().getAbsolutePath();
                String fileName = "new_avator_" + System.currentTimeMillis() + ".jpg";
                mTmpFile = new File(absolutePath, fileName);
                if (mOutputFile != null) {
                    // 按照片的旋转角度纠正方向后再裁剪
                    int degree = ImageUtil.readPictureDegree(mOutputFile.getAbsolutePath());
                    // A degree of 0 skips decoding; otherwise the rotated bitmap overwrites
                    // mOutputFile in place, so the crop activity receives an upright image. If
                    // decoding or rotating returns null, the file is cropped as taken.
                    if (degree > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(mOutputFile.getAbsolutePath());
                        if (bitmap != null) {
                            Bitmap newBitmap = ImageUtil.getRotateBitmap(bitmap, degree);
                            if (newBitmap != null) {
                                ImageUtil.bitmap2File(newBitmap, mOutputFile.getAbsolutePath());
                            }
                        }
                    }
                    Uri uri = Uri.fromFile(mOutputFile);
                    intoImageCROP(uri, mTmpFile.getAbsolutePath());
                }
            }
        }

    }


    /**
     * Stores the destination Uri and its path on the hosting BaseActivity before launching; the
     * cast throws if the host is another type. The extras ask for a 1:1 crop scaled to 200 by 200,
     * written to that Uri instead of returned as data in the result Intent, under request code
     * 50002.
     */
    protected void intoImageCROP(Uri uri, String filePath) {
        BaseActivity ba = (BaseActivity) getActivity();
        ba.mUserHeadUri = Uri.fromFile(new File(filePath));
        ba.mUserHeadPath = ba.mUserHeadUri.getPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ba.mUserHeadUri);
        // When Utils.isIntentSafe rejects the intent, a short toast is shown and no crop starts,
        // though the destination is already recorded on the activity.
        if (Utils.isIntentSafe(intent)) {
            startActivityForResult(intent, 50002);
        } else {
            CameraToast.show("您的手机暂不支持裁剪，将后续支持，请谅解！", Toast.LENGTH_SHORT);
        }
    }
}
