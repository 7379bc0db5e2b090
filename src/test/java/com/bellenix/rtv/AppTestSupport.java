package com.bellenix.rtv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts stubs/server on free local ports, drives the login screen and waits on the main looper. */
public final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(Paths.get("stubs/server/data.json"), 0, 0, 0);
        }
        return server;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Like waitFor, but the program's clock moves on, 100 ms per step, so its delayed messages and timers run. */
    public static boolean waitWhileTimePasses(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Waits for the program's link, in real time first. Now and then JeroMQ 0.6.0 leaves a new outgoing connection
     * unregistered with its poller (zeromq/jeromq#1022), so a downlink hears nothing; JeroMQ drops it after its 30 s
     * handshake timeout, and the program starts a new link once its ping timeout (120 s on its clock) has passed.
     */
    public static boolean waitForLink() throws InterruptedException {
        BooleanSupplier up = () -> MyApplication.getLinkManager().isLinkReady();
        return waitInRealTime(up, 20000) || waitWhileTimePasses(up, 150000);
    }

    /** Like waitWhileTimePasses, but the program's clock keeps pace with the real one (its timeouts stay as long as they are). */
    public static boolean waitInRealTime(BooleanSupplier condition, long millis) throws InterruptedException {
        long start = System.currentTimeMillis(), moved = 0;
        while (moved < millis) {
            long now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - moved));
            moved = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts the launcher and points it at the local server through its server dialog. */
    public static itrunkLoginActivity startLoginScreen() throws Exception {
        StubServer s = server();
        itrunkLoginActivity activity = Robolectric.buildActivity(itrunkLoginActivity.class).setup().get();
        activity.findViewById(R.id.login_menu_server_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.server_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.server_port)).setText(String.valueOf(s.httpPort()));
        dialog.findViewById(R.id.ok).performClick();
        return activity;
    }

    public static void typeAndLogIn(itrunkLoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in from the launcher and returns the intent of the screen it opens next. */
    public static Intent logIn(String account, String password) throws Exception {
        final itrunkLoginActivity activity = startLoginScreen();
        typeAndLogIn(activity, account, password);
        final Intent[] next = new Intent[1];
        assertTrue("login of " + account + " reaches the next screen", waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        }, 20000));
        if (BMSShortDataEngine.getInstance() != null) {
            waitForLink(); // the service runs: the logged-in program starts its link
        }
        return next[0];
    }

    /** Starts the service, logs in, opens the screen the login leads to and waits until the server has the user online. */
    public static <T extends Activity> T logInOnline(String account, String password, int uid) throws Exception {
        startAppService();
        T next = open(logIn(account, password));
        assertTrue("link up", waitForLink());
        assertTrue("online", waitInRealTime(() -> server.online(uid), 20000));
        return next;
    }

    /** The intent of the next screen of this class the program opens by itself, as Android would show it. */
    public static Intent awaitStarted(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(screen.getSimpleName() + " opens", waitInRealTime(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, 20000));
        return found[0];
    }

    /** Builds, creates and resumes the screen that an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs out as the user does: the home screen's quit button, then OK; returns the intent of the login screen it opens. */
    public static Intent logOut(Activity home) throws Exception {
        home.findViewById(R.id.btn_quit).performClick();
        final android.app.Dialog[] asked = new android.app.Dialog[1];
        assertTrue("logout asks first", waitFor(() -> {
            asked[0] = ShadowDialog.getLatestDialog();
            return asked[0] != null && asked[0].isShowing() && asked[0].findViewById(R.id.warning_ok) != null;
        }, 5000));
        asked[0].findViewById(R.id.warning_ok).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Creates and starts the service MyApplication asked for at start, as Android does. Once someone has logged in
     * and out (the program keeps the uid, statics outlive a test), the new service's link comes up, its re-logon
     * without a password is refused and it logs out a second later (a toast, the login screen); that is let
     * happen here (if the link comes up at all), before the test logs in.
     */
    public static BMSShortDataEngine startAppService() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        BMSShortDataEngine engine = Robolectric.buildService(BMSShortDataEngine.class, started).create().startCommand(0, 1).get();
        if (MyApplication.getDataManager().isLoggedOut() && SettingsStore.getUserId() != 0) {
            String refused = app.getString(R.string.ret_text_empty_password);
            waitWhileTimePasses(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000);
            while (shadowOf(app).getNextStartedActivity() != null) {
                // the login screen the forced logout opened: the test opens its own
            }
        }
        return engine;
    }

    /** The saved login outlives a test (the program keeps it in statics); if one is left, log it out as the quit button does. */
    public static void ensureLoggedOut() throws Exception {
        if (!MyApplication.getDataManager().isLoggedOut()) {
            MyApplication.getDataManager().removeHandler(new android.os.Handler(Looper.getMainLooper()));
        }
    }

    /**
     * Presses (true) or releases the hardware PTT key as the device broadcasts it. Its receivers are singletons that
     * the program registers once per process (MyApplication.onCreate, FunctionDelegate.getInstance); Robolectric gives
     * each test a new application but keeps the program's statics, so when an earlier test of this JVM created them,
     * they are registered with this test's application first, for the PTT key's actions, as the process start did.
     */
    public static void pttKey(boolean down) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.PTT.down")).isEmpty()) {
            android.content.IntentFilter keys = new android.content.IntentFilter("android.intent.action.PTT.down");
            keys.addAction("android.intent.action.PTT.up");
            app.registerReceiver(com.bellenix.rtv.support.broadcast_receiver.BroadcastR_HardwareBtn.getInstance(), keys);
        }
        if (shadowOf(app).getReceiversForIntent(new Intent("com.zom.itrunk.ptt.down")).isEmpty()) {
            android.content.IntentFilter ptt = new android.content.IntentFilter("com.zom.itrunk.ptt.down");
            ptt.addAction("com.zom.itrunk.ptt.up");
            app.registerReceiver(com.bellenix.rtv.support.broadcast_receiver.delegate.FunctionDelegate.getInstance(), ptt);
        }
        app.sendBroadcast(new Intent(down ? "android.intent.action.PTT.down" : "android.intent.action.PTT.up"));
    }
}
