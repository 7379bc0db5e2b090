package com.bellenix.rtv.support.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.amap.api.fence.GeoFence;
import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.geofence.rule.GeoFenceRegistry;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guard 1141 holds three rules on the server (stubs/server data.json): 1411 on entering the circle 141 (active
 * until 2099), 1412 on entering the polygon 142 (active only in 2020) and 1413 on entering the circle 143.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceTest {
    private static final String ACTION = "com.bellenix.rtv.geofence.broadcast";

    /** From the start: logs in as 1141 and waits until its link is up and the fences are created with AMap's fence client. */
    private static StubServer logIn(String... fences) throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        AppTestSupport.logIn("1141", "414141");
        StubServer server = AppTestSupport.server();
        assertTrue("link up", AppTestSupport.waitForLink());
        assertTrue("online", AppTestSupport.waitInRealTime(() -> server.online(5141), 20000));
        for (String customId : fences) {
            assertTrue("fence " + customId + " created", AppTestSupport.waitInRealTime(() -> fence(customId) != null, 20000));
        }
        return server;
    }

    private static GeoFence fence(String customId) {
        for (GeoFence f : GeoFenceManager.getInstance().geoFenceClient.getAllGeoFence()) {
            if (customId.equals(f.getCustomId())) {
                return f;
            }
        }
        return null;
    }

    /**
     * What AMap's fence client broadcasts when the position enters (1) or leaves (2) a fence: the fence's pending
     * intent, filled in with its action, package and the extras fenceid, customId, event, location_errorcode, fence.
     */
    private static void fenceEvent(String customId, int status) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (shadowOf(app).getReceiversForIntent(new Intent(ACTION)).isEmpty()) {
            // the receiver GeoFenceManager registered once per process, with the application of an earlier test
            app.registerReceiver(new GeoFenceReceiver(), new IntentFilter(ACTION));
        }
        GeoFence fence = fence(customId);
        assertNotNull(fence);
        Bundle extras = new Bundle();
        extras.putString(GeoFence.BUNDLE_KEY_FENCEID, fence.getFenceId());
        extras.putString(GeoFence.BUNDLE_KEY_CUSTOMID, customId);
        extras.putInt(GeoFence.BUNDLE_KEY_FENCESTATUS, status);
        extras.putInt(GeoFence.BUNDLE_KEY_LOCERRORCODE, 0);
        extras.putParcelable(GeoFence.BUNDLE_KEY_FENCE, fence);
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName()).putExtras(extras);
        fence.getPendingIntent().send(app, 0, intent);
    }

    /** Waits until the server has received, after the first `from` events, a (un)trigger of the rule by 1141. */
    private static boolean received(StubServer server, int from, int rid, boolean triggered) throws Exception {
        return AppTestSupport.waitInRealTime(() -> {
            List<Map<String, Object>> events = server.ruleEvents();
            for (Map<String, Object> e : events.subList(Math.min(from, events.size()), events.size())) {
                if (((Number) e.get("uid")).intValue() == 5141 && ((Number) e.get("rid")).intValue() == rid
                        && e.get("triggered").equals(triggered)) {
                    return true;
                }
            }
            return false;
        }, 20000);
    }

    private static boolean any(StubServer server, int from, int rid) {
        List<Map<String, Object>> events = server.ruleEvents();
        for (Map<String, Object> e : events.subList(from, events.size())) {
            if (((Number) e.get("rid")).intValue() == rid) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enteringFenceTriggersRuleAndLeavingUntriggers() throws Exception {
        StubServer server = logIn("141");
        int from = server.ruleEvents().size();
        fenceEvent("141", GeoFence.STATUS_IN);
        assertTrue("U_RULE_TRIGGERED 1411", received(server, from, 1411, true));
        fenceEvent("141", GeoFence.STATUS_OUT);
        assertTrue("U_RULE_UNTRIGGERED 1411", received(server, from, 1411, false));
        assertEquals(2, server.ruleEvents().size() - from);
    }

    /** The rule of the polygon 142 was active in 2020 only: entering it raises nothing. */
    @Test
    public void ruleOutsideItsDatesDoesNotTrigger() throws Exception {
        StubServer server = logIn("141", "142");
        int from = server.ruleEvents().size();
        fenceEvent("142", GeoFence.STATUS_IN);
        // what comes after it on the link: once 1411's trigger arrived, one of 1412 would have arrived before it
        fenceEvent("141", GeoFence.STATUS_IN);
        assertTrue(received(server, from, 1411, true));
        assertFalse("no trigger of 1412", any(server, from, 1412));
        fenceEvent("141", GeoFence.STATUS_OUT);
        assertTrue(received(server, from, 1411, false));
    }

    /** The console deletes rule 1413 (D_SD_RULE_DELETE): entering its fence no longer triggers it. */
    @Test
    public void ruleDeletedByServerStopsTriggering() throws Exception {
        StubServer server = logIn("141", "143");
        server.pushRuleDelete(1413);
        assertTrue("rule 1413 dropped", AppTestSupport.waitInRealTime(
                () -> GeoFenceRegistry.getInstance().getAllRules().get(1413) == null, 20000));
        int from = server.ruleEvents().size();
        fenceEvent("143", GeoFence.STATUS_IN);
        fenceEvent("141", GeoFence.STATUS_IN);
        assertTrue(received(server, from, 1411, true));
        assertFalse("no trigger of 1413", any(server, from, 1413));
        fenceEvent("141", GeoFence.STATUS_OUT);
        assertTrue(received(server, from, 1411, false));
    }
}
