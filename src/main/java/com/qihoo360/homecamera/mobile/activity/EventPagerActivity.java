/*
 * A static start method stores the list and callback in static fields, and onCreate copies them
 * into instance state, so the screen shows the list handed to the last start. Deleting is
 * asynchronous: the confirmation dialog asks the album manager to delete, and the outcome comes
 * back through actionPerformed. On success it drops the entry, refreshes the pager and title,
 * tells the callback, and finishes once nothing is left. The pager builds each page in code: an
 * image from the signed preview or the thumbnail, plus a play label for entries with ftype 1 that
 * swaps in a VideoView.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import java.util.ArrayList;

/**
 * Album entries full screen, paged sideways; a small video plays when its page is tapped. The own
 * album's entries can be deleted here: the caller hears of it through IDeleteCallback.
 */
public class EventPagerActivity extends BaseActivity implements ActionListener, View.OnClickListener {

    /**
     * Told of each entry removed here, after the pager has dropped it.
     */
    public interface IDeleteCallback {
        void onDelete(ImageInfoEntity imageInfoEntity);
    }

    /**
     * Intent extra keys read in onCreate; the list itself does not travel in the Intent.
     */
    private static final String EXTRA_POS = "pos";
    private static final String EXTRA_IS_STORY = "is_story";
    private static final String EXTRA_IS_SHARE = "is_share";

    /** The list and callback of the last start (neither fits in an Intent). */
    private static ArrayList<ImageInfoEntity> sList;
    /**
     * Static, so they outlive the activity; onDestroy clears them only when finishing, so a screen
     * recreated after rotation still finds them.
     */
    private static IDeleteCallback sDeleteCallback;

    /**
     * A separate ArrayList: removing an entry here leaves the caller's list as it was, and the
     * caller learns of it through the callback.
     */
    private final ArrayList<ImageInfoEntity> mList = new ArrayList<>();
    private IDeleteCallback mDeleteCallback;
    /**
     * Chooses the album kind sent with a delete: "story" when true, else "kibot".
     */
    private boolean mIsStory;
    private ViewPager mPager;
    private TextView mTitle;

    /**
     * Opens list at pos; isStory: the entries are a story machine's.
     */
    public static void startActivity(ArrayList<ImageInfoEntity> list, Context context, int pos,
                                     IDeleteCallback deleteCallback, boolean isStory) {
        // Not a share view, so the delete button shows.
        start(list, context, pos, deleteCallback, isStory, false);
    }

    /**
     * Opens small videos shared with the user (from the notification): they can't be deleted.
     */
    public static void startShareActivity(ArrayList<ImageInfoEntity> list, Context context, int pos,
                                          IDeleteCallback deleteCallback) {
        // isShare hides the delete button.
        start(list, context, pos, deleteCallback, false, true);
    }

    private static void start(ArrayList<ImageInfoEntity> list, Context context, int pos,
                              IDeleteCallback deleteCallback, boolean isStory, boolean isShare) {
        // Set before the start so that onCreate, which runs later, finds them; a second start
        // before then overwrites them.
        sList = list;
        sDeleteCallback = deleteCallback;
        Intent intent = new Intent(context, EventPagerActivity.class);
        intent.putExtra(EXTRA_POS, pos);
        intent.putExtra(EXTRA_IS_STORY, isStory);
        intent.putExtra(EXTRA_IS_SHARE, isShare);
        // Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sList is null when no start ran in this process; the list then stays empty and the
        // screen finishes at once.
        if (sList != null) {
            mList.addAll(sList);
        }
        mDeleteCallback = sDeleteCallback;
        if (mList.isEmpty()) {
            finish();
            return;
        }
        mIsStory = getIntent().getBooleanExtra(EXTRA_IS_STORY, false);
        setContentView(R.layout.activity_event_pager);
        mTitle = (TextView) findViewById(R.id.event_title);
        findViewById(R.id.event_back).setOnClickListener(this);
        View delete = findViewById(R.id.event_delete);
        delete.setOnClickListener(this);
        // Share views hide the delete button.
        Utils.ensureVisbility(getIntent().getBooleanExtra(EXTRA_IS_SHARE, false) ? View.GONE : View.VISIBLE, delete);
        mPager = (ViewPager) findViewById(R.id.event_pager);
        mPager.setAdapter(new EventAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        int pos = getIntent().getIntExtra(EXTRA_POS, 0);
        // pos is clamped to the list: with 5 entries, pos 7 opens entry 4 and pos -1 opens entry
        // 0.
        mPager.setCurrentItem(Math.max(0, Math.min(pos, mList.size() - 1)), false);
        // Sets the title for the opening page whether or not the pager reported a selection.
        updateTitle();
        // Registered last, so delete outcomes arrive only once the pager exists; onDestroy removes
        // it.
        GlobalManager.getInstance().getAlbumManager().registerActionListener(this);
    }

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getAlbumManager().removeActionListener(this);
        // A configuration change also destroys the screen; only a real finish drops the statics.
        if (isFinishing()) {
            sList = null;
            sDeleteCallback = null;
        }
        super.onDestroy();
    }

