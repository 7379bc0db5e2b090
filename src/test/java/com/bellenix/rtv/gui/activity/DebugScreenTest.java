package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.message.OperateLogMsg;
import com.bellenix.rtv.utils.LogManager;
import com.bellenix.rtv.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = DebugScreenTest.OssAtStubServer.class)
public class DebugScreenTest {

    /** The program with its "oss_endpoint" setting pointing at the stub server, as a deployment sets it before start. */
    public static class OssAtStubServer extends MyApplication {
        @Override
        public void onCreate() {
            try {
                getSharedPreferences("com.bellenix.rtv.MyApplication_setting", 0).edit()
                        .putString("oss_endpoint", "127.0.0.1:" + AppTestSupport.server().ossPort()).commit();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** Signs the app's package, as every installed package is; the debug screen reads the signature. */
    private static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("308201a2")};
    }

    @Test
    public void titleTapsOpenTheDebugScreenAndItUploadsTheLog() throws Exception {
        itrunkMainActivity home = SettingsTest.home("1072");
        itrunkSettingActivity settings = AppTestSupport.open(SettingsTest.settingsIntent(home));
        View debugEntry = settings.findViewById(R.id.setting_debug);
        View title = settings.findViewById(R.id.setting_activity);
        for (int i = 0; i < 14; i++) {
            title.performClick();
        }
        if (!MyApplication.debugMode) {
            assertEquals(View.GONE, debugEntry.getVisibility());
        }
        title.performClick();
        assertEquals(View.VISIBLE, debugEntry.getVisibility());
        debugEntry.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());

        // an installed package is signed: the debug screen logs the signature's SHA1
        signPackage();
        DebugActivity debug = AppTestSupport.open(next);
        debug.findViewById(R.id.upload_log).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.findViewById(R.id.warning_ok).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "Log上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000));

        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        StubServer server = AppTestSupport.server();
        byte[] log = server.object("/uploadLog/" + day + "/5072/"
                + com.bellenix.rtv.data.model.SettingsStore.getCurLogFileName());
        assertNotNull("the current log file is stored by the server", log);
        assertTrue(new String(log, "UTF-8").contains("SHA1"));
        AppTestSupport.logOut(home);
    }
    /** Lines that workers log reach the list and its search, also when the screen pauses before they show. */
    @Test
    public void workerLinesReachTheSearchAndSurviveAPause() throws Exception {
        signPackage();
        ActivityController<DebugActivity> screen = Robolectric.buildActivity(DebugActivity.class).setup();
        DebugActivity debug = screen.get();
        EditText search = (EditText) debug.findViewById(R.id.debug_log_search);
        ListAdapter list = debug.logList.getAdapter();
        DebugActivity.appendLog("first line");
        search.setText("first");
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 1, 5000));
        search.setText("");
        Thread worker = new Thread(() -> DebugActivity.appendLog("worker line"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        search.setText("worker");
        assertTrue("a line logged after a search is found", AppTestSupport.waitFor(
                () -> list.getCount() == 1 && "worker line".equals(list.getItem(0)), 5000));
        search.setText("");

        worker = new Thread(() -> DebugActivity.appendLog("before pause"));
        worker.start();
        worker.join();
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        screen.resume();
        assertEquals("before pause", list.getItem(list.getCount() - 1));
    }

    /** The server's order to delete all logs removes today's too, and logging goes on in a new file. */
    @Test
    public void anOrderToDeleteAllLogsRemovesTodaysLogs() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory() + "/ZOM/Logs");
        dir.mkdirs();
        File recent = new File(dir, "Log-recent.log");
        assertTrue(recent.createNewFile());
        OperateLogMsg order = new OperateLogMsg(new byte[0]);
        order.target = SettingsStore.getUserId();
        order.json = new JSONObject("{\"operate\":{\"delete\":\"all\"}}");
        LogManager.getInstance().handleOperate(order);
        assertFalse(recent.exists());
        Logger.log(100, "t", "after delete");
        assertTrue(new File(dir, SettingsStore.getCurLogFileName()).exists());
    }
}
