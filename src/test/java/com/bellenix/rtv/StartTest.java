package com.bellenix.rtv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellenix.rtv.gui.activity.itrunkLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: MyApplication, then the launcher the manifest names, against stubs/server.
 * With -Daccount=... -Dpassword=... it starts the service as Android does, logs in and shows the screen it reaches
 * once the link is up and its group is attached (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIsTheLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bellenix.rtv");
        assertEquals(itrunkLoginActivity.class.getName(), launch.getComponent().getClassName());
        show(AppTestSupport.open(launch));
        String account = System.getProperty("account");
        if (account != null) {
            AppTestSupport.startAppService();
            Activity home = AppTestSupport.open(AppTestSupport.logIn(account, System.getProperty("password", "")));
            View attaching = home.findViewById(R.id.attaching_hint), notice = home.findViewById(R.id.group_hint);
            AppTestSupport.waitInRealTime(() -> MyApplication.getLinkManager().isLinkReady()
                    && attaching != null && !attaching.isShown() && !notice.isShown(), 20000);
            show(home);
        }
    }

    private static void show(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + text);
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
