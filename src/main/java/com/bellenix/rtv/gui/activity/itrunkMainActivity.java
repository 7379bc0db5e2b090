/*
 * Main Android screen of the app: a three-page view pager (contacts at index 0, talk-group list at
 * 1, function box at 2) under a custom tab bar, plus a sliding side menu with a searchable event
 * list. Background work from the data manager and the short-data engine comes back as Messages to
 * uiHandler, and handleMessage dispatches on msg.what. The pendingFlags bitmask links an earlier
 * request to its later reply, so one reply code can be read as a nickname or an avatar result.
 * onCreate must run in a fixed order: find the views, decode the tab bitmaps, register with the
 * engine, then build the pages, select tab 1 and attach listeners. PTT input from touch, hardware
 * keys and FunctionDelegate callbacks all ends in onPttDown or onPttUp on the talk-group fragment.
 */
package com.bellenix.rtv.gui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.event.Event;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.remote.HttpCheckVer;
import com.bellenix.rtv.data.upgrade.UpgradeManager;
import com.bellenix.rtv.gui.activity.mini.itrunkMainActivityMini;
import com.bellenix.rtv.gui.adapter.EventListAdapter;
import com.bellenix.rtv.gui.adapter.MyFragmentPagerAdapter;
import com.bellenix.rtv.gui.contract.FragmentLifecycleListener;
import com.bellenix.rtv.gui.contract.FragmentSelectListener;
import com.bellenix.rtv.gui.contract.ShareCallback;
import com.bellenix.rtv.gui.fragment.itrunkContactsFragment;
import com.bellenix.rtv.gui.fragment.itrunkFuncBoxFragment;
import com.bellenix.rtv.gui.fragment.itrunkTgListFragment;
import com.bellenix.rtv.gui.widget.MyViewPaper;
import com.bellenix.rtv.gui.widget.PlaybackListener;
import com.bellenix.rtv.gui.widget.SlidingMenu;
import com.bellenix.rtv.gui.widget.ZoomListener;
import com.bellenix.rtv.support.analog.AnalogFsm;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_HeadSet;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_SystemEvent;
import com.bellenix.rtv.support.broadcast_receiver.BooleanCallback;
import com.bellenix.rtv.support.broadcast_receiver.contract.FragmentListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.FunctionDelegate;
import com.bellenix.rtv.support.broadcast_receiver.delegate.PttListener;
import com.bellenix.rtv.support.dmr.BluetoothPtt;
import com.bellenix.rtv.support.message.DSdInviteTg;
import com.bellenix.rtv.support.message.DSdJoinTg;
import com.bellenix.rtv.support.message.DSdKickoutTg;
import com.bellenix.rtv.support.message.GeneralAckMsg;
import com.bellenix.rtv.support.message.ProfileChangeMsg;
import com.bellenix.rtv.support.message.TgChangeMsg;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.ImageSaver;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PicFileUtils;
import com.bellenix.rtv.utils.PrefUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * The main activity of itrunk.
 */
