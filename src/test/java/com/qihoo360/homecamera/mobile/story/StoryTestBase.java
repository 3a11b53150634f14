package com.qihoo360.homecamera.mobile.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.ui.fragment.KibotMainFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.StoryFragment;
import com.qihoo360.homecamera.mobile.utils.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/** The way to the stories: signed in, on the main screen, the robot's story tab. */
abstract class StoryTestBase extends AppTestBase {

    /** Signs phone in, binds a robot sn (none if null) and opens the main screen. */
    static MainActivity main(String phone, String sn) {
        signIn(phone);
        if (sn != null) {
            bindDevice(sn, "1");
        }
        MainActivity main = home();
        waitFor("the device list", () -> main.deviceInfoArrayList.size() == (sn == null ? 0 : 1));
        return main;
    }

    /** Taps the bottom bar's story tab. */
    static StoryFragment storyTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_bottom_layout)).getChildAt(KibotMainFragment.SHOW_STORY_LIST).performClick();
        idle();
        return child(homeOf(main), StoryFragment.class);
    }

    /** The story list of the story tab's category index. */
    static RecyclerView page(StoryFragment tab, int index) {
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /** Taps the first fairy tale on the robot's story tab and starts the story screen it opens. */
    static ActivityController<PlayAndRecordStoryActivity> openFirstStory(MainActivity main) {
        RecyclerView list = page(storyTab(main), 0);
        waitFor("the fairy tales", () -> list.getAdapter().getItemCount() > 20);
        row(list, 0).performClick();
        return Robolectric.buildActivity(PlayAndRecordStoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Lays the list out and returns the row at adapter position. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Free space where stories are kept. */
    static void freeMegabytes(int mb) {
        ShadowStatFs.registerStats(FileUtil.getInstance().getStoryFile(), mb * 256, mb * 256, mb * 256);
    }

    /** The dialog showing now, with its message. */
    static Dialog dialog(String message) {
        Dialog dialog = dialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.message));
        return dialog;
    }
}
