package com.bellenix.rtv.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.gui.activity.CreateTGActivity;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;
import com.bellenix.rtv.stubserver.StubServer;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat share and join link: a group's invite link opened through WXEntryActivity joins the group. */
@RunWith(RobolectricTestRunner.class)
public class JoinLinkTest {

    @Test
    public void joinLinkLogsInFirstThenOpensTheGroupsPttScreenAsMember() throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        // the joiner has used the app before and logged out
        itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn("1152", "525252"));
        Intent relogin = AppTestSupport.logOut(home);
        assertNotNull(relogin);
        assertNull("not yet in the shared group", MyApplication.getDataManager().getTg(20151));

        // the browser hands the link to the app
        assertEquals(WXEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link(20151, 0, 460, 15), 0).activityInfo.name);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, link(20151, 0, 460, 15)).setup().get();
        final Intent[] login = new Intent[1];
        assertTrue("the link asks for a login first", AppTestSupport.waitInRealTime(() -> {
            login[0] = shadowOf(entry).getNextStartedActivity();
            return login[0] != null;
        }, 20000));
        assertEquals(itrunkLoginActivity.class.getName(), login[0].getComponent().getClassName());
        assertEquals("请先登录或注册", ShadowToast.getTextOfLatestToast());
        Intent jump = login[0].getParcelableExtra("INTENT_PARAM_JUMP_INTENT");
        assertEquals(20151, jump.getIntExtra("INTENT_PARAM_TG_ID", 0));

        itrunkLoginActivity screen = AppTestSupport.open(login[0]);
        AppTestSupport.typeAndLogIn(screen, "1152", "525252");
        final Intent[] next = new Intent[1];
        assertTrue("login goes where the link wanted", AppTestSupport.waitInRealTime(() -> {
            next[0] = shadowOf(screen).getNextStartedActivity();
            return next[0] != null;
        }, 20000));
        assertEquals(itrunkPttActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(20151, next[0].getIntExtra("INTENT_PARAM_TG_ID", 0));

        // (opened before the link is up, the screen fails on the group it doesn't know yet: showNetworkDisabled)
        assertTrue("link up", AppTestSupport.waitForLink());
        AppTestSupport.open(next[0]);
        StubServer server = AppTestSupport.server();
        assertTrue("joined the group on the server and in the program", AppTestSupport.waitInRealTime(
                () -> MyApplication.getDataManager().getTg(20151) != null, 20000));
        assertTrue("attached to the group as a member", AppTestSupport.waitInRealTime(() -> server.attached(20151, 5152), 20000));
    }

    @Test
    public void sharingANewGroupSendsWeChatItsJoinLink() throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn("1151", "515151"));
        installWeChat();

        home.findViewById(R.id.btn_plus).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateTGActivity.class.getName(), next.getComponent().getClassName());
        CreateTGActivity create = AppTestSupport.open(next);
        assertTrue("contacts load", AppTestSupport.waitFor(() -> create.findViewById(R.id.progressbar).getVisibility() == View.GONE, 20000));
        ((EditText) create.findViewById(R.id.create_tg_name)).setText("Shared 1151");
        create.findViewById(R.id.create_tg_wx_container).performClick();
        assertTrue("the group is made, then shared", AppTestSupport.waitInRealTime(create::isFinishing, 20000));

        Application app = RuntimeEnvironment.getApplication();
        Intent toWx = shadowOf(app).getNextStartedActivity();
        assertNotNull("the request goes to WeChat", toWx);
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWx.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("邀请你加入通话组：Shared 1151", req.message.title);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(url, url.startsWith("http://invite.example/share/invite/index.html?name=Shared+1151&id=TT_"));

        // the link names the new group with the sharer's organisation (tgid:mnc:mcc:orgid)
        String id = Uri.parse(url).getQueryParameter("id");
        String[] tg;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(id.split("_")[1], Base64.DEFAULT)))) {
            tg = ((String) in.readObject()).split(":");
        }
        int tgid = Integer.parseInt(tg[0]);
        ChannelState made = MyApplication.getDataManager().getTg(tgid);
        assertEquals("Shared 1151", made.getName());
        assertEquals("0:460:15", tg[1] + ":" + tg[2] + ":" + tg[3]);

        // opened by a member, the link goes straight to the group's PTT screen
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        Intent ptt = shadowOf(entry).getNextStartedActivity();
        assertEquals(itrunkPttActivity.class.getName(), ptt.getComponent().getClassName());
        assertEquals(tgid, ptt.getIntExtra("INTENT_PARAM_TG_ID", 0));
    }

    @Test
    public void weChatMessageCarryingTheLinkJoinsTheGroup() throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        AppTestSupport.open(AppTestSupport.logIn("1153", "535353"));
        assertNull(MyApplication.getDataManager().getTg(20151));

        // the user taps the shared message in WeChat; WeChat hands it to the app as ShowMessageFromWX
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(link(20151, 0, 460, 15).getDataString()));
        message.title = "Share Room";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = message;
        Bundle extras = new Bundle();
        req.toBundle(extras);
        String content = "weixin://sendreq?appid=WX_APP_ID_RELEASE";
        Intent fromWx = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWx).setup().get();

        final Intent[] ptt = new Intent[1];
        assertTrue("joined, the group's PTT screen opens", AppTestSupport.waitInRealTime(() -> {
            ptt[0] = shadowOf(entry).getNextStartedActivity();
            return ptt[0] != null;
        }, 20000));
        assertEquals(itrunkPttActivity.class.getName(), ptt[0].getComponent().getClassName());
        assertEquals(20151, ptt[0].getIntExtra("INTENT_PARAM_TG_ID", 0));
        assertNotNull(MyApplication.getDataManager().getTg(20151));
    }

    @Test
    public void linkOfAnotherOrganisationIsRefused() throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        AppTestSupport.open(AppTestSupport.logIn("1152", "525252"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, link(20152, 0, 460, 16)).setup().get();
        assertEquals("不是同一企业群组，不允许加入该组", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertNull(MyApplication.getDataManager().getTg(20152));
    }

    /** A phone with WeChat: its package, signed with the key the SDK checks. */
    private static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.signatures = new Signature[] {new Signature(WX_SIGNATURE)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    private static final String WX_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** The invite link as shareGroupInvite writes it: id=TT_(tgid:mnc:mcc:orgid, serialized, Base64)_TT. */
    static Intent link(int tgid, int mnc, int mcc, int org) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(b)) {
            o.writeObject(tgid + ":" + mnc + ":" + mcc + ":" + org);
        }
        String url = "http://invite.example/share/invite/index.html?name=Share%20Room&id=TT_"
                + Base64.encodeToString(b.toByteArray(), Base64.NO_WRAP) + "_TT";
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
