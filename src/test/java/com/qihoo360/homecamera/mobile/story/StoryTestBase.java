package com.qihoo360.homecamera.mobile.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.ui.fragment.KibotMainFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.StoryFragment;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/** The way to the stories: signed in, on the main screen, the robot's story tab. */
abstract class StoryTestBase extends AppTestBase {

    /** Signs phone in, binds a robot sn (none if null) and opens the main screen. */
    static MainActivity main(String phone, String sn) throws Exception {
        signIn(phone);
        if (sn != null) {
            bindDevice(sn, "1");
        }
        Preferences.setUserDeclarationDisplayed(true);
        Preferences.hasShowGuide();
        MainActivity main = launch(MainActivity.class);
        waitFor("the device list", () -> main.deviceInfoArrayList.size() == (sn == null ? 0 : 1));
        return main;
    }

    /** Taps the bottom bar's story tab. */
    static StoryFragment storyTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_bottom_layout)).getChildAt(KibotMainFragment.SHOW_STORY_LIST).performClick();
        idle();
        KibotMainFragment home = (KibotMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof StoryFragment) {
                return (StoryFragment) f;
            }
        }
        throw new AssertionError("no story tab");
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

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's clock forward (animations, delayed posts). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    /** Free space where stories are kept. */
    static void freeMegabytes(int mb) {
        ShadowStatFs.registerStats(FileUtil.getInstance().getStoryFile(), mb * 256, mb * 256, mb * 256);
    }

    /** The dialog showing now, with its message. */
    static Dialog dialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }
}
