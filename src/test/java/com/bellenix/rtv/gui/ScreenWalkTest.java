package com.bellenix.rtv.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.CreateTGActivity;
import com.bellenix.rtv.gui.activity.PictureFileManageActivity;
import com.bellenix.rtv.gui.activity.StreamPullDynamicActivity;
import com.bellenix.rtv.gui.activity.TakePhotoActivity;
import com.bellenix.rtv.gui.activity.VideoFileManageActivity;
import com.bellenix.rtv.gui.activity.itrunkContactDetailActivity;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.gui.activity.itrunkQuestionsActivity;
import com.bellenix.rtv.gui.activity.itrunkResetPswActivity;
import com.bellenix.rtv.gui.activity.itrunkSettingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Follows each way in from the first screen by touch, on a phone of 360 x 740 dp with native graphics: every control
 * that the code uses on the screens within three touches of the start has a size, lies on the screen and is the view
 * that a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    private static final int WIDTH = 360, HEIGHT = 740;

    @Test
    public void controlsWithinThreeTouchesAreOnScreenAndTakeTheTouch() throws Exception {
        AppTestSupport.server();
        itrunkLoginActivity login = Robolectric.buildActivity(itrunkLoginActivity.class).setup().get();
        usable(login, R.id.login_account, R.id.login_password, R.id.btn_login, R.id.btn_login_more);
        tap(login, R.id.btn_login_more);
        usable(login, R.id.login_menu_server_setting, R.id.login_menu_reset_psw, R.id.login_menu_questions,
                R.id.login_menu_system_setting, R.id.login_menu_cancel);
        tap(login, R.id.login_menu_server_setting);
        Dialog server = ShadowDialog.getLatestDialog();
        usable(server.getWindow().getDecorView(), R.id.server_ip, R.id.server_port, R.id.reset, R.id.ok);
        ((EditText) server.findViewById(R.id.server_ip)).setText("127.0.0.1");
        ((EditText) server.findViewById(R.id.server_port)).setText(String.valueOf(AppTestSupport.server().httpPort()));
        tap(server.getWindow().getDecorView(), R.id.ok);
        assertFalse("the server dialog closes", server.isShowing());

        tap(login, R.id.btn_login_more);
        tap(login, R.id.login_menu_reset_psw);
        usable(opened(login, itrunkResetPswActivity.class), R.id.btn_reset_psw_close, R.id.reset_psw_account,
                R.id.reset_psw_old_psw_or_code, R.id.reset_psw_verify_code, R.id.reset_psw_new_psw,
                R.id.reset_psw_new_psw_again, R.id.btn_reset_psw_submit);
        tap(login, R.id.btn_login_more);
        tap(login, R.id.login_menu_questions);
        usable(opened(login, itrunkQuestionsActivity.class), R.id.btn_questions_back);

        AppTestSupport.startAppService();
        ((EditText) login.findViewById(R.id.login_account)).setText("1001");
        ((EditText) login.findViewById(R.id.login_password)).setText("111111");
        tap(login, R.id.btn_login);
        Intent[] next = new Intent[1];
        assertTrue("login opens home", AppTestSupport.waitFor(
                () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 20000));
        itrunkMainActivity home = AppTestSupport.open(next[0]);
        assertTrue("link up", AppTestSupport.waitForLink());
        ListView groups = home.findViewById(R.id.tg_list);
        assertTrue("the groups are listed", AppTestSupport.waitInRealTime(() -> groups.getChildCount() > 2, 20000));
        usable(home, R.id.logo, R.id.btn_plus, R.id.btn_menu_overflow, R.id.tab_contact, R.id.tab_tg_ptt_sel,
                R.id.tab_func, R.id.attach_group_name);
        usable(row(groups, R.id.tg_name));

        tap(home, R.id.tab_contact);
        ListView contacts = home.findViewById(R.id.contacts);
        View person = row(contacts, R.id.head);
        settle(person);
        usable(home, R.id.contacts_search);
        tap(person);
        usable(opened(home, itrunkContactDetailActivity.class), R.id.btn_contact_detail_back, R.id.location_container,
                R.id.action_phone, R.id.action_radio, R.id.action_msg, R.id.action_video_call);

        tap(home, R.id.tab_func);
        ViewGroup actions = home.findViewById(R.id.actions_grid);
        settle(actions.getChildAt(0));
        for (int i = 0; i < actions.getChildCount(); i++) {
            usable(actions.getChildAt(i));
        }
        tap(actions.getChildAt(0));
        usable(opened(home, TakePhotoActivity.class), R.id.btn_take_photo, R.id.imageViewFlashLight,
                R.id.tab_btn_back_img, R.id.btn_photo_manage);
        tap(actions.getChildAt(2));
        Dialog emergency = ShadowDialog.getLatestDialog();
        assertTrue("the emergency call asks first", emergency.isShowing());
        usable(emergency.getWindow().getDecorView(), R.id.warning_cancel, R.id.warning_ok);
        tap(emergency.getWindow().getDecorView(), R.id.warning_cancel);
        tap(actions.getChildAt(3));
        usable(opened(home, StreamPullDynamicActivity.class), R.id.btn_activity_back, R.id.editTextInputId, R.id.add,
                R.id.remove);
        tap(actions.getChildAt(4));
        usable(opened(home, VideoFileManageActivity.class), R.id.btn_videofile_activity_back, R.id.video_file_listview);
        tap(actions.getChildAt(5));
        usable(opened(home, PictureFileManageActivity.class), R.id.btn_activity_back, R.id.viewPager);

        tap(home, R.id.tab_tg_ptt_unsel);
        settle(groups);
        tap(home, R.id.btn_plus);
        usable(opened(home, CreateTGActivity.class), R.id.btn_create_tg_back, R.id.btn_create_tg_ok, R.id.create_tg_name,
                R.id.create_tg_wx_container);

        tap(home, R.id.btn_menu_overflow);
        usable(opened(home, itrunkSettingActivity.class), R.id.btn_setting_back, R.id.setting_change_head,
                R.id.setting_change_name, R.id.setting_reset_psw, R.id.setting_feature_on, R.id.setting_sound_mod,
                R.id.setting_version_check);

        tap(home, R.id.logo);
        settle(home.findViewById(R.id.menu_back));
        usable(home, R.id.event_list, R.id.menu_back);
        tap(home, R.id.btn_quit);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue("logout asks first", quit.isShowing());
        usable(quit.getWindow().getDecorView(), R.id.warning_cancel, R.id.warning_ok);
    }

    /** The screen of this class that the last touch opened, created and resumed, after a second spent on it. */
    private static Activity opened(Activity from, Class<? extends Activity> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " opens", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = AppTestSupport.open(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The last row of a list that shows the view of this id (its header and footer show none). */
    private static View row(ListView list, int id) {
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View shown = list.getChildAt(i).findViewById(id);
            if (shown != null && shown.isShown()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + list.getResources().getResourceEntryName(list.getId()) + " shows it");
    }

    /**
     * Lets the program's clock run, drawing the window as the display does (a page or menu moves on as it is drawn),
     * until a view that slides in has come to rest on the screen.
     */
    private static void settle(View view) throws InterruptedException {
        Canvas display = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        int[] last = {Integer.MIN_VALUE};
        AppTestSupport.waitWhileTimePasses(() -> {
            view.getRootView().draw(display);
            int x = centre(view)[0];
            boolean still = x == last[0] && x >= 0 && x < WIDTH;
            last[0] = x;
            return still;
        }, 5000);
    }

    private static void usable(Activity activity, int... ids) {
        usable(activity.getWindow().getDecorView(), ids);
    }

    private static void usable(View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            assertNotNull(root.getResources().getResourceEntryName(id), view);
            usable(view);
        }
    }

    /** Shown, not 0 px, on the screen, and what a touch at its centre reaches first. */
    private static void usable(View view) {
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        Rect onScreen = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        assertTrue(name + " at " + onScreen + " is on the screen", new Rect(0, 0, WIDTH, HEIGHT).contains(onScreen));
        int[] c = centre(view);
        View reached = touched(view.getRootView(), c[0], c[1]);
        assertTrue(name + " is reached by a touch, not " + reached, reached == null || related(reached, view));
    }

    private static boolean related(View a, View b) {
        return within(a, b) || within(b, a);
    }

    private static boolean within(View inner, View outer) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }

    /** The top-most view taking touches (clickable, an edit box or with a touch listener) that covers the point, as the window dispatches it. */
    private static View touched(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = touched(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || view instanceof EditText
                || shadowOf(view).getOnTouchListener() != null ? view : null;
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    /** A finger down and up at the view's centre, dispatched to its window as Android does. */
    private static void tap(View view) {
        usable(view);
        int[] c = centre(view);
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
