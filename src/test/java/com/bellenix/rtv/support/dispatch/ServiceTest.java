package com.bellenix.rtv.support.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_SystemEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private static BMSShortDataEngine startService(Intent started) {
        assertNotNull("the program starts the service", started);
        assertEquals(BMSShortDataEngine.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(BMSShortDataEngine.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void appStartRunsForegroundServiceWhoseAlarmKeepsTheAppAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BroadCastR_SystemEvent.appStartAction, started.getAction());
        BMSShortDataEngine service = startService(started);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("the service runs in the foreground", notification);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(itrunkLoginActivity.class.getName(), opens.getComponent().getClassName());

        // 30 s after the start the service triggers the keep-alive receiver, which sets the repeating alarm
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(alarms, BroadCastR_SystemEvent.keepTalkAliveAction);
        assertNotNull("keep-alive alarm set", alarm);
        assertEquals(BroadCastR_SystemEvent.keepAliveIntervalMs, alarm.interval);
        Intent keepAlive = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BroadCastR_SystemEvent.keepTalkAliveAction, keepAlive.getAction());
        assertEquals(BMSShortDataEngine.class.getName(), keepAlive.getComponent().getClassName());

        // the app's start sets the screen-off wakeup alarm, and each wakeup sets the next
        ShadowAlarmManager.ScheduledAlarm wakeup = alarm(alarms, "com.zom.itrunk.schedule.wakeup");
        assertNotNull("wakeup alarm set", wakeup);
        alarms.fireAlarm(wakeup);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("next wakeup alarm set", alarm(alarms, "com.zom.itrunk.schedule.wakeup"));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    @Test
    public void bootCompletedStartsServiceWhichOpensLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BroadCastR_SystemEvent.bootStartAction, started.getAction());
        startService(started);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(itrunkLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("INTENT_PARAM_BOOT_UP", login.getAction());
    }

    @Test
    public void loggedInServiceRestartsWhenKilledAndAlarmReopensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // screens left open by earlier tests of this JVM (the program keeps them in statics)
        MyApplication.finishAllActivities();
        BMSShortDataEngine service = AppTestSupport.startAppService();
        AppTestSupport.logIn("1111", "111111");
        shadowOf(app).clearStartedServices();
        service.onDestroy();
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull("the killed service starts itself again", restart);
        assertEquals(BMSShortDataEngine.class.getName(), restart.getComponent().getClassName());

        // the keep-alive alarm's intent brings the home screen back in the background
        Intent keepAlive = new Intent(app, BMSShortDataEngine.class).setAction(BroadCastR_SystemEvent.keepTalkAliveAction);
        startService(keepAlive);
        Intent home = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            home = i;
        }
        assertNotNull(home);
        assertEquals(itrunkMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("INTENT_PARAM_RUN_BACKGROUND", false));
    }
}
