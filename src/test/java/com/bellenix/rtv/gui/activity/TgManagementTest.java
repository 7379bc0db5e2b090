package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.gui.adapter.GroupItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Talk-group management: creating, renaming, inviting, removing and quitting, on the screens and through the link's pushes. */
@RunWith(RobolectricTestRunner.class)
public class TgManagementTest {

    @Test
    public void createdGroupAppearsInCreatorsList() throws Exception {
        openHome("1091", "919191");
        CreateTGActivity create = openCreate();
        ((EditText) create.findViewById(R.id.tg_create_search)).setText("Member");
        assertTrue("search narrows the contacts", AppTestSupport.waitFor(() -> create.friendList.getAdapter().getCount() == 1, 20000));
        clickRow(create.friendList, "Member 1092");
        ((EditText) create.findViewById(R.id.create_tg_name)).setText("Night Shift");
        create.findViewById(R.id.btn_create_tg_ok).performClick();
        assertTrue(AppTestSupport.waitFor(create::isFinishing, 20000));
        assertEquals(create.getString(R.string.ui_notice_tg_create_tg_success), ShadowToast.getTextOfLatestToast());
        backHome();
        assertTrue(listedOnReturn("Night Shift", true));
        JSONObject tg = serverGroup(session("1092", "929292"), "Night Shift");
        assertNotNull("the chosen member is in the new group", tg);
        assertEquals(5091, tg.getInt("tg_owner_id"));
    }

    @Test
    public void emptyNameShakesTheNameFieldAndSendsNothing() throws Exception {
        String owner = session("1091", "919191");
        int groups = call("sync_tg_list", owner).getJSONArray("tginfolist").length();
        openHome("1091", "919191");
        CreateTGActivity create = openCreate();
        clickRow(create.friendList, "Guest 1093");
        create.findViewById(R.id.btn_create_tg_ok).performClick();
        assertNotNull("the name field shakes", create.nameEdit.getAnimation());
        assertEquals(View.GONE, create.progressBar.getVisibility());
        AppTestSupport.waitFor(() -> false, 1000);
        assertFalse(create.isFinishing());
        assertEquals(groups, call("sync_tg_list", owner).getJSONArray("tginfolist").length());
    }