    private void updateTitle() {
        int current = mPager.getCurrentItem();
        ImageInfoEntity entity = mList.get(current);
        // For example, the third of 12 entries reads "3/12  " followed by the trigger time, or
        // nothing after the spaces when that time is null.
        mTitle.setText((current + 1) + "/" + mList.size() + "  " + (entity.triggerTime == null ? "" : entity.triggerTime));
    }

    public ImageInfoEntity getCurrentEntity() {
        // Null on an empty list, which onClick checks before deleting.
        return mList.isEmpty() ? null : mList.get(mPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.event_back) {
            finish();
        } else if (id == R.id.event_delete) {
            final ImageInfoEntity entity = getCurrentEntity();
            if (entity == null) {
                return;
            }
            new CamAlertDialog.Builder(this)
                    .setMessage(R.string.album_delete_one)
                    .setPositiveButton(R.string.del_video_msg_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Deletes by the entry's sn; the pager changes only once
                            // actionPerformed hears the outcome.
                            GlobalManager.getInstance().getAlbumManager().asyncDeleteAlbumFile(entity.sn, entity,
                                    mIsStory ? "story" : "kibot");
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    public Object actionPerformed(int actionId, Object... args) {
        switch (actionId) {
            // A delete that succeeded, with args[0] the deleted entry; an entry not in this list
            // is left to the other listeners as not processed.
            case 66322439: {
                ImageInfoEntity entity = (ImageInfoEntity) args[0];
                if (!mList.remove(entity)) {
                    return Actions.ACTION_NOT_PROCESSED;
                }
                // getItemPosition returns POSITION_NONE, so every page is rebuilt and the removed
                // one disappears.
                mPager.getAdapter().notifyDataSetChanged();
                if (mDeleteCallback != null) {
                    mDeleteCallback.onDelete(entity);
                }
                CameraToast.show(Utils.getContext(), R.string.del_success, Toast.LENGTH_LONG);
                // Deleting the last entry closes the screen; otherwise the title shows the new
                // count and page.
                if (mList.isEmpty()) {
                    finish();
                } else {
                    updateTitle();
                }
                return Boolean.TRUE;
            }
            // A delete that failed; args[0] is the message shown.
            case 66322440:
                CameraToast.showErrorToast((String) args[0]);
                return Boolean.TRUE;
            default:
                return Actions.ACTION_NOT_PROCESSED;
        }
    }

    /** "url&Authorization=token" of a file, null without one. */
    private static String signed(ImageInfoEntity.UrlToken file) {
        // For example, url "a?b=1" with token "t" gives "a?b=1&Authorization=t".
        return file == null || file.url == null ? null : file.url + "&Authorization=" + file.token;
    }

    private class EventAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object of each page is the page view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // No page is kept across notifyDataSetChanged, at the cost of rebuilding the visible
            // ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageInfoEntity entity = mList.get(position);
            final FrameLayout page = new FrameLayout(EventPagerActivity.this);
            final ImageView image = new ImageView(EventPagerActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The preview when it has a URL, otherwise the thumbnail URL.
            String preview = signed(entity.preview);
            ImageLoader.getInstance().displayImage(preview != null ? preview : entity.getThumbUrl(), image);
            // Only entries with ftype 1 get the play label.
            if (entity.ftype == 1) {
                final TextView play = new TextView(EventPagerActivity.this);
                play.setText(R.string.album_play);
                play.setTextColor(0xFFFFFFFF);
                play.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_play_online, 0, 0);
                page.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a file URL the tap does nothing.
                        String url = signed(entity.file);
                        if (url == null) {
                            return;
                        }
                        // The video is added over the page and the image and label are hidden; it
                        // lives in the page, so paging far enough away removes it with the page.
                        VideoView video = new VideoView(EventPagerActivity.this);
                        page.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                        Utils.ensureVisbility(View.GONE, play, image);
                        video.setVideoURI(Uri.parse(url));
                        video.start();
                    }
                });
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