public class itrunkMainActivity extends BaseFragmentActivity
        implements Handler.Callback,
        AdapterView.OnItemClickListener,
        FragmentSelectListener, FragmentLifecycleListener,
        ShareCallback, PlaybackListener, ZoomListener,
        BooleanCallback, FragmentListener, PttListener {

    private final static String TAG = "itrunkMainActivity";
    private boolean initialized = true;
    private View rootView = null;
    private ImageView tabContactImg = null;
    private ImageView tabFuncImg = null;
    ImageView tabTgPttSelImg = null;
    private RelativeLayout tabTgPtt = null;
    private RelativeLayout indicatorContainer = null;
    private RelativeLayout logo = null;
    private RelativeLayout contentView = null;
    private LinearLayout headContainer = null;
    private LinearLayout menuList = null;
    private LinearLayout tabTgPttUnsel = null;
    private LinearLayout tabBar = null;
    private LinearLayout tabContact = null;
    private LinearLayout tabFunc = null;
    private LinearLayout menuInbox = null;
    private LinearLayout menuOutbox = null;
    private LinearLayout menuBack = null;
    private LinearLayout menuContent = null;
    private LinearLayout tabGroupZ = null;
    private LinearLayout tabGroupA = null;
    private LinearLayout tabGroupB = null;
    private LinearLayout tabGroupC = null;
    private LinearLayout tabGroupD = null;
    private LinearLayout tabGroupE = null;
    LinearLayout eventSearchContainer = null;
    private TextView debugInfoText = null;
    private TextView versionCodeText = null;
    private TextView nameText = null;
    private TextView fragmentNameText = null;
    private TextView tabContactTxt = null;
    private TextView tabFuncTxt = null;
    private TextView tabTgPttUnselTxt = null;
    private TextView menuItemO = null;
    private TextView menuItemP = null;
    private TextView menuItemQ = null;
    private TextView menuItemR = null;
    private TextView menuItemS = null;
    private TextView menuItemT = null;
    private TextView menuActionU = null;
    private TextView menuActionV = null;
    TextView noEventIndicator = null;
    private TextView itrunkStateText = null;
    private TextView dmrStateText = null;
    private ProgressBar progressBar = null;
    private ImageView bluetoothIcon = null;
    private ImageView updateAvailableIcon = null;
    ImageView unreadEventIcon = null;
    private ImageView tabTgPttUnselImg = null;
    ImageView btnPlus = null;
    private ImageView btnMenuOverflow = null;
    private ImageView picHead = null;
    private ImageView indicator = null;
    private ImageView eventClear = null;
    private ImageView btnQuit = null;
    private EditText eventSearch = null;
    private Bitmap pttBitmap = null;
    private Bitmap pttGrantBitmap = null;
    private Bitmap pttRejectBitmap = null;
    private Bitmap contactBitmap = null;
    private Bitmap contactSelBitmap = null;
    private Bitmap funcBoxBitmap = null;
    private Bitmap funcBoxSelBitmap = null;
    private Bitmap groupsBitmap = null;
    private Bitmap groupsSelBitmap = null;
    private Bitmap mainLogoBitmap = null;
    private AudioManager audioManager = null;
    EventListAdapter eventAdapter = null;
    /**
     * Filled in onCreate in the order contacts, talk groups, function box, so a list position is
     * the same number as the tab id that selectTab and the pager use.
     */
    private ArrayList fragmentList;
    MyViewPaper contentViewPager;
    SlidingMenu slidingMenu;
    ListView eventList = null;
    Fragment contactsFragment = null;
    public Fragment tgListFragment = null;
    private Fragment funcBoxFragment = null;
    private Uri cameraImageUri = null;
    private Uri cropImageUri = null;
    /**
     * Page index 0, 1 or 2, read by selectTab, toggleMenu, setRequestCode, onFragmentSwitch and
     * onPttKey; it starts at 1, the talk-group page.
     */
    int currentTab = 1;
    private boolean ignoreInput = false;
    /**
     * Bitmask of replies still awaited: 512 means an avatar update is in flight, and handleMessage
     * also tests 256 (nickname), 4 (attach listeners) and 128, clearing each bit when it consumes
     * the matching reply.
     */
    private int pendingFlags = 0;
    private boolean resumeHandled = false;
    private boolean destroyed = false;
    private boolean ignoreNav = false;
    private boolean logoHidden = false;
    boolean avatarUpdating = false;
    /**
     * True between a PTT touch-down and touch-up; onKeyDown reads it to ignore Back and to swallow
     * Menu and Home while talking.
     */
    boolean pttHeld = false;
    /**
     * Set by setSelectable; when true a PTT touch only records pttHeld and does not reach the
     * fragment.
     */
    boolean pttDisabled = false;
    /**
     * Copied from the launch intent and returned by isSelectable; startShare clears it.
     */
    private boolean runInBackground = false;
    private boolean updateChecked = false;
    /**
     * Outcome of the last version check; onResume hides the update badge while it is true.
     */
    private boolean upgradeLatest = false;
    /**
     * Stays true until a version reply arrives; while true, onResume asks the data manager for a
     * version check instead of just showing the badge.
     */
    private boolean upgradeCheckNeeded = true;
    /**
     * Set by onPause, so the re-attach block in onResume runs on every resume except the first one
     * after onCreate.
     */
    private boolean resumedFromPause = false;
    public int startTab = 0;
    /**
     * Every asynchronous request in this class passes this handler, so replies come back through
     * handleMessage; onDestroy sets it to null.
     */
    public Handler uiHandler = new Handler(this);

    /**
     * Ids registered with the short-data engine in setupEngine and unregistered in onDestroy; both
     * values also appear as case labels in handleMessage.
     */
    int[] engineTgIds = {34668563, 19463};

    /**
     * Static entry point so the helper listener classes can reach the private selectTab.
     */
    static void switchTab(itrunkMainActivity activity, int tabId) {
	activity.selectTab(tabId);
    }

    /**
     * Returns true for every message it handles or ignores; returns false only when a message's
     * payload is not the expected type, after logging it.
     */
    @Override
    public boolean handleMessage(Message msg) {

	// After onDestroy the bitmaps are recycled and the views are finished, but messages queued
	// earlier can still arrive; they are dropped here.
	if (destroyed) {
	    return true;
	}

	switch (msg.what) {
	// Invitation payload: an unknown, non-zero inviter's profile is fetched with no reply handler,
	// and the group is joined whether or not the inviter is known.
	case 17924: {
		DSdInviteTg object = null;
		if (msg.obj instanceof DSdInviteTg) {
		    object = (DSdInviteTg) msg.obj;
		}
		// instanceof is false for a null obj as well, so a missing payload also takes this
		// log-and-return-false path.
		if (object == null) {
		    Logger.d(100, TAG,
			    "get SD_INVITE_TG without correct sd instance");
		    return false;
		}

		if ((MyApplication.getDataManager().getUser(object.inviterId) == null)
			&& (object.inviterId != 0)) {
		    MyApplication.getDataManager().requestUser(object.inviterId, null, (byte) 3);
		}
		MyApplication.getDataManager().joinTg(object.tgId, this.uiHandler);
		break;
	    }
	// Join notice: re-fetches the group named by the payload's sequence field, replying to
	// uiHandler.
	case 17925: {
		DSdJoinTg object = null;
		if (msg.obj instanceof DSdJoinTg) {
		    object = (DSdJoinTg) msg.obj;
		}
		if (object == null) {
		    Logger.d(100, TAG,
			    "get MSG_D_SD_JOIN_TG without correct sd instance");
		    return false;
		}

		MyApplication.getDataManager().requestTg(object.sequence, this.uiHandler, (byte) 2);
		break;
	    }
	case 17926: {
		DSdKickoutTg object = null;
		if (msg.obj instanceof DSdKickoutTg) {
		    object = (DSdKickoutTg) msg.obj;
		}
		if (object == null) {
		    Logger.d(100, TAG,
			    "get SD_KICKOUT_TG without correct sd instance");
		    return false;
		}

		// Walks userIds until it meets this user's id; that id drops the group locally and stops
		// the loop. Each id met before it sets othersKicked. Trace: ids {7, self} sets the flag
		// and then removes the group, so a refresh is requested too; ids {self, 7} removes the
		// group and breaks with the flag still false.
		boolean othersKicked = false;
		int id = object.sequence;
		if (object.userIds != null) {
		    final int[] ids = object.userIds;
		    for (int userId : ids) {
			if (userId == SettingsStore.getUserId()) {
			    ChannelState tg = MyApplication.getDataManager().getTg(id);
			    if (tg != null) {
				// The toast is shown only if the group is still cached; the removal below runs
				// either way.
				Toast.makeText(getApplicationContext(),
					getString(R.string.ui_notice_tg_you_are_kicked_out)
					+ tg.getName(),
					Toast.LENGTH_LONG).show();
			    }
			    MyApplication.getDataManager().removeTg(id, this.uiHandler);
			    break;
			}
			othersKicked = true;
		    }
		}

		// Some other member left, so the group is re-requested to refresh its member data.
		if (othersKicked) {
		    MyApplication.getDataManager().requestTg(id, this.uiHandler, (byte) 2);
		}
		break;
	    }
	// Group-change payload: the group named by its tgid is fetched again.
	case 17927: {
		TgChangeMsg object = null;
		if (msg.obj instanceof TgChangeMsg) {
		    object = (TgChangeMsg) msg.obj;
		}
		if (object == null) {
		    Logger.d(100, TAG,
			    "get MSG_D_SD_TG_CHANGE without correct sd instance");
		    return false;
		}

		MyApplication.getDataManager().requestTg(object.tgid, this.uiHandler, (byte) 2);
		break;
	    }
	case 17928: {
		ProfileChangeMsg object = null;
		if (msg.obj instanceof ProfileChangeMsg) {
		    object = (ProfileChangeMsg) msg.obj;
		}
		if (object == null) {
		    Logger.d(100, TAG,
			    "get MSG_D_SD_PROFILE_CHANGE without correct sd instance");
		    return false;
		}

		// A profile id of 0 is skipped, so no fetch is made for it.
		if (object.profileId != 0) {
		    MyApplication.getDataManager().requestUser(object.profileId, uiHandler, (byte) 2);
		}
		break;
	    }
	// The payload is cast without a type check; only a non-null, succeeded acknowledgement starts
	// a version check.
	case 19463: {
		GeneralAckMsg ack = (GeneralAckMsg) msg.obj;
		if (ack != null && ack.isSucceeded()) {
		    MyApplication.getDataManager().checkVersion(this.uiHandler);
		}
		break;
	    }
	// New-event notification: the red dot is raised only while the menu is closed, but
	// refreshEventList below also sets it visible whenever the list is not empty.
	case 34668563: {
		// show red point to indicate new unread event
		if (!slidingMenu.menuOpen) {
		    unreadEventIcon.setVisibility(View.VISIBLE);
		}

		Event e = (Event) msg.obj;
		if (e != null) {
		    // Only type 1 events trigger loading up to 20 entries for the event's level.
		    switch (e.getType()) {
		    case 1: {
			    MyApplication.getDataManager().loadBucket(e.getLevel(), 20);
			    break;
			}
		    default:
			break;
		    }
		}

		refreshEventList();
		break;
	    }
	// Runs setupEngine again, so the engine gets the handler for every id in engineTgIds.
	case 34668799: {
		setupEngine();
		break;
	    }
	// Payload is a boxed group id; the group is joined only if it is not already cached, so a
	// repeated message causes no second join.
	case 50528257: {
		if (msg.obj instanceof Integer) {
		    int id = (Integer) msg.obj;
		    if (MyApplication.getDataManager().getTg(id) == null) {
			MyApplication.getDataManager().joinTg(id, this.uiHandler);
		    }
		}
		break;
	    }
	// Version-check reply; arg1 0 means success, and any other value leaves the badge and flags
	// unchanged.
	case 268435476: {
		if (msg.arg1 == 0) {
		    HttpCheckVer.VerInfo v = (HttpCheckVer.VerInfo) msg.obj;
		    UpgradeManager u = UpgradeManager.getInstance();
		    u.setVerInfo(v);

		    // From now on onResume shows the cached result instead of asking the server again.
		    upgradeCheckNeeded = false;

		    if (u.isLatest()) {
			upgradeLatest = true;
			updateAvailableIcon.setVisibility(View.GONE);
		    } else {
			upgradeLatest = false;
			updateAvailableIcon.setVisibility(View.VISIBLE);
			// A newer but compatible version only sets the badge and flagW2; an incompatible one
			// also opens the upgrade dialog at once.
			if (u.isCompatible()) {
			    MyApplication.flagW2 = true;
			} else {
			    MyApplication.flagW2 = false;
			    u.showUpgradeDialog(this, true);
			}
		    }
		}
		break;
	    }
	case 268435480: {
		if (msg.arg1 == 0) {
		    Log.d(TAG, "logout success");
		} else {
		    Logger.d(100, TAG, "logout fail with reason: " + msg.arg1);
		}
		break;
	    }
	// Success redraws the event list from the adapter's current data.
	case 268435712: {
		if (msg.arg1 == 0 && eventAdapter != null) {
		    eventAdapter.notifyDataSetChanged();
		}
		break;
	    }
	// Profile-update reply, split by which flag is pending; the nickname bit is tested first, so
	// if both bits are set one reply clears only the nickname bit.
	case 268435717: {
		if (hasFlag(256)) {
		    clearFlag(256);
		    ConfigData p = (ConfigData) msg.obj;
		    // On success the shown name is taken from the reply's summary; on failure it is put
		    // back from the cached profile, or cleared if no profile is cached.
		    if ((msg.arg1 == 0) && (p != null)) {
			nameText.setText(p.summary);
			Toast.makeText(getApplicationContext(),
				getString(R.string.text_nick_change_success),
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(getApplicationContext(),
				getString(R.string.text_nick_change_failed),
				Toast.LENGTH_SHORT).show();

			// restores the nick which has to be changed
			ConfigData profile = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
			if (profile != null) {
			    nameText.setText(profile.summary);
			} else {
			    nameText.setText("");
			}
		    }
		} else if (hasFlag(512)) {
		    clearFlag(512);
		    if (msg.arg1 == 0) {
			Toast.makeText(getApplicationContext(),
				getString(R.string.text_head_change_success),
				Toast.LENGTH_SHORT).show();
		    } else {
			// The payload is cast to String inside try, so a payload of any other type is only
			// logged and no toast appears.
			try {
			    Toast.makeText(getApplicationContext(),
				    getString(R.string.text_head_change_failed)
				    + ":" + (String) msg.obj,
				    Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			    Logger.d(60, TAG, e);
			}
		    }
		}
		break;
	    }
	case 268435984: {
		if (msg.arg1 == 0) {
		}
		break;
	    }
	// Completion that may carry deferred work: a pending bit 4 attaches the view listeners, bit
	// 128 is just cleared, and the progress bar is always hidden.
	case 268435986: {
		if (hasFlag(4)) {
		    clearFlag(4);
		    setupListeners();
		}
		if (hasFlag(128)) {
		    clearFlag(128);
		}
		if (progressBar != null) {
		    progressBar.setVisibility(View.GONE);
		}
		break;
	    }
	// Join result: on success the group is marked joined and skipped and saved, and if its active
	// index resolves to a console user the PTT screen opens at once for that group id.
	case 268435990: {
		if (msg.arg1 == 0) {
		    ChannelState tg = (ChannelState) msg.obj;
		    MyApplication.getDataManager().setTgJoined(tg.id, true);
		    tg.setSkipped(true);
		    MyApplication.getDataManager().saveTg(tg, this.uiHandler);

		    int somebody = tg.getActiveIndex();
		    ConfigData owner = MyApplication.getDataManager().getConsoleUser(somebody);
		    if (owner != null) {
			Intent intent = new Intent(this, itrunkPttActivity.class);
			intent.putExtra("INTENT_PARAM_TG_ID", tg.id);
			startActivity(intent);
			overridePendingTransition(0, 0);
			Logger.d("JoinTG",
				"console " + owner.summary + " pull me to tg activity: " + tg.id);
		    } else {
			Logger.d("JoinTG",
				"joined a new tg " + tg.id);
		    }
		} else {
		    // Any payload is appended to the failure text by string concatenation; the try only
		    // guards the toast call.
		    try {
			Toast.makeText(getApplicationContext(),
				getString(R.string.ui_notice_tg_join_tg_failed)
				+ msg.obj,
				Toast.LENGTH_SHORT).show();
		    } catch (Exception e) {
			Logger.d(80, TAG, e);
		    }
		}
		break;
	    }
	// Re-login: the handler is first removed from the data manager so no further replies reach
	// this instance, then the login screen replaces it with CLEAR_TOP before the attach state and
	// engine session are reset.
	case 536936714: {
		MyApplication.getDataManager().removeHandler(uiHandler);

		Intent intent = new Intent(this, itrunkLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("INTENT_PARAM_RELOGIN");
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();

		SettingsStore.resetAttachingTg();

		BMSShortDataEngine p = BMSShortDataEngine.getInstance();
		if (p != null) {
		    if (MyApplication.debugIssue) {
			Logger.d("DEBUG-ISSUE", "PttFsmCom.PTT_RSP_DETACH logOff()");
		    }
		    p.resetSession();
		}
		break;
	    }
	default:
	    // do nothing
	    break;
	}
	return true;
    }

    /**
     * Only the non-waterproof branch sets up views; on a waterproof device the compact activity is
     * started and this one finishes with every view field still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	if (DeviceUtils.isWaterproofDevice()) {
	    Intent intent = new Intent(this, itrunkMainActivityMini.class);
	    startActivity(intent);
	    finish();
	} else {
	    // Devices that DeviceUtils reports as Rgk get their own layout; selectTab and
	    // setRequestCode also branch on the same test.
	    if (DeviceUtils.isRgkDevice()) {
		rootView = getLayoutInflater().inflate(R.layout.activity_main_itrunk_t1, null);
	    } else {
		rootView = getLayoutInflater().inflate(R.layout.activity_main_itrunk, null);
	    }

	    // The same immersive flags are applied again in onResume and onFragmentRefresh for this
	    // one model string, as the system can clear them.
	    if (DeviceUtils.getModel().equals("hct6753_65u_b_l1")) {
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
	    }

	    rootView.setOnTouchListener(new MainHideKeyboardListener(this));
	    setContentView(rootView);

	    Intent intent = getIntent();
	    runInBackground = intent.getBooleanExtra("INTENT_PARAM_RUN_BACKGROUND",
		    false);

	    unreadEventIcon = (ImageView) findViewById(R.id.unread_event);

	    fragmentNameText = (TextView) findViewById(R.id.fragment_name);
	    tabTgPttUnselTxt = (TextView) findViewById(R.id.tab_tg_ptt_unsel_txt);
	    tabTgPttUnselImg = (ImageView) findViewById(R.id.tab_tg_ptt_unsel_img);
	    contentView = (RelativeLayout) findViewById(R.id.content);
	    indicatorContainer = (RelativeLayout) findViewById(R.id.indicator_container);
	    headContainer = (LinearLayout) findViewById(R.id.head_container);
	    slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
	    debugInfoText = (TextView) findViewById(R.id.debug_info);
	    versionCodeText = (TextView) findViewById(R.id.version_code);
	    menuContent = (LinearLayout) findViewById(R.id.menu_content);
	    btnQuit = (ImageView) findViewById(R.id.btn_quit);
	    nameText = (TextView) findViewById(R.id.name);
	    picHead = (ImageView) findViewById(R.id.pic_head);
	    logo = (RelativeLayout) findViewById(R.id.logo);
	    indicator = (ImageView) findViewById(R.id.indicator);
	    btnPlus = (ImageView) findViewById(R.id.btn_plus);
	    menuInbox = (LinearLayout) findViewById(R.id.menu_inbox);
	    menuOutbox = (LinearLayout) findViewById(R.id.menu_outbox);
	    menuBack = (LinearLayout) findViewById(R.id.menu_back);
	    tabBar = (LinearLayout) findViewById(R.id.tab_bar);
	    tabContact = (LinearLayout) findViewById(R.id.tab_contact);
	    tabFunc = (LinearLayout) findViewById(R.id.tab_func);
	    tabTgPtt = (RelativeLayout) findViewById(R.id.tab_tg_ptt);
	    tabTgPttUnsel = (LinearLayout) findViewById(R.id.tab_tg_ptt_unsel);
	    tabTgPtt = (RelativeLayout) findViewById(R.id.tab_tg_ptt);
	    tabContactImg = (ImageView) findViewById(R.id.tab_contact_img);
	    tabFuncImg = (ImageView) findViewById(R.id.tab_func_img);
	    tabTgPttSelImg = (ImageView) findViewById(R.id.tab_tg_ptt_sel);
	    btnMenuOverflow = (ImageView) findViewById(R.id.btn_menu_overflow);
	    tabContactTxt = (TextView) findViewById(R.id.tab_contact_txt);
	    tabFuncTxt = (TextView) findViewById(R.id.tab_func_txt);
	    contentViewPager = (MyViewPaper) findViewById(R.id.content_main_itrunk_viewpager);
	    bluetoothIcon = (ImageView) findViewById(R.id.bluetooth);
	    noEventIndicator = (TextView) findViewById(R.id.no_event_indicator);
	    itrunkStateText = (TextView) findViewById(R.id.itrunk_state);
	    dmrStateText = (TextView) findViewById(R.id.dmr_state);
	    eventList = (ListView) findViewById(R.id.event_list);
	    eventSearchContainer = (LinearLayout) findViewById(R.id.event_search_container);
	    eventSearch = (EditText) findViewById(R.id.event_search);
	    eventClear = (ImageView) findViewById(R.id.event_clear);
	    updateAvailableIcon = (ImageView) findViewById(R.id.imageView_update_available);

	    // Inbox and outbox start disabled; only the outbox is also dimmed to half opacity.
	    menuInbox.setEnabled(false);
	    menuInbox.setClickable(false);
	    menuOutbox.setEnabled(false);
	    menuOutbox.setClickable(false);
	    menuOutbox.setAlpha(0.5f);

	    // Tab and PTT images are decoded once here and reused by selectTab and setRequestCode;
	    // onDestroy recycles them.
	    pttBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_ptt);
	    pttGrantBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_ptt_grant);
	    pttRejectBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_ptt_reject);
	    contactBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_contact);
	    contactSelBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_contact_sel);
	    funcBoxBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_func_box);
	    funcBoxSelBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_func_box_sel);
	    groupsSelBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_groups_sel);
	    groupsBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_groups);

	    // The adapter gets uiHandler so its own requests reply through handleMessage.
	    eventAdapter = new EventListAdapter(this, getLayoutInflater(), this.uiHandler);
	    eventList.setAdapter(eventAdapter);
	    // if the engine is in alive, updates the handler
	    setupEngine();

	    // The large PTT tab image is used only on devices that are neither a known model nor the
	    // primary device; later methods guard on this same pair of tests.
	    if (DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice()) {
		tabTgPttSelImg.setVisibility(View.GONE);
	    } else {
		tabTgPttSelImg.setVisibility(View.VISIBLE);
	    }

	    // On other devices name and quit stay in the layout at alpha 0 so onZoomChanged can fade
	    // them in; on the primary device they are removed and toggleMenu shows them.
	    if (!DeviceUtils.isPrimaryDevice()) {
		nameText.setAlpha(0);
		btnQuit.setAlpha(0);
	    } else {
		nameText.setVisibility(View.GONE);
		btnQuit.setVisibility(View.GONE);
	    }
	    menuContent.setVisibility(View.GONE);

	    versionCodeText.setText(
		    getString(R.string.app_name) + " " + MyApplication.getInstance().getVersionName(true));
	    if (!MyApplication.debugInDebug) {
		debugInfoText.setVisibility(View.GONE);
	    } else {
		debugInfoText.setVisibility(View.VISIBLE);
		debugInfoText.setText("VER_" + MyApplication.getInstance().getVersionCode());
	    }

	    nameText.setText(getString(R.string.text_new_msg));
	    mainLogoBitmap = BitmapFactory.decodeResource(
		    getResources(),
		    R.drawable.itrunk_main_logo);
	    // On the primary device the plus button gets a different icon and 11 dp padding on every
	    // side.
	    if (DeviceUtils.isPrimaryDevice()) {
		btnPlus.setImageResource(R.drawable.icon_member_list_more);
		int padding = DeviceUtils.dpToPx(this, 11);
		btnPlus.setPadding(padding, padding, padding, padding);
	    }

	    refreshEventList();

	    // currentTab is still 1 here, so the pager opens on the talk-group page.
	    int currentPageToGo = currentTab;
	    fragmentList = new ArrayList<>();
	    // The null checks keep a fragment that is already assigned, for example through one of the
	    // fragment callbacks below, instead of making a second one.
	    if (contactsFragment == null) {
		contactsFragment = new itrunkContactsFragment();
	    }
	    fragmentList.add(contactsFragment);
	    if (tgListFragment == null) {
		tgListFragment = new itrunkTgListFragment();
	    }
	    fragmentList.add(tgListFragment);
	    if (funcBoxFragment == null) {
		funcBoxFragment = new itrunkFuncBoxFragment();
	    }
	    fragmentList.add(funcBoxFragment);
	    contentViewPager.setOffscreenPageLimit(3);      //The Viewpager cache three page
	    contentViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
	    contentViewPager.setOnPageChangeListener(new PageChangeListener(this));
	    contentViewPager.setCurrentItem(currentPageToGo);
	    // Because currentTab already equals 1, this only styles the tab bar and does not move the
	    // pager again.
	    selectTab(1);
	    setupListeners();
	    // Added here and again in onResume after a pause; onDestroy removes it.
	    BroadCastR_HeadSet.getInstance().addListener(this);

	    // Loads up to 20 entries for this user's own id.
	    MyApplication.getDataManager().loadBucket(
		    SettingsStore.getUserId(), 20);

	    // On the primary device the menu is closed if it starts open, and the quit button is made
	    // clickable.
	    if (DeviceUtils.isPrimaryDevice()) {
		if (slidingMenu.menuOpen) {
		    toggleMenu();
		}
		btnQuit.getLayoutParams();
		btnQuit.setClickable(true);
		btnQuit.setEnabled(true);
	    }
	}
    }

    /**
     * Storing the new intent lets onResume read its INTENT_PARAM_FRAGMENT extra.
     */
    @Override
    public void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	setIntent(intent);
    }

    /**
     * This will be run each time time coming back to the APP.
     */
    @Override
    public void onResume() {
	super.onResume();

	// Registration is checked on every resume, not only the first.
	BroadCastR_HeadSet.getInstance().ensureRegistered();

	// Paired with the removals in onPause, so PTT and fragment events reach this activity only
	// while it is in the foreground.
	FunctionDelegate.getInstance().addFragmentListener((FragmentListener) this);
	FunctionDelegate.getInstance().addPttListener((PttListener) this);

	if (resumedFromPause) {
	    BroadCastR_HeadSet.getInstance().addListener(this);
	    resumedFromPause = false;

	    // -1 marks a missing extra; any other value is passed to selectTab, which logs and ignores
	    // ids outside 0..2.
	    if (getIntent() != null &&
		    getIntent().getIntExtra("INTENT_PARAM_FRAGMENT", -1) != -1) {

		selectTab(getIntent().getIntExtra("INTENT_PARAM_FRAGMENT", -1));

	    }

	    if (DeviceUtils.getModel().equals("hct6753_65u_b_l1")) {
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
	    }
	    // Clearing the intent stops the same tab extra from being applied on the next resume; this
	    // is why getIntent() is checked for null above.
	    setIntent(null);

	    // On Rgk devices the contact tab is repurposed as a camera status label, showing the
	    // recording notice while the video push manager records.
	    if (DeviceUtils.isRgkDevice()) {
		tabContactTxt.setVisibility(View.GONE);
		tabContactImg.setVisibility(View.VISIBLE);
		btnMenuOverflow.setVisibility(View.VISIBLE);
		if (MyApplication.getInstance().videoPushManager != null
			&& MyApplication.getInstance().videoPushManager.isRecording()) {
		    tabContactTxt.setVisibility(View.VISIBLE);
		    tabContactTxt.setText(getString(R.string.t1_notice_recording));
		} else {
		    tabContactTxt.setVisibility(View.GONE);
		    tabContactTxt.setText(getString(R.string.t1_notice_opening_camera));
		}
	    }
	}

	MyApplication.setCurrentActivityName("itrunkMainActivity");

	// flagV is set by onDestroy and flagW2 by a compatible version reply. Trace: a new instance
	// after a destroy has flagV true, so with upgradeCheckNeeded still true it asks for a version
	// check, then flagV drops to false.
	if (!MyApplication.flagV && MyApplication.flagW2) {
	    updateAvailableIcon.setVisibility(View.GONE);
	} else {
	    if (upgradeLatest) {
		updateAvailableIcon.setVisibility(View.GONE);
	    } else {
		if (upgradeCheckNeeded) {
		    MyApplication.getDataManager().checkVersion(this.uiHandler);
		} else {
		    updateAvailableIcon.setVisibility(View.VISIBLE);
		}
	    }

	    MyApplication.flagV = false;
	}
    }

    /**
     * This will be run each time time leaving the APP.
     */
    @Override
    public void onPause() {
	// Marks the next onResume as a return from pause, then detaches from FunctionDelegate so no
	// PTT events arrive while hidden.
	super.onPause();
	resumedFromPause = true;

	FunctionDelegate.getInstance().removeFragmentListener((FragmentListener) this);
	FunctionDelegate.getInstance().removePttListener((PttListener) this);
    }

    /**
     * UnRegister all the handlers to the engine
     * then recycle the bitmap and clear the reference
     */
    @Override
    public void onDestroy() {
	// Unregisters from the engine and the headset receiver, recycles each decoded bitmap, then
	// blocks further messages; if the user has not logged out, the engine service is restarted
	// with the killed-start action.
	super.onDestroy();

	BMSShortDataEngine p = BMSShortDataEngine.getInstance();
	if (p != null) {
	    for (int id : engineTgIds) {
		p.unregisterHandler(id, uiHandler);
	    }
	}

	BroadCastR_HeadSet.getInstance().removeListener(this);

	// Each bitmap is tested for null and for already being recycled, so the teardown stays safe to
	// run on fields that were never decoded.
	if (mainLogoBitmap != null && !mainLogoBitmap.isRecycled()) {
	    mainLogoBitmap.recycle();
	    mainLogoBitmap = null;
	}

	if (pttBitmap != null && !pttBitmap.isRecycled()) {
	    pttBitmap.recycle();
	    pttBitmap = null;
	}

	if (pttGrantBitmap != null && !pttGrantBitmap.isRecycled()) {
	    pttGrantBitmap.recycle();
	    pttGrantBitmap = null;
	}

	if (pttRejectBitmap != null && !pttRejectBitmap.isRecycled()) {
	    pttRejectBitmap.recycle();
	    pttRejectBitmap = null;
	}

	if (contactSelBitmap != null && !contactSelBitmap.isRecycled()) {
	    contactSelBitmap.recycle();
	    contactSelBitmap = null;
	}

	if (funcBoxBitmap != null && !funcBoxBitmap.isRecycled()) {
	    funcBoxBitmap.recycle();
	    funcBoxBitmap = null;
	}

	if (contactBitmap != null && !contactBitmap.isRecycled()) {
	    contactBitmap.recycle();
	    contactBitmap = null;
	}

	if (funcBoxSelBitmap != null && !funcBoxSelBitmap.isRecycled()) {
	    funcBoxSelBitmap.recycle();
	    funcBoxSelBitmap = null;
	}

	if (groupsSelBitmap != null && !groupsSelBitmap.isRecycled()) {
	    groupsSelBitmap.recycle();
	    groupsSelBitmap = null;
	}

	if (groupsBitmap != null && !groupsBitmap.isRecycled()) {
	    groupsBitmap.recycle();
	    groupsBitmap = null;
	}

	// Set before uiHandler is nulled so that handleMessage drops late messages instead of touching
	// views.
	destroyed = true;
	uiHandler = null;

	MyApplication.flagV = true;
	if (!MyApplication.getDataManager().isLoggedOut()) {
	    // restarts engine in the background
	    Intent intent = new Intent(this, BMSShortDataEngine.class);
	    intent.setAction(BroadCastR_SystemEvent.killedStartAction);
	    startService(intent);
	}
    }

    /**
     * treated is a slide fraction: 1 gives the closed-menu layout (logo, plus button, content
     * shown) and 0 the open-menu layout (head picture, quit, content hidden); values above 1 are
     * ignored.
     */
    @Override
    public final void onZoomChanged(float treated) {
	if (treated <= 1) {
	    btnPlus.setAlpha(treated);
	    fragmentNameText.setAlpha(treated);
	    if (!DeviceUtils.isPrimaryDevice()) {
		btnQuit.setAlpha(1 - treated);
		nameText.setAlpha(1 - treated);
	    }

	    contentView.setAlpha(treated);
	    // The right margin slides the indicator across its container. With a 500 px container and
	    // a 100 px indicator: treated 1 gives 20, 0.5 gives (500-140)*0.5+20 = 200, and 0 gives
	    // 380.
	    int widthComplement = (int) (
		    (indicatorContainer.getWidth()
		    - indicator.getWidth() * 1.4f) * (1 - treated)
		    + indicator.getWidth() * 0.2f);

	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
	    layoutParams.setMargins(0, 0, widthComplement, 0);
	    indicator.setLayoutParams(layoutParams);

	    if (treated == 1) {
		logo.setVisibility(View.VISIBLE);
		picHead.setVisibility(View.INVISIBLE);
		if (!DeviceUtils.isPrimaryDevice()) {
		    btnQuit.setVisibility(View.GONE);
		    btnQuit.setClickable(false);
		    btnPlus.setVisibility(View.VISIBLE);
		    btnPlus.setClickable(true);
		}
		logoHidden = false;
		contentView.setVisibility(View.VISIBLE);
	    } else if (treated == 0) {
		// logoHidden keeps repeated calls at 0 from swapping logo and head picture again.
		if (!logoHidden) {
		    try {
			logo.setVisibility(View.INVISIBLE);
			picHead.setVisibility(View.VISIBLE);
		    } catch (Exception e) {
			Logger.d(60, TAG, e);
		    }
		}
		logoHidden = true;
		if (!DeviceUtils.isPrimaryDevice()) {
		    btnQuit.setVisibility(View.VISIBLE);
		    btnQuit.setClickable(true);
		    btnPlus.setVisibility(View.GONE);
		    btnPlus.setClickable(false);
		}
		contentView.setVisibility(View.INVISIBLE);
	    } else {
		// Any value in between returns from the open layout: the head picture gives way to the
		// logo and the buttons go back to their closed-menu state.
		if (picHead.getVisibility() == View.VISIBLE) {
		    picHead.setVisibility(View.INVISIBLE);
		    logo.setVisibility(View.VISIBLE);
		}
		if (!DeviceUtils.isPrimaryDevice()) {
		    btnQuit.setVisibility(View.GONE);
		    btnQuit.setClickable(false);
		    btnPlus.setVisibility(View.VISIBLE);
		    btnPlus.setClickable(true);
		}
	    }
	}
    }

    /**
     * Flips slidingMenu.menuOpen: scrolling to menuWidth closes the menu and scrolling to 0 opens
     * it. The name is reset when opening, and the header buttons are then set to match the new
     * state.
     */
    final void toggleMenu() {
	if (!slidingMenu.menuOpen) {
	    nameText.setText(getString(R.string.text_new_msg));
	}
	SlidingMenu menu = slidingMenu;
	// Scrolling is locked only for the scroll call and unlocked again in both branches.
	menu.scrollLocked = true;
	if (menu.menuOpen) {
	    menu.smoothScrollTo(menu.menuWidth, 0);
	    menu.menuOpen = false;
	    menu.scrollLocked = false;
	} else {
	    menu.smoothScrollTo(0, 0);
	    menu.menuOpen = true;
	    menu.scrollLocked = false;
	}
	if (slidingMenu.menuOpen) {
	    if (DeviceUtils.isPrimaryDevice()) {
		btnQuit.setVisibility(View.VISIBLE);
		nameText.setVisibility(View.VISIBLE);
		fragmentNameText.setVisibility(View.GONE);
		btnQuit.setClickable(true);
	    }

	    btnPlus.setVisibility(View.GONE);
	    btnPlus.clearAnimation();
	} else {
	    if (DeviceUtils.isPrimaryDevice()) {
		btnQuit.setVisibility(View.GONE);
		nameText.setVisibility(View.GONE);
		fragmentNameText.setVisibility(View.VISIBLE);
		// On the primary device the plus button belongs only to tab 1; INVISIBLE keeps its layout
		// space on the other tabs.
		if (currentTab != 1) {
		    btnPlus.setVisibility(View.INVISIBLE);
		} else {
		    btnPlus.setVisibility(View.VISIBLE);
		}
	    } else {
		btnPlus.setVisibility(View.VISIBLE);
	    }
	}
    }

    @Override
    public final boolean isSelectable() {
	return runInBackground;
    }

    /**
     * Normal devices restyle the tab bar, set the title and move the pager, and an id outside 0..2
     * logs and returns before the pager moves. Rgk devices treat tabs 0 and 2 as actions: start
     * the stream float, or open the video file screen. Other ids do nothing there, and the pager
     * never moves.
     */
    private void selectTab(int tabId) {
	if (!DeviceUtils.isRgkDevice()) {
	    switch (tabId) {
	    case 0: {
		    if (!DeviceUtils.isAnyKnownDevice()
			    && !DeviceUtils.isPrimaryDevice()) {
			tabTgPttSelImg.setVisibility(View.GONE);
			tabTgPttUnselTxt.setVisibility(View.VISIBLE);
			tabTgPttUnselImg.setVisibility(View.VISIBLE);
		    } else {
			tabTgPttUnselImg.setImageBitmap(groupsBitmap);
			// Selected tab text is 0xFF1E2F37; all others are white (0xFFFFFFFF).
			tabTgPttUnselTxt.setTextColor(0xFFFFFFFF);
		    }
		    tabContactImg.setImageBitmap(contactSelBitmap);
		    tabContactTxt.setTextColor(0xFF1E2F37);
		    tabFuncImg.setImageBitmap(funcBoxBitmap);
		    tabFuncTxt.setTextColor(0xFFFFFFFF);
		    fragmentNameText.setText(getString(R.string.text_contacts));
		    slidingMenu.requestChildFocus(contentViewPager, contentViewPager);
		    if (DeviceUtils.isPrimaryDevice()) {
			btnPlus.setVisibility(View.GONE);
			btnPlus.clearAnimation();
		    }

		    // The contacts page is refreshed one second after being selected, through uiHandler.
		    uiHandler.postDelayed(new RefreshContactsRunnable(this), 1000);
		    break;
		}
	    case 1: {
		    if (!DeviceUtils.isAnyKnownDevice()
			    && !DeviceUtils.isPrimaryDevice()) {
			tabTgPttSelImg.setVisibility(View.VISIBLE);
			tabTgPttUnselTxt.setVisibility(View.INVISIBLE);
			tabTgPttUnselImg.setVisibility(View.INVISIBLE);
		    } else {
			tabTgPttUnselImg.setImageBitmap(groupsSelBitmap);
			tabTgPttUnselTxt.setTextColor(0xFF1E2F37);
		    }
		    tabContactImg.setImageBitmap(contactBitmap);
		    tabContactTxt.setTextColor(0xFFFFFFFF);
		    tabFuncImg.setImageBitmap(funcBoxBitmap);
		    tabFuncTxt.setTextColor(0xFFFFFFFF);
		    fragmentNameText.setText(getString(R.string.text_talk_group));
		    slidingMenu.requestChildFocus(contentViewPager, contentViewPager);
		    if (tgListFragment != null) {
			itrunkTgListFragment f = (itrunkTgListFragment) tgListFragment;
			// On the primary device the talk-group container is hidden, but only once the fragment
			// has made it.
			if (DeviceUtils.isPrimaryDevice()
				&& (f.containerTgList != null)) {
			    f.containerTgList.setVisibility(View.GONE);
			}
		    }
		    if (DeviceUtils.isPrimaryDevice()) {
			btnPlus.setVisibility(View.VISIBLE);
		    }
		    break;
		}
	    case 2: {
		    if (!DeviceUtils.isAnyKnownDevice()
			    && !DeviceUtils.isPrimaryDevice()) {
			tabTgPttSelImg.setVisibility(View.GONE);
			tabTgPttUnselTxt.setVisibility(View.VISIBLE);
			tabTgPttUnselImg.setVisibility(View.VISIBLE);
		    } else {
			tabTgPttUnselImg.setImageBitmap(groupsBitmap);
			tabTgPttUnselTxt.setTextColor(0xFFFFFFFF);
		    }
		    tabContactImg.setImageBitmap(contactBitmap);
		    tabContactTxt.setTextColor(0xFFFFFFFF);
		    tabFuncImg.setImageBitmap(funcBoxSelBitmap);
		    tabFuncTxt.setTextColor(0xFF1E2F37);
		    fragmentNameText.setText(getString(R.string.text_function_box));
		    slidingMenu.requestChildFocus(contentViewPager, contentViewPager);
		    if (DeviceUtils.isPrimaryDevice()) {
			btnPlus.setVisibility(View.GONE);
			btnPlus.clearAnimation();
		    }
		    break;
		}
	    default:
		Logger.d(80, TAG, "not invade fragment ID: " + tabId);
		return;
	    }

	    // Skipping the pager call when the index is unchanged avoids a second page change; note
	    // that this method itself never updates currentTab.
	    if (currentTab != tabId) {
		contentViewPager.setCurrentItem(tabId);
	    }
	} else {
	    switch (tabId) {
	    case 0: {

		    if (funcBoxFragment != null) {
			itrunkFuncBoxFragment f = (itrunkFuncBoxFragment) funcBoxFragment;
			f.startStreamFloat();
		    }

		    tabContactTxt.setVisibility(View.VISIBLE);
		    tabContactImg.setVisibility(View.GONE);
		    btnMenuOverflow.setVisibility(View.INVISIBLE);
		    break;
		}
	    case 2: {

		    if (funcBoxFragment != null) {
			itrunkFuncBoxFragment f = (itrunkFuncBoxFragment) funcBoxFragment;

			f.startActivity(new Intent(f.getActivity(), VideoFileManageActivity.class));
		    }
		    break;
		}
	    default:
		break;
	    }
	}


    }

    /**
     * If the engine already exists, uiHandler is registered for each id in engineTgIds; otherwise
     * the engine is started with uiHandler. It is called from onCreate and from the matching reply
     * in handleMessage.
     */
    private void setupEngine() {
	BMSShortDataEngine p = BMSShortDataEngine.getInstance();
	if (p != null) {
	    for (int id : engineTgIds) {
		p.registerHandler(id, uiHandler);
	    }
	} else {
	    BMSShortDataEngine.startEngine(this.uiHandler);
	}
    }

    private void setupListeners() {
	// A null pager means onCreate never ran its view setup in this process, so the user is sent
	// back to the login screen instead of binding listeners to missing views.
	if (contentViewPager == null) {
	    // a fast help for the recovery from memory restored
	    Intent intent = new Intent();
	    intent.setClass(getApplicationContext(), itrunkLoginActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.setAction("INTENT_PARAM_RELOGIN");
	    startActivity(intent);
	    overridePendingTransition(0, 0);
	    finish();
	    Log.w(TAG, "APP's memory has been restored! restart APP");
	    return;
	}

	slidingMenu.setOnSlideListener(this);
	slidingMenu.setListView(menuList);
	if (DeviceUtils.isPrimaryDevice()) {
	    // change valid region, the menu can expand
	    slidingMenu.setValidX(0);
	} else {
	    // change valid region, the menu can expand
	    slidingMenu.setValidX(50);
	}

	logo.setOnClickListener(new ActionClickListener(this));
	picHead.setOnClickListener(new KeyboardHideClickListener(this));
	btnPlus.setOnClickListener(new ExpandClickListener(this));
	btnQuit.setOnClickListener(new DelegateClickListener(this));
	menuBack.setOnClickListener(new HideKeyboardActionListener(this));
	tabContact.setOnClickListener(new MainTabZeroListener(this));
	tabTgPttUnsel.setOnClickListener(new MainTabOneListener(this));
	tabFunc.setOnClickListener(new MainTabTwoListener(this));
	btnMenuOverflow.setOnClickListener(new OpenSettingsMenuListener(this));
	// The three tab touch listeners are not bound on video devices; click listeners are bound on
	// every device.
	if (!DeviceUtils.isVideoDevice()) {
	    tabTgPttSelImg.setOnTouchListener(new MainListTouchListener(this));
	    tabFunc.setOnTouchListener(new MainListScrollTouchListener(this));
	    tabContact.setOnTouchListener(new MainListFlingTouchListener(this));
	}
	eventList.setOnItemClickListener(new ContactListItemClickListener(this));
	eventList.setOnTouchListener(new MainHideKeyboardTouchListener(this));
	eventClear.setOnClickListener(new MainRefreshClickListener(this));
	eventSearch.addTextChangedListener(new SearchTextWatcher(this));
	eventSearch.setOnEditorActionListener(new EnterKeyListener(this));
    }

    /**
     * Event list clicks are handled by the listener set in setupListeners, so this interface
     * callback does nothing.
     */
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
				    Intent data) {
	// Runs for every result, so a fragment's own request is delivered before the codes below are
	// checked; only RESULT_OK results go further.
	super.onActivityResult(requestCode, resultCode, data); // a fragment's request goes back to the fragment
	if (resultCode == RESULT_OK) {
	    // Code 1 (camera) crops cameraImageUri if it is set, and only logs otherwise.
	    if (requestCode == 1) {
		try {
		    if (cameraImageUri != null) {
			// starts cropping activity
			startCrop(cameraImageUri);
		    } else {
			Logger.d(60, TAG,
				String.format("no valid imageUri is got from camera"));
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    Logger.d(60, TAG,
			    "onActivityResult error from camera");
		}
	    } else if (requestCode == 2) { // Select from gallery
		try {
		    // Code 2 (gallery): with null data this throws, and the exception is caught and
		    // printed.
		    cameraImageUri = data.getData();
		    startCrop(cameraImageUri);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    } else if (requestCode == 3) { // Gets the cropped picture
		// Code 3 reads the file that startCrop named in cropImageUri; the crop activity writes
		// there because return-data is false.
		if (cropImageUri != null) {
		    try {
			Bitmap bitmap = BitmapFactory.decodeStream(
				getContentResolver().openInputStream(cropImageUri));
			picHead.setImageBitmap(bitmap);

			// Puts back the menu entries that were dimmed while the avatar was edited: six items
			// and two actions to full opacity and clickable, then hides the menu content and
			// scrolls the menu open.
			View[] menu_item = {
			    menuItemR, menuItemQ, menuItemO,
			    menuItemP, menuItemS, menuItemT};
			View[] tab_group = {
			    tabGroupC, tabGroupB, tabGroupZ,
			    tabGroupA, tabGroupD, tabGroupE};
			menuActionU.setAlpha(1);
			menuActionU.setClickable(true);
			menuActionV.setAlpha(1);
			menuActionV.setClickable(true);
			for (int id = 0; id < 6; id++) {
			    View temp = menu_item[id];
			    temp.setClickable(true);
			    temp.setAlpha(1);
			}
			menuContent.setVisibility(View.GONE);
			avatarUpdating = false;
			SlidingMenu menu = slidingMenu;
			menu.smoothScrollTo(0, 0);
			menu.menuOpen = true;

			try {
			    // The bitmap is saved under a generated file name, recorded as this user's
			    // thumbnail and uploaded; bit 512 marks the pending reply so handleMessage reports
			    // the avatar result.
			    String uuid = PicFileUtils.generateFileName();
			    ImageSaver.save(uuid, bitmap);
			    ConfigData summary = MyApplication.getDataManager()
				    .getUser(SettingsStore.getUserId());
			    summary.setThumbFile(uuid);

			    MyApplication.getDataManager().updateProfile(
				    summary, this.uiHandler);
			    if (!hasFlag(512)) {
				pendingFlags = pendingFlags
					| 512;
			    }
			} catch (Exception e) {
			    Logger.d(60, TAG, e);
			}
		    } catch (FileNotFoundException e) {
			e.printStackTrace();
		    }
		}
	    } else if (requestCode == 777) {
		// scan QR code
		Bundle bundle = data.getExtras();
		// A QR result must contain the share marker and split on '?' into exactly six parts. Parts
		// 2 to 5 are key=value pairs for tg, mcc, mnc and org. For example, "tgid=1001" splits on
		// '=' into the value 1001.
		String scanResult = bundle.getString("result");
		if (scanResult.contains("www.tgshare.example")) {
		    String[] items = scanResult.split("\\?");
		    if (items.length == 6) {
			String tgItem = items[2];
			String mccItem = items[3];
			String mncItem = items[4];
			String orgItem = items[5];
			String[] tgArray = tgItem.split("=");
			String[] mccArray = mccItem.split("=");
			String[] mncArray = mncItem.split("=");
			String[] orgArray = orgItem.split("=");

			int tgid = Integer.valueOf(tgArray[1]);
			int mcc = Integer.valueOf(mccArray[1]);
			int mnc = Integer.valueOf(mncArray[1]);
			int org = Integer.valueOf(orgArray[1]);

			int localMcc = SettingsStore.getMcc();
			int localMnc = SettingsStore.getMnc();
			int localOrg = SettingsStore.getOrgId();

			// Joining is allowed only when mcc, mnc and organisation all equal this device's
			// stored values; an already-cached group just gets the already-in toast.
			if ((localMcc == mcc) && (localMnc == mnc) && (localOrg == org)) {
			    // join a new TG
			    ChannelState tg = MyApplication.getDataManager().getTg(tgid);
			    if (tg != null) {
				// already in the same tg
				Toast.makeText(this,
					getString(R.string.ui_notice_tg_already_in_tg),
					Toast.LENGTH_SHORT).show();
			    } else {
				MyApplication.getDataManager().joinTg(tgid, this.uiHandler);
				Toast.makeText(this,
					getString(R.string.ui_notice_tg_join_tg),
					Toast.LENGTH_SHORT).show();
			    }
			} else {
			    Toast.makeText(this,
				    getString(R.string.ui_notice_tg_not_allowed_to_join),
				    Toast.LENGTH_SHORT).show();
			}
		    } else {
			// The marker was found but the part count is not six, so the toast asks for the sharer
			// to upgrade.
			Toast.makeText(this,
				getString(R.string.ui_notice_tg_sharer_need_upgrade),
				Toast.LENGTH_SHORT).show();
		    }
		} else {
		    Toast.makeText(this,
			    getString(R.string.ui_notice_tg_unknown_qrcode),
			    Toast.LENGTH_SHORT).show();
		}
	    }
	}
    }

    /**
     * Launches cropping activity.
     */
    private void startCrop(Uri uri) {
	// Starts the system crop activity on the given image; its result comes back as request code 3
	// in onActivityResult.
	Intent intent = new Intent("com.android.camera.action.CROP");
	intent.setDataAndType(uri, "image/*");
	intent.putExtra("crop", "true");                 // crop=true 有这句才能出来最后的裁剪页面
	intent.putExtra("aspectX", 1);                   // 裁剪框比例
	intent.putExtra("aspectY", 1);
	intent.putExtra("outputX", 360);                 // 输出图片大小
	intent.putExtra("outputY", 360);
	intent.putExtra("scale", true);
	// Every crop writes over the same head_crop.jpg in the external cache directory.
	cropImageUri = Uri.fromFile(new File(getExternalCacheDir(), "head_crop.jpg"));
	intent.putExtra("output", cropImageUri);
	intent.putExtra("return-data", false);           // 当 return-data 为 true 时，直接返回bitmap可能会很占内存，不建议
	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	startActivityForResult(intent, 3);
    }

    /**
     * True if any bit of the argument is pending; for example, with pendingFlags 516 (512|4),
     * hasFlag(512) is true.
     */
    private boolean hasFlag(int flagChecked) {
	return (pendingFlags & flagChecked) != 0;
    }

    /**
     * Clears only the given bits: clearFlag(512) on 516 leaves 4.
     */
    private void clearFlag(int flagCleared) {
	pendingFlags &= ~flagCleared;
    }

    /**
     * A null or empty list shows the empty-state text and hides the search box and the red dot.
     * Otherwise both are shown and a new thread runs ItemListRefresher with the list and its size,
     * once per call.
     */
    private void refreshEventList() {
	ArrayList list = MyApplication.getDataManager().getEvents();
	int size = 0;

	if (list != null) {
	    size = list.size();
	}

	if (size == 0) {
	    eventSearchContainer.setVisibility(View.GONE);
	    noEventIndicator.setVisibility(View.VISIBLE);
	    unreadEventIcon.setVisibility(View.GONE);
	} else {
	    eventSearchContainer.setVisibility(View.VISIBLE);
	    noEventIndicator.setVisibility(View.GONE);
	    unreadEventIcon.setVisibility(View.VISIBLE);

	    ItemListRefresher s = new ItemListRefresher(this, size, list);
	    Thread t = new Thread(s);
	    t.start();
	}
    }

    /**
     * Stores the fragment passed in as the talk-group page, which PTT handling casts to
     * itrunkTgListFragment.
     */
    @Override
    public final void setTargetFragment(Fragment fragment) {
	tgListFragment = fragment;
    }

    /**
     * Stores the fragment passed in as the contacts page.
     */
    @Override
    public final void onFragmentSelected(Fragment fragment) {
	contactsFragment = fragment;
    }

    /**
     * Stores the fragment passed in as the function box page, which selectTab casts to
     * itrunkFuncBoxFragment.
     */
    @Override
    public final void onFragmentAttached(Fragment fragment) {
	funcBoxFragment = fragment;
    }

    @Override
    public final void onResult(boolean success) {
	// process the event got from the FunctionDelegate
	if (success) {
	    if (tgListFragment != null) {
		// Hct6753 devices send a separate false for release, so true always means press there;
		// other devices get one true per press and toggle on the fragment's pttPressed.
		if (DeviceUtils.isHct6753Device()) {
		    ((itrunkTgListFragment) tgListFragment).onPttDown();
		} else {
		    if (((itrunkTgListFragment) tgListFragment).pttPressed) {
			((itrunkTgListFragment) tgListFragment).onPttUp();
		    } else {
			((itrunkTgListFragment) tgListFragment).onPttDown();
		    }
		}
	    }
	} else {
	    // On other devices a false result is ignored.
	    if ((tgListFragment != null) && (DeviceUtils.isHct6753Device())) {
		((itrunkTgListFragment) tgListFragment).onPttUp();
	    }
	}
    }

    @Override
    public final void onPrepared() {
	// do nothing
    }

    @Override
    public final void onCompleted() {
	// do nothing
    }

    @Override
    public final void onFragmentSwitch(boolean aslant) {
	// aslant true moves one tab right and false one tab left, clamped to 0..2: from tab 0, false
	// does nothing, and from tab 2, true does nothing.
	if (currentTab == 1) {
	    if (aslant) {
		selectTab(currentTab + 1);
	    } else {
		selectTab(currentTab - 1);
	    }
	} else if (currentTab == 0) {
	    if (aslant) {
		selectTab(currentTab + 1);
	    }
	} else if (currentTab == 2) {
	    if (!aslant) {
		selectTab(currentTab - 1);
	    }
	}
    }

    @Override
    public final void setRequestCode(int tgState) {
	// Updates the PTT look only while the talk-group page is shown: state 0, 1 or 2 picks the
	// normal, grant or reject image; Rgk devices also tint the tab bar dark, green or red.
	if (currentTab == 1) {
	    switch (tgState) {
	    case 0: {
		    if (!DeviceUtils.isAnyKnownDevice()
			    && !DeviceUtils.isPrimaryDevice()) {
			tabTgPttSelImg.setImageBitmap(pttBitmap);
		    }

		    if (DeviceUtils.isRgkDevice()) {
			tabBar.setBackgroundResource(R.color.bg_dark);
			tabContact.setVisibility(View.VISIBLE);
			btnMenuOverflow.setVisibility(View.VISIBLE);
		    }
		    break;
		}
	    case 1: {
		    if (!DeviceUtils.isAnyKnownDevice()
			    && !DeviceUtils.isPrimaryDevice()) {
			tabTgPttSelImg.setImageBitmap(pttGrantBitmap);
		    }

		    // During states 1 and 2 the contact tab and overflow button are hidden on Rgk devices;
		    // state 0 shows them again.
		    if (DeviceUtils.isRgkDevice()) {
			tabBar.setBackgroundResource(R.color.bg_green);
			tabContact.setVisibility(View.INVISIBLE);
			btnMenuOverflow.setVisibility(View.INVISIBLE);
		    }
		    break;
		}
	    case 2: {
		    if (!DeviceUtils.isAnyKnownDevice()
			    && !DeviceUtils.isPrimaryDevice()) {
			tabTgPttSelImg.setImageBitmap(pttRejectBitmap);
		    }

		    if (DeviceUtils.isRgkDevice()) {
			tabBar.setBackgroundResource(R.color.bg_red);
			tabContact.setVisibility(View.INVISIBLE);
			btnMenuOverflow.setVisibility(View.INVISIBLE);
		    }
		    break;
		}
	    default:
		break;
	    }
	}
    }

    @Override
    public final void setSelectable(boolean disabled) {
	// Besides dimming the PTT image to half opacity, the flag makes handlePttTouch ignore presses.
	if (disabled) {
	    pttDisabled = true;
	    if (!DeviceUtils.isAnyKnownDevice()
		    && !DeviceUtils.isPrimaryDevice()) {
		tabTgPttSelImg.setAlpha(0.5f);
	    }
	} else {
	    pttDisabled = false;
	    if (!DeviceUtils.isAnyKnownDevice()
		    && !DeviceUtils.isPrimaryDevice()) {
		tabTgPttSelImg.setAlpha(1f);
	    }
	}
    }

    @Override
    public final void startShare() {
	// Also clears the flag that isSelectable reports, then sends the whole task to the background
	// without finishing.
	runInBackground = false;
	moveTaskToBack(true);
    }

    @Override
    public final void cancelShare() {
	// The animation is built for a 500 ms (0x1f4) shrink to 90 percent around the centre with an
	// overshoot.
	ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
		Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
	scaleAnimation.setInterpolator(new OvershootInterpolator());
	scaleAnimation.setDuration(0x1f4);
	scaleAnimation.setStartOffset(0);
	scaleAnimation.setFillAfter(false);
	scaleAnimation.setAnimationListener(new ResizeAnimationListener(this));

	// Sets the PTT image to 270 dp on Rgk devices or 99 dp otherwise, which is 90 percent of the
	// 300 and 110 dp that refreshShareList uses.
	if (!DeviceUtils.isAnyKnownDevice() && !DeviceUtils.isPrimaryDevice()) {
	    ViewGroup.LayoutParams par = tabTgPttSelImg.getLayoutParams();
	    if (DeviceUtils.isRgkDevice()) {
		par.height = DeviceUtils.dpToPx(this, 270);
		par.width = DeviceUtils.dpToPx(this, 270);
	    } else {
		par.height = DeviceUtils.dpToPx(this, 99);
		par.width = DeviceUtils.dpToPx(this, 99);
	    }

	    tabTgPttSelImg.setLayoutParams(par);
	}
    }

    @Override
    public final void refreshShareList() {
	// Puts back the full PTT image size, 300 dp on Rgk devices or 110 dp otherwise.
	if (!DeviceUtils.isAnyKnownDevice() && !DeviceUtils.isPrimaryDevice()) {
	    ViewGroup.LayoutParams par = tabTgPttSelImg.getLayoutParams();
	    if (DeviceUtils.isRgkDevice()) {
		par.height = DeviceUtils.dpToPx(this, 300);
		par.width = DeviceUtils.dpToPx(this, 300);
	    } else {
		par.height = DeviceUtils.dpToPx(this, 110);
		par.width = DeviceUtils.dpToPx(this, 110);
	    }

	    tabTgPttSelImg.setLayoutParams(par);
	}
    }

    @Override
    public final void setShareAll(boolean success) {
	if (success) {
	    bluetoothIcon.setVisibility(View.VISIBLE);
	} else {
	    bluetoothIcon.setVisibility(View.GONE);
	}
    }

    /**
     * Returns the current page index, 0 to 2.
     */
    @Override
    public final int getShareCount() {
	return currentTab;
    }

    /**
     * Turns the plus button half a turn, 0 to 180 degrees for true and back for false, over 500
     * ms; fillAfter keeps the final angle after the animation ends.
     */
    @Override
    public final void setEnabled(boolean current) {
	RotateAnimation animation;
	if (current) {
	    animation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF,
		    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	} else {
	    animation = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF,
		    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}
	animation.setDuration(500);
	animation.setFillAfter(true);
	btnPlus.startAnimation(animation);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onPttKey(int keyCode, boolean stopPttWhenReleased) {
	// Key code 2 steps one tab left and 3 one tab right, clamped to 0..2, but only when
	// stopPttWhenReleased is false.
	if (keyCode == 2) {
	    if (!stopPttWhenReleased && currentTab > 0) {
		selectTab(currentTab - 1);
	    }
	} else if (keyCode == 3 && !stopPttWhenReleased && currentTab < 2) {
	    selectTab(currentTab + 1);
	}
    }

    @Override
    public final void onFragmentRefresh() {
	if (DeviceUtils.getModel().equals("hct6753_65u_b_l1")) {
	    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean b;

	// Back is always consumed: it does nothing while PTT is held or the menu is in content mode,
	// closes an open menu, and otherwise sends the task to the background without finishing.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if (!pttHeld) {
		if (!slidingMenu.menuContentMode) {
		    if (slidingMenu.menuOpen) {
			toggleMenu();
		    } else {
			moveTaskToBack(true);
		    }
		}
	    }
	    b = true;
	} else if (keyCode == 269) {
	    b = true;
	} else if (keyCode == 270) {
	    b = true;
	} else {
	    // Menu and Home are consumed only while PTT is held; otherwise they fall through and
	    // return false.
	    if ((keyCode != KeyEvent.KEYCODE_MENU)
		    && (keyCode != KeyEvent.KEYCODE_HOME)) {
		// The camera key is consumed here because onKeyUp opens the QR scanner.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
		    return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
		    if (DeviceUtils.isPrimaryDevice()) {
		    }

		    // On W303 and T298S devices up/down changes music volume by one step with the system
		    // UI shown, and also tells the Bluetooth handler for the stored active group; both
		    // keys are consumed on every device.
		    if (DeviceUtils.isW303Device() || DeviceUtils.isT298SDevice()) {
			if (audioManager == null) {
			    audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			}
			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume + 1,
				AudioManager.FLAG_SHOW_UI);

			BluetoothPtt p = MyApplication.getDeviceHandler(
				PrefUtils.getInt("active_tgid", 0), null);
			if (p != null) {
			    p.increaseVolume();
			}
		    }
		    return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
		    if (DeviceUtils.isPrimaryDevice()) {
		    }
		    if (DeviceUtils.isW303Device() || DeviceUtils.isT298SDevice()) {
			if (audioManager == null) {
			    audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			}
			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume - 1,
				AudioManager.FLAG_SHOW_UI);

			BluetoothPtt p = MyApplication.getDeviceHandler(
				PrefUtils.getInt("active_tgid", 0), null);
			if (p != null) {
			    p.decreaseVolume();
			}
		    }
		    return true;
		}
		if (keyCode == KeyEvent.KEYCODE_F5) {
		    // On F32 devices F5 acts as a PTT key: down here, up in onKeyUp.
		    if (DeviceUtils.isF32Device()) {
			if (tgListFragment != null) {
			    itrunkTgListFragment f = (itrunkTgListFragment) tgListFragment;
			    f.onPttDown();
			}
			return true;
		    }
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		    // On F1000 devices the first press only obtains the AudioManager, so the stream volume
		    // changes from the second press on, while the analog handler's volume changes on every
		    // press; returning false lets the system handle the key as well.
		    if (DeviceUtils.isF1000Device()) {
			if (audioManager == null) {
			    audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			} else {
			    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume - 1,
				    AudioManager.FLAG_SHOW_UI);
			}

			AnalogFsm p = MyApplication.getRtpHandler(
				PrefUtils.getInt("active_tgid", 0), null);
			if (p != null) {
			    p.decreaseVolume();
			}
		    } else if (DeviceUtils.isW303Device() || DeviceUtils.isT298SDevice()) {
			// post this key as a broadcast
			if (!DeviceUtils
				.isOtherAppInForeground(MyApplication.getInstance())) {
			    Intent localIntent = new Intent("android.intent.action.volumeDownKey.down");
			    MyApplication.getInstance().sendBroadcast(localIntent);
			}
			return true;
		    }
		    return false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		    if (DeviceUtils.isF1000Device()) {
			if (audioManager == null) {
			    audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			} else {
			    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume + 1,
				    AudioManager.FLAG_SHOW_UI);
			}

			AnalogFsm p = MyApplication.getRtpHandler(
				PrefUtils.getInt("active_tgid", 0), null);
			if (p != null) {
			    p.increaseVolume();
			}
		    } else if (DeviceUtils.isW303Device() || DeviceUtils.isT298SDevice()) {
			// post this key as a broadcast
			if (!DeviceUtils
				.isOtherAppInForeground(MyApplication.getInstance())) {
			    Intent localIntent = new Intent("android.intent.action.volumeUpKey.down");
			    MyApplication.getInstance().sendBroadcast(localIntent);
			}
			return true;
		    }
		    return false;
		}
	    } else if (pttHeld) {
		return true;
	    }
	    b = false;
	}

	return b;
    }

    @Override
    public final void onFragmentResume() {
	// Builds a logout confirmation dialog from a custom layout; the confirm button logs out and
	// the cancel button dismisses. Showing it is posted to uiHandler rather than done inline.
	View view = getLayoutInflater().inflate(
		R.layout.layout_warnning, null);
	TextView textView = (TextView) view.findViewById(R.id.warning_text);
	textView.setText(getString(R.string.ui_notice_logout));
	AlertDialog dialog = new AlertDialog.Builder(this).create();

	RelativeLayout yes = (RelativeLayout) view.findViewById(R.id.warning_ok);
	RelativeLayout no = (RelativeLayout) view.findViewById(R.id.warning_cancel);
	yes.setOnClickListener(new LogoutClickListener(this, dialog));
	no.setOnClickListener(new DismissClickListener(this, dialog));

	uiHandler.post(new ShowDialogRunnable(this, dialog, view));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean b;
	if (keyCode == KeyEvent.KEYCODE_CAMERA) {
	    // Request code 777 is handled by the QR branch of onActivityResult.
	    startActivityForResult(new Intent(this, QRCaptureActivity.class), 777);
	    b = true;
	} else if (keyCode == 266) {
	    b = true;
	} else if (keyCode == KeyEvent.KEYCODE_F5 && DeviceUtils.isF32Device()) {
	    if (tgListFragment != null) {
		((itrunkTgListFragment) tgListFragment).onPttUp();
	    }
	    b = true;
	} else {
	    b = super.onKeyUp(keyCode, event);
	}

	return b;
    }

    /**
     * Only hct6753 devices can return true. Stored preferences override the group's own send and
     * receive modes, and both must be non-zero. For example, a group with send 1 and receive 0 and
     * no stored preferences gives false.
     */
    protected static boolean canRecordInTg(int tgid) {
	ChannelState tg = MyApplication.getDataManager().getTg(tgid);
	boolean ret = false;
	if (tg != null) {
	    if (DeviceUtils.isHct6753Device()) {
		int sendMode = PrefUtils.getInt("sendMode", tg.getSendMode());
		int retMode = PrefUtils.getInt("recMode", tg.getRecMode());
		if (sendMode != 0 && retMode != 0) {
		    ret = true;
		}
	    }
	}

	return ret;
    }

    /**
     * Handles a touch on the PTT button: pressing starts PTT, releasing stops it.
     */
    static boolean handlePttTouch(itrunkMainActivity activity, MotionEvent event) {
	// ACTION_DOWN sets pttHeld even when PTT is disabled, so Back stays blocked during a disabled
	// press; when the talk-group fragment is missing, the activity restarts itself.
	if (event != null) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		activity.pttHeld = true;
		if (activity.pttDisabled) {
		    Logger.d(TAG, "ptt btn is currently disabled");
		    break;
		}
		if (activity.tgListFragment != null) {
		    ((itrunkTgListFragment) activity.tgListFragment).onPttDown();
		} else {
		    activity.finish();
		    activity.startActivity(new Intent(MyApplication.getInstance().getApplicationContext(),
			    itrunkMainActivity.class));
		    Logger.d(80, TAG,
			    "restart MainActivity coz of destroyed by system");
		}
		return true;
	    case MotionEvent.ACTION_UP:
		// A disabled release breaks out of the switch and still reaches the final return true.
		activity.pttHeld = false;
		if (!activity.pttDisabled) {
		    if (activity.tgListFragment != null) {
			((itrunkTgListFragment) activity.tgListFragment).onPttUp();
		    }
		    return true;
		}
		break;
	    default:
		break;
	    }
	} else {
	    // A null event is treated as a release, and the fragment's onPttUp result is returned.
	    activity.pttHeld = false;
	    if (activity.tgListFragment != null) {
		return ((itrunkTgListFragment) activity.tgListFragment).onPttUp();
	    }
	}
	return true;
    }
}