    @Test
    public void takenNameIsRefusedWithTheServersMessage() throws Exception {
        openHome("1091", "919191");
        CreateTGActivity create = openCreate();
        clickRow(create.friendList, "Guest 1093");
        ((EditText) create.findViewById(R.id.create_tg_name)).setText("Depot 9");
        create.findViewById(R.id.btn_create_tg_ok).performClick();
        String refusal = create.getString(R.string.ui_notice_try_later) + ":" + create.getString(R.string.ret_text_same_tg_name_in_system);
        assertTrue(AppTestSupport.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(create.isFinishing());
    }

    @Test
    public void ownerRenamesGroup() throws Exception {
        int tgid = createOnServer("1091", "919191", "Rename Me", "[5092]");
        openHome("1091", "919191");
        TgDetailActivity detail = openDetail(tgid);
        detail.tgNameView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.update_name)).setText("Renamed Crew");
        dialog.findViewById(R.id.update_name_ok).performClick();
        assertTrue(AppTestSupport.waitFor(() -> detail.getString(R.string.ui_notice_tg_change_name_success)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("Renamed Crew", detail.tgNameView.getText().toString());
        assertNotNull(serverGroup(session("1092", "929292"), "Renamed Crew"));
        assertEquals("Renamed Crew", MyApplication.getDataManager().getTg(tgid).getName());
    }

    @Test
    public void invitedMemberJoinsTheMemberList() throws Exception {
        int tgid = createOnServer("1091", "919191", "Invite Crew", null);
        openHome("1091", "919191");
        TgDetailActivity detail = openDetail(tgid);
        detail.actionsGrid.getChildAt(1).performClick();
        detailCtl.pause();
        TgInviteMemberActivity invite = AppTestSupport.open(shadowOf(detail).getNextStartedActivity());
        assertTrue("contacts load", AppTestSupport.waitFor(() -> invite.progressBar.getVisibility() == View.GONE, 20000));
        clickRow(invite.friendsList, "Guest 1093");
        invite.findViewById(R.id.btn_tg_invite_ok).performClick();
        assertTrue(AppTestSupport.waitFor(invite::isFinishing, 20000));
        assertEquals(invite.getString(R.string.text_tg_invite_sent), ShadowToast.getTextOfLatestToast());
        detailCtl.resume();
        assertTrue(AppTestSupport.waitFor(() -> member(detail, 5093), 20000));
        assertTrue(serverGroup(session("1093", "939393"), "Invite Crew") != null);
    }

    @Test
    public void invitedMemberFindsTheGroupThroughThePush() throws Exception {
        String owner = session("1091", "919191");
        int tgid = createOnServer("1091", "919191", "Push Crew", null);
        openHome("1092", "929292");
        assertFalse(listed("Push Crew"));
        call("invite_tg", owner + "&tgid=" + tgid + "&uids=" + enc("[5092]"));
        assertTrue(AppTestSupport.waitFor(() -> MyApplication.getDataManager().getTg(tgid) != null, 20000));
        assertTrue(listedOnReturn("Push Crew", true));
    }

    @Test
    public void removedMemberLeavesTheMemberList() throws Exception {
        int tgid = createOnServer("1091", "919191", "Kick Crew", "[5092,5093]");
        openHome("1091", "919191");
        TgDetailActivity detail = openDetail(tgid);
        assertTrue(AppTestSupport.waitFor(() -> member(detail, 5092), 20000));
        detail.actionsGrid.getChildAt(2).performClick();
        detailCtl.pause();
        TgDeleteMemberActivity delete = AppTestSupport.open(shadowOf(detail).getNextStartedActivity());
        assertTrue("members load", AppTestSupport.waitFor(() -> delete.progressBar.getVisibility() == View.GONE, 20000));
        CheckBox checkAll = (CheckBox) delete.findViewById(R.id.check_all);
        checkAll.setChecked(true);
        clickRow(delete.memberList, "Guest 1093");
        checkAll.setChecked(false); // clears the whole selection, the member unticked by hand too
        clickRow(delete.memberList, "Member 1092");
        delete.findViewById(R.id.btn_tg_delete_ok).performClick();
        assertTrue(AppTestSupport.waitFor(delete::isFinishing, 20000));
        assertEquals(delete.getString(R.string.kick_out_success), ShadowToast.getTextOfLatestToast());
        detailCtl.resume();
        assertTrue(AppTestSupport.waitFor(() -> !member(detail, 5092) && member(detail, 5093), 20000));
        assertEquals(null, serverGroup(session("1092", "929292"), "Kick Crew"));
    }

    @Test
    public void removedMemberLosesTheGroupThroughThePush() throws Exception {
        String owner = session("1091", "919191");
        int tgid = createOnServer("1091", "919191", "Kicked Crew", "[5092]");
        openHome("1092", "929292");
        assertTrue(AppTestSupport.waitFor(() -> MyApplication.getDataManager().getTg(tgid) != null, 20000));
        assertTrue(listedOnReturn("Kicked Crew", true));
        call("kickout_tg", owner + "&tgid=" + tgid + "&uids=" + enc("[5092]"));
        assertTrue(AppTestSupport.waitFor(() -> MyApplication.getDataManager().getTg(tgid) == null, 20000));
        assertTrue(listedOnReturn("Kicked Crew", false));
    }

    @Test
    public void quittingTakesTheGroupOffTheList() throws Exception {
        int tgid = createOnServer("1091", "919191", "Quit Crew", "[5092]");
        openHome("1092", "929292");
        assertTrue(AppTestSupport.waitFor(() -> MyApplication.getDataManager().getTg(tgid) != null, 20000));
        assertTrue(listedOnReturn("Quit Crew", true));
        TgDetailActivity detail = openDetail(tgid);
        detail.findViewById(R.id.btn_tg_quit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.warning_ok).performClick();
        assertTrue(AppTestSupport.waitFor(detail::isFinishing, 20000));
        backHome();
        assertTrue(listedOnReturn("Quit Crew", false));
        assertEquals(null, serverGroup(session("1092", "929292"), "Quit Crew"));
    }

    @Test
    public void pttLockKeepsTheGroupAndUnlocks() throws Exception {
        int tgid = createOnServer("1091", "919191", "Lock Crew", "[5092]");
        openHome("1091", "919191");
        TgDetailActivity detail = openDetail(tgid);
        detail.actionsGrid.getChildAt(4).performClick();
        assertTrue(MyApplication.isTgidMatch(tgid));
        detail.actionsGrid.getChildAt(4).performClick();
        assertFalse(MyApplication.isTgidMatch(tgid));
    }

    @Test
    public void clearingRecordsAsksFirst() throws Exception {
        int tgid = createOnServer("1091", "919191", "Quiet Crew", "[5092]");
        openHome("1091", "919191");
        TgDetailActivity detail = openDetail(tgid);
        detail.actionsGrid.getChildAt(3).performClick();
        assertTrue("asks first", AppTestSupport.waitWhileTimePasses(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.warning_ok) != null;
        }, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();
        assertEquals(detail.getString(R.string.ui_notice_tg_audio_records_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MyApplication.getDataManager().getPttCount(tgid));
    }

    // ---- helpers

    private ActivityController<itrunkMainActivity> homeCtl;
    private ActivityController<TgDetailActivity> detailCtl;

    /** The login outlives the test (statics): log out as the quit button does. */
    @After
    public void logOut() throws Exception {
        try {
            if (homeCtl != null) AppTestSupport.logOut(homeCtl.get());
        } finally {
            // the screens end with the logout; their handlers leave the service
            if (detailCtl != null) detailCtl.pause().stop().destroy();
            if (homeCtl != null) homeCtl.pause().stop().destroy();
        }
    }

    /** Logs out what a previous test left, starts the service as Android does, logs in and shows the home screen. */
    private void openHome(String phone, String password) throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        Intent next = AppTestSupport.logIn(phone, password);
        homeCtl = Robolectric.buildActivity(itrunkMainActivity.class, next).setup();
    }

    /** The home screen's plus button opens the create screen, which lists the contacts. */
    private CreateTGActivity openCreate() throws Exception {
        itrunkMainActivity home = homeCtl.get();
        home.findViewById(R.id.btn_plus).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateTGActivity.class.getName(), next.getComponent().getClassName());
        homeCtl.pause();
        CreateTGActivity create = AppTestSupport.open(next);
        assertTrue("contacts load", AppTestSupport.waitFor(() -> create.progressBar.getVisibility() == View.GONE, 20000));
        return create;
    }

    private void backHome() {
        homeCtl.resume();
    }

    /** The detail screen of a group, opened with the intent the PTT screen's details button sends (OpenDetailClickListener). */
    private TgDetailActivity openDetail(int tgid) throws Exception {
        assertTrue("group synced", AppTestSupport.waitFor(() -> MyApplication.getDataManager().getTg(tgid) != null, 20000));
        Intent intent = new Intent(homeCtl.get(), TgDetailActivity.class);
        intent.putExtra("INTENT_PARAM_TG_ID", tgid);
        homeCtl.pause();
        detailCtl = Robolectric.buildActivity(TgDetailActivity.class, intent).setup();
        detailCtl.pause();
        detailCtl.resume();
        return detailCtl.get();
    }

    private static boolean member(TgDetailActivity detail, int uid) {
        for (Object o : detail.memberAdapter.members) {
            if (((ConfigData) o).id == uid) return true;
        }
        return false;
    }

    /** Ticks the row of the list that shows this name. */
    private static void clickRow(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (t != null && name.contentEquals(t.getText())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Whether the home screen's list shows (or no longer shows) the group once the user comes back to it (it reloads on resume). */
    private boolean listedOnReturn(String name, boolean shown) throws Exception {
        for (int i = 0; i < 10; i++) {
            if (AppTestSupport.waitFor(() -> listed(name) == shown, 2000)) return true;
            homeCtl.pause();
            backHome();
        }
        return false;
    }

    /** Whether the home screen's group list shows a group of this name. */
    private boolean listed(String name) {
        Adapter a = ((ListView) homeCtl.get().findViewById(R.id.tg_list)).getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof GroupItem && name.equals(((GroupItem) o).group.getName())) return true;
        }
        return false;
    }

    // ---- another member's client: the server's HTTP API called directly

    /** Logs on as another device of the account; the uid and token to send along. */
    private static String session(String phone, String password) throws Exception {
        JSONObject o = call("logon", "phone=" + phone + "&password=" + password + "&encrypt=0");
        return "uid=" + o.getInt("uid") + "&token=" + o.getString("token");
    }

    /** Another device of the account makes a group on the server; the tgid. */
    private static int createOnServer(String phone, String password, String name, String uids) throws Exception {
        String q = session(phone, password) + "&tg_name=" + enc(name) + (uids == null ? "" : "&uids=" + enc(uids));
        return call("create_tg", q).getJSONObject("tginfo").getInt("tgid");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static JSONObject serverGroup(String session, String name) throws Exception {
        JSONArray l = call("sync_tg_list", session).getJSONArray("tginfolist");
        for (int i = 0; i < l.length(); i++) {
            if (name.equals(l.getJSONObject(i).getString("tg_name"))) return l.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject call(String fn, String query) throws Exception {
        URL url = new URL("http://127.0.0.1:" + AppTestSupport.server().httpPort() + "/rtv/api/v1/" + fn + "?" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            JSONObject o = new JSONObject(b.toString(StandardCharsets.UTF_8.name()));
            assertEquals(fn + ": " + o, 0, o.getInt("ret"));
            return o;
        }
    }
}
