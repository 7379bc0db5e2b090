/*
 * Runs the main screen: a view pager holding the talk-group list fragment (plus the function-box
 * fragment on non-mini devices), a tab bar with a push-to-talk button, and an event list with
 * search. One Handler, with this activity as its callback, receives replies from the data manager
 * and from the short-data engine under the codes in bmsIds; handleMessage branches on msg.what,
 * updates views and sends follow-up requests with the same handler. onCreate finds views, decodes
 * bitmaps, builds the pager and wires listeners. onResume consumes intent extras and syncs the
 * update icon, and onDestroy unregisters, recycles bitmaps and drops the handler. Requests whose
 * replies share one message code are told apart by bits set in pendingFlags.
 */
package com.bellenix.rtv.gui.activity.mini;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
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
import com.bellenix.rtv.data.remote.HttpCheckVer;
import com.bellenix.rtv.data.event.Event;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.upgrade.UpgradeManager;
import com.bellenix.rtv.gui.activity.BaseFragmentActivity;
import com.bellenix.rtv.gui.activity.VideoFileManageActivity;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;
import com.bellenix.rtv.gui.adapter.EventListAdapter;
import com.bellenix.rtv.gui.adapter.MyFragmentPagerAdapter;
import com.bellenix.rtv.gui.contract.FragmentLifecycleListener;
import com.bellenix.rtv.gui.contract.FragmentSelectListener;
import com.bellenix.rtv.gui.contract.ShareCallback;
import com.bellenix.rtv.gui.fragment.mini.itrunkFuncBoxFragmentMini;
import com.bellenix.rtv.gui.fragment.mini.itrunkTgListFragmentMini;
import com.bellenix.rtv.gui.widget.MyViewPaper;
import com.bellenix.rtv.gui.widget.PlaybackListener;
import com.bellenix.rtv.gui.widget.ZoomListener;
import com.bellenix.rtv.support.broadcast_receiver.BooleanCallback;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_HeadSet;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_SystemEvent;
import com.bellenix.rtv.support.broadcast_receiver.delegate.HardKeyHelper;
import com.bellenix.rtv.support.message.DSdInviteTg;
import com.bellenix.rtv.support.message.DSdJoinTg;
import com.bellenix.rtv.support.message.DSdKickoutTg;
import com.bellenix.rtv.support.message.GeneralAckMsg;
import com.bellenix.rtv.support.message.ProfileChangeMsg;
import com.bellenix.rtv.support.message.TgChangeMsg;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.ImageSaver;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PicFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the callback target for its fragments, the headset receiver (BooleanCallback) and the
 * zoom and playback widgets, so most public methods here are invoked from those collaborators
 * rather than from this class.
 */
public class itrunkMainActivityMini extends BaseFragmentActivity implements
		Handler.Callback, AdapterView.OnItemClickListener, FragmentSelectListener,
		FragmentLifecycleListener, ShareCallback, PlaybackListener,
		ZoomListener, BooleanCallback {

    /**
     * Last fragment reported through onFragmentSelected.
     */
    Fragment activeFragment = null;
	/**
	 * Starts at 1. selectTab compares it with the requested index before moving the pager,
	 * setRequestCode only swaps the PTT image while it is 1, and getShareCount returns it.
	 */
	int currentTab = 1;

	private boolean tabSwitched = true;

	// for camera use
	private Uri cameraImageUri = null;

	// for crop
	private Uri cropOutputUri = null;

	private boolean avatarUpdating = false;

	/**
	 * Bitmask of outstanding operations whose replies must be matched in handleMessage; bits 4,
	 * 128, 256 and 512 (0x200) are tested. Example: 0x204 with a 268435986 reply clears bit 4,
	 * rebinds listeners and leaves 0x200.
	 */
	private int pendingFlags = 0;
	private boolean editingName = false;

	/**
	 * Set in onDestroy; handleMessage then returns at once, so messages already queued cannot
	 * touch released views or recycled bitmaps.
	 */
	private boolean destroyed = false;

	/**
	 * Set by onPause so the next onResume re-adds the headset listener and consumes intent extras;
	 * the first onResume after onCreate skips that block because onCreate already added the
	 * listener.
	 */
	private boolean needsResume = false;

	private boolean headZoomed = false;

	/**
	 * Lets onZoomChanged swap the logo for the head picture only on the first arrival at zoom 0;
	 * reaching zoom 1 clears it again.
	 */
	private boolean logoShown = false;

	private boolean avatarCleared = false;

	/**
	 * True between ACTION_DOWN and ACTION_UP on the PTT button, as tracked by onPttTouch.
	 */
	boolean pttPressed = false;

    /**
     * Set through setSelectable(true); while it is true onPttTouch neither requests nor releases
     * the floor.
     */
    boolean pttDisabled = false;

	/**
	 * Read from the INTENT_PARAM_RUN_BACKGROUND extra, returned by isSelectable and cleared by
	 * startShare.
	 */
	private boolean runInBackground = false;

	private boolean startedInBackground = false;

	/**
	 * True once a version reply reports the latest build; onResume then keeps the update icon
	 * hidden.
	 */
	private boolean updateChecked = false;

	/**
	 * Stays true until the first successful version reply; while it is true, onResume asks the
	 * data manager for a version check instead of showing the icon.
	 */
	private boolean checkVersionPending = true;

	public int fragmentState = 0;

	/**
	 * Passed to every data manager request so that replies come back to handleMessage; onDestroy
	 * sets it to null after unregistering it.
	 */
	public Handler handler = new Handler(this);

	// for double back to log off
	private long backPressTime = 0;

	/**
	 * Both codes are registered with the short-data engine in registerBmsListeners and
	 * unregistered in onDestroy; each also appears as a case in handleMessage.
	 */
	int[] bmsIds = {34668563, 19463};

	/**
	 * Returns false only when a short-data case receives an obj of the wrong type; every other
	 * path, including unknown codes, returns true.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (destroyed) {
			return true;
		}
		switch (msg.what) {
		// Version reply: arg1 0 is treated as success. The info is stored in UpgradeManager and
		// checkVersionPending is cleared so onResume stops requesting checks; for an outdated
		// build the icon is shown and the upgrade dialog opens with true passed when the build is
		// not compatible.
		case 268435476:
			if (msg.arg1 == 0) {
				HttpCheckVer.VerInfo verInfo = (HttpCheckVer.VerInfo) msg.obj;
				UpgradeManager m = UpgradeManager.getInstance();
				m.setVerInfo(verInfo);
				checkVersionPending = false;
				if (m.isLatest()) {
					updateChecked = true;
					updateAvailableIcon.setVisibility(View.GONE);
				} else {
					updateChecked = false;
					updateAvailableIcon.setVisibility(View.VISIBLE);

					// The compatibility result is saved in MyApplication.flagW2, which onResume
					// reads to decide whether to sync the update icon.
					MyApplication.flagW2 = m.isCompatible();

					m.showUpgradeDialog(this, !m.isCompatible());
				}
			}
			break;
		// arg1 0 refreshes the event list adapter if it has been created.
		case 268435712:
			if (msg.arg1 == 0) {
				if (eventAdapter != null) {
					eventAdapter.notifyDataSetChanged();
				}
			}
			break;

		// Join notice: the group is re-fetched by its sequence number with the same (byte) 2
		// argument as the other refreshes in this switch.
		case 17925:
			DSdJoinTg sd = msg.obj instanceof DSdJoinTg ? (DSdJoinTg) msg.obj
					: null;
			if (sd == null) {
				Logger.log(100, "itrunkMainActivity",
						"get MSG_D_SD_JOIN_TG without correct sd instance");
				return false;
			}
			MyApplication.getDataManager().requestTg(sd.sequence, handler,
					(byte) 2);
			break;
		// Invite: an unknown, non-zero inviter is fetched with a null handler, so that reply never
		// reaches this method; the group join reply returns under 268435990.
		case 17924:
			DSdInviteTg invite = msg.obj instanceof DSdInviteTg ? (DSdInviteTg) msg.obj : null;
			if (invite == null) {
				Logger.log(100, "itrunkMainActivity",
						"get SD_INVITE_TG without correct sd instance");
				return false;
			}
			if (MyApplication.getDataManager().getUser(invite.inviterId) == null &&
                    invite.inviterId != 0) {
				MyApplication.getDataManager().requestUser(invite.inviterId, null, (byte)3);
			}
			MyApplication.getDataManager().joinTg(invite.tgId, handler);
			break;
		// Kickout: scans userIds in order and stops at this user's own id. Example with own id 9:
		// userIds {9, 5} shows the toast, removes the group and breaks with othersKickedOut still
		// false; userIds {5} only sets othersKickedOut, which re-fetches the group.
		case 17926:
			DSdKickoutTg kickout = msg.obj instanceof DSdKickoutTg ? (DSdKickoutTg) msg.obj
					: null;
			if (kickout == null) {
				Logger.log(100, "itrunkMainActivity",
						"get SD_KICKOUT_TG without correct sd instance");
				return false;
			}
			boolean othersKickedOut = false;// whether other members were kicked out
			// The notice's sequence field is used as the group id for lookup, removal and
			// re-fetch.
			int detachedTg = kickout.sequence;
			if (kickout.userIds != null) {
				for (int n : kickout.userIds) {
					if (n == SettingsStore.getUserId()) {
						ChannelState state = MyApplication.getDataManager().getTg(
								detachedTg);
						if (state != null) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.ui_notice_tg_you_are_kicked_out) + state.getName(),
									Toast.LENGTH_LONG).show();
						}
						MyApplication.getDataManager().removeTg(detachedTg, handler);
						break;
					} else {
						othersKickedOut = true;
					}
				}
			}
			if (othersKickedOut) {
				// some others are kicked out, should silently update this tg
				// info for further use
				MyApplication.getDataManager()
						.requestTg(detachedTg,
								handler,
								(byte) 2);
			}
			break;
		// Group change notice: the changed group is re-fetched by tgid.
		case 17927:
			TgChangeMsg tcm = msg.obj instanceof TgChangeMsg ? (TgChangeMsg) msg.obj
					: null;
			if (tcm == null) {
				Logger.log(100, "itrunkMainActivity",
						"get MSG_D_SD_TG_CHANGE without correct sd instance");
				return false;
			}
			MyApplication.getDataManager().requestTg(tcm.tgid, handler,
					(byte) 2);
			break;
		// Profile change: profileId 0 is skipped; any other id is re-fetched.
		case 17928:
			ProfileChangeMsg pcm = msg.obj instanceof ProfileChangeMsg ? (ProfileChangeMsg) msg.obj
					: null;
			if (pcm == null) {
				Logger.log(100,
						"itrunkMainActivity",
						"get MSG_D_SD_PROFILE_CHANGE without correct sd instance");
				return false;
			}
			if (pcm.profileId != 0) {
				MyApplication.getDataManager().requestUser(pcm.profileId, handler,
						(byte) 2);
			}
			break;
		// Acknowledgement from the short-data engine; only a non-null, successful ack starts a
		// version check, whose reply comes back under 268435476.
		case 19463:
			GeneralAckMsg ack = (GeneralAckMsg) msg.obj;
			if (ack != null && ack.isSucceeded()) {
				MyApplication.getDataManager().checkVersion(handler);
			}
			break;
		// obj must be an Integer group id; a join is sent only when the data manager does not
		// already hold that group.
		case 50528257:
			if (msg.obj instanceof Integer) {
				int tgId = (Integer) msg.obj;
				if (MyApplication.getDataManager().getTg(tgId) == null) {
					MyApplication.getDataManager().joinTg(tgId, handler);
				}
			}
			break;
		// Join result: on success the group is marked joined, flagged skipped and saved. If
		// getConsoleUser returns a user for the group's active index, the PTT screen for that
		// group opens with no transition. On failure a toast shows the reason appended from obj;
		// any exception building it is logged.
		case 268435990:
			if (msg.arg1 == 0) {
				ChannelState info = (ChannelState) msg.obj;
				MyApplication.getDataManager().setTgJoined(info.id, true);
				info.setSkipped(true);
				MyApplication.getDataManager().saveTg(info, handler);
				// pull me to tg view if Console is in this tg
                int cmId = info.getActiveIndex();
				ConfigData console = MyApplication.getDataManager().getConsoleUser(cmId);
				if (console != null) {
					Intent i = new Intent(this,
							itrunkPttActivity.class);
					i.putExtra("INTENT_PARAM_TG_ID", info.id);
					this.startActivity(i);
					this.overridePendingTransition(0, 0);

					Logger.debug("JoinTG", "console " + console.summary +
                            " pull me to tg activity: " + info.id);
				} else {

					Logger.debug("JoinTG", "joined a new tg " + info.id);

				}
			} else {
				try {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.ui_notice_tg_join_tg_failed)
									+ msg.obj,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Logger.logException(80, "itrunkMainActivity", e);
				}
			}

			break;

		case 268435984:
			if (msg.arg1 == 0) {
			}
			break;

		// Reply under this code: bit 4 also rebinds all click listeners, bit 128 is only cleared,
		// and the progress bar is hidden whenever it exists.
		case 268435986:
			if (hasPendingFlag(4)) {
				this.clearPendingFlag(4);
				bindListeners();
			}
			if (hasPendingFlag(128)) {
				this.clearPendingFlag(128);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			break;

		// Profile update reply shared by nickname (bit 256) and avatar (bit 512) changes. Bit 256
		// is tested first, so when both are set one reply settles only the nickname. A failed
		// nickname change restores the stored user's summary, or an empty name when the user is
		// missing.
		case 268435717:
			if (hasPendingFlag(256)) {
				this.clearPendingFlag(256);
				ConfigData newUser = (ConfigData) msg.obj;
				if (msg.arg1 == 0 && newUser != null) {
					nameText.setText(newUser.summary);
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_nick_change_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_nick_change_failed),
							Toast.LENGTH_SHORT).show();
					ConfigData nowUser = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
					if (nowUser != null) {
						nameText.setText(nowUser.summary);
					} else {
						nameText.setText("");
					}
				}
			} else if (hasPendingFlag(512)) {
				this.clearPendingFlag(512);
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_head_change_success),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.text_head_change_failed) + ":"
										+ ((String) msg.obj), Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						Logger.logException(60, "itrunkMainActivity", e);
					}
				}
			}

			break;

		// Logout reply is only logged; arg1 carries the failure reason.
		case 268435480:
			if (msg.arg1 == 0) {
				Log.d("itrunkMainActivity", "logout success");
			} else {
				Logger.log(100, "itrunkMainActivity",
						"logout fail with reason: " + msg.arg1);
			}
			break;

		// Forced re-login: the handler is removed from the data manager before the login screen
		// opens with CLEAR_TOP and the relogin action. This activity is then finished, the
		// attaching group is reset and the engine session is reset.
		case 536936714:
			MyApplication.getDataManager().removeHandler(handler);
			Intent intent = new Intent(this, itrunkLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction("INTENT_PARAM_RELOGIN");
			startActivity(intent);
			overridePendingTransition(0, 0);
			this.finish();
			SettingsStore.resetAttachingTg();

			BMSShortDataEngine bmsShortDataEngine = BMSShortDataEngine
					.getInstance();
			if (bmsShortDataEngine != null) {
				if (MyApplication.debugIssue) {
					Logger.debug("DEBUG-ISSUE", "PttFsmCom.PTT_RSP_DETACH logOff()");
				}
				bmsShortDataEngine.resetSession();
			}
			break;

		// Event message: type 1 loads a bucket for the event's level with 20 as the second
		// argument; the list is refreshed for every event, including a null one.
		case 34668563:
			Event evt = (Event) msg.obj;
			if (evt != null) {
				switch (evt.getType()) {
				case 1:
					MyApplication.getDataManager()
							.loadBucket(evt.getLevel(), 20);
					break;
				}
			}
			refreshEventList();
			break;
		// Repeats listener registration, the path used after registerBmsListeners had to start the
		// engine.
		case 34668799:
			registerBmsListeners();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up right after setContentView; bindListeners later relies on
        // contentViewPager being non-null to know the views exist.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_itrunk_mini);
        rootView = getWindow().getDecorView();

        // Mini devices keep the screen on and turned on, enable impolite mode and start
        // MiniCloseRunnable on its own thread.
        if(DeviceUtils.isMiniDevice()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            SettingsStore.setImpoliteMode(true);

            Thread t = new Thread(new MiniCloseRunnable(this));
            t.start();
        }
        runInBackground = getIntent().getBooleanExtra(
                "INTENT_PARAM_RUN_BACKGROUND", false);

        unreadEvent = (ImageView) this.findViewById(R.id.unread_event);
        fragmentNameText = (TextView)this.findViewById(R.id.fragment_name);
        tabTgPttUnselTxt = (TextView)this.findViewById(R.id.tab_tg_ptt_unsel_txt);
        tabTgPttUnselImg = (ImageView)this.findViewById(R.id.tab_tg_ptt_unsel_img);
        contentLayout = (RelativeLayout)this.findViewById(R.id.content);
        indicatorContainer = (RelativeLayout)this.findViewById(R.id.indicator_container);
        headContainer = (LinearLayout)this.findViewById(R.id.head_container);
        debugInfoText = (TextView)this.findViewById(R.id.debug_info);
        versionCodeText = (TextView)this.findViewById(R.id.version_code);
        menuContent = (LinearLayout)this.findViewById(R.id.menu_content);
        btnQuit = (ImageView)this.findViewById(R.id.btn_quit);
        nameText = (TextView)this.findViewById(R.id.name);
        picHead = (ImageView)this.findViewById(R.id.pic_head);
        logoLayout = (RelativeLayout)this.findViewById(R.id.logo);
        indicator = (ImageView)this.findViewById(R.id.indicator);
        btnPlus = (ImageView)this.findViewById(R.id.btn_plus);
        menuInbox = (LinearLayout)this.findViewById(R.id.menu_inbox);
        menuOutbox = (LinearLayout)this.findViewById(R.id.menu_outbox);
        menuBack = (LinearLayout)this.findViewById(R.id.menu_back);

        tabBar = (LinearLayout)this.findViewById(R.id.tab_bar);
        tabContact = (LinearLayout)this.findViewById(R.id.tab_contact);
        tabFunc = (LinearLayout)this.findViewById(R.id.tab_func);
        tabTgPtt = (RelativeLayout)this.findViewById(R.id.tab_tg_ptt);
        tabTgPttUnsel = (LinearLayout)this.findViewById(R.id.tab_tg_ptt_unsel);
        tabTgPtt = (RelativeLayout)this.findViewById(R.id.tab_tg_ptt);
        tabContactImg = (ImageView)this.findViewById(R.id.tab_contact_img);
        tabFuncImg = (ImageView)this.findViewById(R.id.tab_func_img);
        tabTgPttSel = (ImageView)this.findViewById(R.id.tab_tg_ptt_sel);
        btnMenuOverflow = (ImageView)this.findViewById(R.id.btn_menu_overflow);
        tabContactTxt = (TextView)this.findViewById(R.id.tab_contact_txt);
        tabFuncTxt = (TextView)this.findViewById(R.id.tab_func_txt);
        contentViewPager = (MyViewPaper)this.findViewById(R.id.content_main_itrunk_viewpager);

        bluetoothIcon = (ImageView)this.findViewById(R.id.bluetooth);
        noEventIndicator = (TextView)this.findViewById(R.id.no_event_indicator);
        eventList = (ListView)this.findViewById(R.id.event_list);
        eventSearchContainer = (LinearLayout)this.findViewById(R.id.event_search_container);
        eventSearch = (EditText)this.findViewById(R.id.event_search);
        eventClear = (ImageView)this.findViewById(R.id.event_clear);
        updateAvailableIcon = (ImageView)this.findViewById(R.id.imageView_update_available);

        // Inbox and outbox menus start disabled; only the outbox is also dimmed to half alpha.
        this.menuInbox.setEnabled(false);
        this.menuInbox.setClickable(false);
        this.menuOutbox.setEnabled(false);
        this.menuOutbox.setClickable(false);
        this.menuOutbox.setAlpha(0.5F);

        // Tab and PTT bitmaps are decoded once here, swapped into image views by selectTab and
        // setRequestCode, and recycled in onDestroy.
        pttBitmap = DeviceUtils.decodeRawBitmap(this,
                R.drawable.itrunk_ptt);
        pttGrantBitmap = DeviceUtils.decodeRawBitmap(this,
                R.drawable.itrunk_ptt_grant);
        pttRejectBitmap = DeviceUtils.decodeRawBitmap(this,
                R.drawable.itrunk_ptt_reject);
        contactBitmap = DeviceUtils.decodeRawBitmap(this,
                R.drawable.itrunk_contact);
        contactSelBitmap = DeviceUtils.decodeRawBitmap(this,
                R.drawable.itrunk_contact_sel);
        funcBoxBitmap = DeviceUtils.decodeRawBitmap(this,
                R.drawable.itrunk_func_box);
        funcBoxSelBitmap = DeviceUtils.decodeRawBitmap(this,
                R.drawable.itrunk_func_box_sel);

        // The adapter must exist before registerBmsListeners, since short-data replies may call
        // notifyDataSetChanged on it.
        eventAdapter = new EventListAdapter(this, this.getLayoutInflater(), handler);
        eventList.setAdapter(eventAdapter);

        registerBmsListeners();

        // Name and quit button start fully transparent; onZoomChanged fades them in as the zoom
        // value falls toward 0.
        nameText.setAlpha(0f);
        btnQuit.setAlpha(0f);
        menuContent.setVisibility(View.GONE);

        // update version code
        versionCodeText.setText(getString(R.string.app_name)
                + " "
                + MyApplication.getInstance().getVersionName(
                true));

        // The debug label with the version code is shown only when debugInDebug is set.
        if (!MyApplication.debugInDebug) {
            debugInfoText.setVisibility(View.GONE);
        } else {
            debugInfoText.setVisibility(View.VISIBLE);
            debugInfoText.setText("VER_" + MyApplication.getInstance().getVersionCode());

        }
        nameText.setText(getString(R.string.text_new_msg));
        this.mainLogoBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.itrunk_main_logo);

        refreshEventList();
        this.fragmentList = new ArrayList<>();
        // Fragments may already have been supplied through setTargetFragment or
        // onFragmentAttached; the null checks keep those instances.
        if(tgListFragment == null){
            tgListFragment = new itrunkTgListFragmentMini();
        }
        this.fragmentList.add(tgListFragment);
        if(this.funcBoxFragment == null){
            funcBoxFragment = new itrunkFuncBoxFragmentMini();
        }
        // Mini devices get only the talk-group page, so their pager holds a single fragment.
        if (!DeviceUtils.isMiniDevice()) {
            this.fragmentList.add(this.funcBoxFragment);
        }

        // An offscreen limit of 2 keeps both pages alive while the user switches between them.
        this.contentViewPager.setOffscreenPageLimit(2);
        this.contentViewPager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), this.fragmentList));

        this.contentViewPager.setOnPageChangeListener(new PageChangeListener(
                this));
        this.contentViewPager.setCurrentItem(0);
        // selectTab runs after the pager has its adapter because non-mini layouts may move the
        // pager to the selected page.
        this.selectTab(0);

        bindListeners();

        BroadCastR_HeadSet.getInstance().addListener(this);

        // Mini layout: hides the tab bar and plus button, drops the pager's bottom margin,
        // disables paging by swipe and shrinks the action bar and logo. These LayoutParams sizes
        // are raw pixels.
        if (DeviceUtils.isMiniDevice()) {
            this.tabBar.setVisibility(View.GONE);
            this.btnPlus.setVisibility(View.GONE);

            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) this.contentViewPager
                    .getLayoutParams();
            l.bottomMargin = 0;
            this.contentViewPager.setLayoutParams(l);
            if (DeviceUtils.isMiniDevice()) {
                this.contentViewPager.setScanScroll(false);
                this.contentViewPager.clearFocus();
            } else {
                this.contentViewPager.setScanScroll(true);
            }

            RelativeLayout actionBar = (RelativeLayout) this
                    .findViewById(R.id.action_bar);
            RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) actionBar
                    .getLayoutParams();
            l1.height = 50;
            actionBar.setLayoutParams(l1);

            this.fragmentNameText.setTextSize(23f);

            ImageView logoImage = (ImageView) this.findViewById(R.id.logo_img);
            RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) logoImage
                    .getLayoutParams();
            l2.width = 45;
            l2.height = 45;
            logoImage.setLayoutParams(l2);
        }
    }

	@Override
	public void onNewIntent(Intent intent) {
		// Replacing the stored intent lets onResume read INTENT_PARAM_FRAGMENT from the newest
		// intent.
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public final void onZoomChanged(float f) {
		if (f <= 1) {
			this.btnPlus.setAlpha(f);
			this.fragmentNameText.setAlpha(f);
			this.btnQuit.setAlpha(1 - f);
			this.nameText.setAlpha(1 - f);
			this.contentLayout.setAlpha(f);
			// Right margin of the indicator interpolates between near the container edge and near
			// the icon. Example: container 300 px, indicator 50 px: f = 1 gives 10, f = 0.5 gives
			// 115 + 10 = 125, f = 0 gives 230 + 10 = 240.
			int rPad = (int) ((indicatorContainer.getWidth() - indicator.getWidth() * 1.4f) * (1 - f) + indicator
					.getWidth() * 0.2f);
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) this.indicator
					.getLayoutParams();
			l.setMargins(0, 0, rPad, 0);
			this.indicator.setLayoutParams(l);
			// At full zoom the logo returns, the plus button becomes the active control and
			// logoShown is reset so the next zoom to 0 swaps again.
			if (f == 1) {
				this.logoLayout.setVisibility(View.VISIBLE);
				this.picHead.setVisibility(View.INVISIBLE);
				this.btnQuit.setVisibility(View.GONE);
				this.btnQuit.setClickable(false);
				this.btnPlus.setVisibility(View.VISIBLE);
				this.btnPlus.setClickable(true);
				this.logoShown = false;
				this.contentLayout.setVisibility(View.VISIBLE);
			} else if (f == 0) {
				if (!logoShown) {
					try {
						this.logoLayout.setVisibility(View.INVISIBLE);
						this.picHead.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Logger.logException(60, "itrunkMainActivity", e);
					}
				}
				this.logoShown = true;
				this.btnQuit.setVisibility(View.VISIBLE);
				this.btnQuit.setClickable(true);
				this.btnPlus.setVisibility(View.GONE);
				this.btnPlus.setClickable(false);
				this.contentLayout.setVisibility(View.INVISIBLE);

			} else {
				if (this.picHead.getVisibility() == View.VISIBLE) {
					this.picHead.setVisibility(View.INVISIBLE);
					this.logoLayout.setVisibility(View.VISIBLE);
				}
				this.btnQuit.setVisibility(View.INVISIBLE);
				this.btnQuit.setClickable(false);
				this.btnPlus.setVisibility(View.VISIBLE);
				this.btnPlus.setClickable(true);
			}
		}
	}

    @Override
    public final void onResult(boolean success) {
        if(success){
            if(tgListFragment != null){
                if(DeviceUtils.isHct6753Device()){
                    tgListFragment.requestPtt();
                }else{
                    if(tgListFragment.pttPressed){
                        tgListFragment.releasePtt();
                    }else{
                        tgListFragment.requestPtt();
                    }
                }
            }
        }else{
            if(tgListFragment != null){
                if(DeviceUtils.isHct6753Device()){
                    tgListFragment.releasePtt();
                }
            }
        }
    }

    @Override
    public final void onPrepared() {

    }

	@Override
	public final void onCompleted() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		// Request 1 crops the image at cameraImageUri when it is set; otherwise it only logs.
		if (requestCode == 1) {
			try {
				if (cameraImageUri != null) {
					this.startImageCrop(cameraImageUri);
				} else {
					Logger.log(60, "MainActivity",
							String.format("no valid imageUri is got from camera"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(60, "MainActivity",
						"onActivityResult error from camera");
			}

		} else if (requestCode == 2) {
			try {
				cameraImageUri = data.getData();
				this.startImageCrop(cameraImageUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 3) {
			if (cropOutputUri != null) {
				try {
					InputStream is = getContentResolver().openInputStream(
							cropOutputUri);

					Bitmap icon = BitmapFactory.decodeStream(is);
					this.picHead.setImageBitmap(icon);

					View[] labels = {this.firstMenuLabel, this.secondMenuLabel, this.thirdMenuLabel,
                                    this.fourthMenuLabel, this.fifthMenuLabel, this.sixthMenuLabel};
					View[] rows = {this.firstMenuRow, this.secondMenuRow, this.thirdMenuRow,
                                    this.fourthMenuRow, this.fifthMenuRow, this.sixthMenuRow};
					this.primaryMenuAction.setAlpha(1f);
					this.primaryMenuAction.setClickable(true);
					this.secondaryMenuAction.setAlpha(1f);
					this.secondaryMenuAction.setClickable(true);

					for (int i = 0; i < 6; i++) {
						labels[i].setClickable(true);
						labels[i].setAlpha(1f);
					}

					this.menuContent.setVisibility(View.GONE);
					avatarCleared = false;

					// try to write file
					try {
						String fileName = PicFileUtils.generateFileName();
						ImageSaver.save(fileName, icon);
						ConfigData user = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
						user.setThumbFile(fileName);
						MyApplication.getDataManager().updateProfile(user, handler);
						// Bit 512 marks the avatar update as pending so the reply under 268435717
						// is reported as a head change rather than a nickname change.
						if (!hasPendingFlag(512)) {
							pendingFlags |= 0x200;
						}
					} catch (Exception e) {
						Logger.logException(60, "itrunkMainActivity", e);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 777) {
			String result = data.getExtras().getString("result");
			if(result.contains("www.tgshare.example")){
				String[] split = result.split("\\?");
				if(split.length == 6){

					String s1 = split[2];
					String s2 = split[3];
					String s3 = split[4];
					String s4 = split[5];
					// Example: part "tgid=12" splits into "tgid" and "12", giving 12; the key
					// names themselves are never checked.
					int tgid = Integer.valueOf(s1.split("=")[1]);
					int mcc = Integer.valueOf(s2.split("=")[1]);
					int mnc = Integer.valueOf(s3.split("=")[1]);
					int orgid = Integer.valueOf(s4.split("=")[1]);

					int myMcc = SettingsStore.getMcc();
					int myMnc = SettingsStore.getMnc();
					int myOrgid = SettingsStore.getOrgId();

					// A join is allowed only when MCC, MNC and organisation all match this user's
					// own settings; a group already held gets an "already in group" toast instead
					// of a second join.
					if(myMcc == mcc && myMnc == mnc && myOrgid == orgid){

						ChannelState tg = MyApplication.getDataManager().getTg(tgid);

						if(tg != null){
							Toast.makeText(this, getString(R.string.ui_notice_tg_already_in_tg) , Toast.LENGTH_SHORT).show();
						}else{
                            MyApplication.getDataManager().joinTg(tgid, this.handler);
                            Toast.makeText(this, getString(R.string.ui_notice_tg_join_tg) , Toast.LENGTH_SHORT).show();
						}

					}else{
						Toast.makeText(this, getString(R.string.ui_notice_tg_not_allowed_to_join) , Toast.LENGTH_SHORT).show();
					}

				}else{
					Toast.makeText(this, getString(R.string.ui_notice_tg_sharer_need_upgrade) , Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, getString(R.string.ui_notice_tg_unknown_qrcode) , Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public final boolean isSelectable() {
		return this.runInBackground;
	}

	@Override
	public final void startShare() {
		// Clears the background flag so isSelectable reports false afterwards, then sends the
		// whole task to the back.
		runInBackground = false;
		this.moveTaskToBack(true);
	}

	/**
	 * With an engine already running, each id in bmsIds is registered to this handler. Otherwise
	 * the engine is started with the handler, and the 34668799 case in handleMessage calls this
	 * method again.
	 */
	private void registerBmsListeners() {
		BMSShortDataEngine bmsShortDataEngine = BMSShortDataEngine
				.getInstance();
		if (bmsShortDataEngine != null) {
			for (int n : bmsIds) {
				bmsShortDataEngine.registerHandler(n, this.handler);
			}
		} else {
			BMSShortDataEngine.startEngine(this.handler);
		}

	}

	/**
	 * A null event list counts as empty. An empty list hides the search box and unread badge and
	 * shows the "no event" label; a non-empty list does the reverse and starts
	 * MiniSyncListRunnable on a new thread with the count and the list.
	 */
	private void refreshEventList() {
		ArrayList events = MyApplication.getDataManager().getEvents();
		int count = events != null ? events.size() : 0;
		if (count == 0) {
			this.eventSearchContainer.setVisibility(View.GONE);
			this.noEventIndicator.setVisibility(View.VISIBLE);
			unreadEvent.setVisibility(View.GONE);
		} else {
			this.eventSearchContainer.setVisibility(View.VISIBLE);
			this.noEventIndicator.setVisibility(View.GONE);
			unreadEvent.setVisibility(View.VISIBLE);
			new Thread(new MiniSyncListRunnable(this, count, events)).start();
		}
	}

	@Override
	public final void setTargetFragment(Fragment f) {
		// The cast throws ClassCastException for any other fragment type.
		tgListFragment = (itrunkTgListFragmentMini) f;
	}

	@Override
	public final void onFragmentSelected(Fragment fragment) {
		// Only records the fragment; nothing else changes.
		activeFragment = fragment;
	}

	@Override
	public final void onFragmentAttached(Fragment fragment) {
		// Same cast rule as setTargetFragment, for the function-box fragment.
		funcBoxFragment = (itrunkFuncBoxFragmentMini) fragment;
	}

	/**
	 * Three layouts are handled: mini devices only change the title, T1 devices run an action per
	 * index without moving the pager, and the rest restyle the tab bar and move the pager.
	 */
	void selectTab(int index) {
		if (DeviceUtils.isMiniDevice()) {
			// Mini: index 0 and 1 set the title; any other index leaves it unchanged.
			switch (index) {
			case 0:
				// groups
				this.fragmentNameText.setText(getString(R.string.text_talk_group));
				break;
			case 1:
				// settings
				this.fragmentNameText.setText(getString(R.string.text_function_box));
				break;
			}
		} else if (!DeviceUtils.isT1Device()) {
			switch (index) {
			// Contacts tab: selected contact image and dark text, and a ContactsRefreshRunnable
			// scheduled 1000 ms later on the handler.
			case 0:
				// contacts
				this.tabTgPttSel.setVisibility(View.GONE);
				this.tabTgPttUnselTxt.setVisibility(View.VISIBLE);
				this.tabTgPttUnselImg.setVisibility(View.VISIBLE);
				this.tabContactImg.setImageBitmap(contactSelBitmap);
				this.tabContactTxt.setTextColor(0xFF1E2F37);

				this.tabFuncImg.setImageBitmap(funcBoxBitmap);
				this.tabFuncTxt.setTextColor(0xFFFFFFFF);

				this.fragmentNameText.setText(getString(R.string.text_contacts));
				this.handler.postDelayed(new ContactsRefreshRunnable(this),
						1000);
				break;
			case 1:
				// ptt
				this.tabTgPttSel.setVisibility(View.VISIBLE);
				this.tabTgPttUnselTxt.setVisibility(View.INVISIBLE);
				this.tabTgPttUnselImg.setVisibility(View.INVISIBLE);
				this.tabContactImg.setImageBitmap(contactBitmap);
				this.tabContactTxt.setTextColor(0xFFFFFFFF);
				this.tabFuncImg.setImageBitmap(funcBoxBitmap);
				this.tabFuncTxt.setTextColor(0xFFFFFFFF);
				this.fragmentNameText.setText(getString(R.string.text_talk_group));
				break;
			case 2:
				// settings
				this.tabTgPttSel.setVisibility(View.GONE);
				this.tabTgPttUnselTxt.setVisibility(View.VISIBLE);
				this.tabTgPttUnselImg.setVisibility(View.VISIBLE);
				this.tabContactImg.setImageBitmap(contactBitmap);
				this.tabContactTxt.setTextColor(0xFFFFFFFF);

                this.tabFuncImg.setImageBitmap(funcBoxSelBitmap);
				this.tabFuncTxt.setTextColor(0xFF1E2F37);

				this.fragmentNameText
						.setText(getString(R.string.text_function_box));
				break;

			// Unknown indices are logged and return before the pager is moved.
			default:
				Logger.log(80, "itrunkMainActivity",
						"not invade fragment ID: " + index);
				return;
			}
			// The pager moves only when index differs from currentTab.
			if (currentTab != index)
				this.contentViewPager.setCurrentItem(index);
		} else {
			switch (index) {
			// T1 tab 0 starts the function box's float window and swaps the contact tab from image
			// to text; tab 2 opens the video file manager. Both do nothing to the fragment when it
			// is null.
			case 0:
				if (funcBoxFragment != null) {
					funcBoxFragment.startFloatWindow();
				}
				this.tabContactTxt.setVisibility(View.VISIBLE);
				this.tabContactImg.setVisibility(View.GONE);
				this.btnMenuOverflow.setVisibility(View.INVISIBLE);
				break;
			case 2:
				if (funcBoxFragment != null) {
					funcBoxFragment.startActivity(new Intent(funcBoxFragment
							.getActivity(), VideoFileManageActivity.class));
				}
				break;

			default:
				break;
			}
		}
	}

	private void bindListeners() {
		// A null pager means onCreate's views were never set up, so the app restarts from the
		// login screen with CLEAR_TOP and this activity finishes.
		if (this.contentViewPager == null) {
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(),
					itrunkLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction("INTENT_PARAM_RELOGIN");
			startActivity(intent);
			this.overridePendingTransition(0, 0);
			this.finish();
			Log.w("itrunkMainActivity",
					"APP's memory has been restored! restart APP");
		} else {

			// Each view gets its own listener object built with this activity; called from
			// onCreate and again when a bit-4 reply arrives.
			this.logoLayout.setOnClickListener(new MiniMainEmptyClickListener(this));

			this.picHead.setOnClickListener(new MiniMainEmptyClickListener2(this));

			this.btnPlus.setOnClickListener(new MiniCreateTgClickListener(this));

			this.btnQuit.setOnClickListener(new MiniMainRefreshClickListener(this));

			this.menuBack.setOnClickListener(new MiniMainActionClickListener(this));

			this.tabContact.setOnClickListener(new MiniTabZeroClickListener(this));

			this.tabTgPttUnsel.setOnClickListener(new MiniTabOneClickListener(this));

			this.tabFunc.setOnClickListener(new MiniTabTwoClickListener(this));

			this.btnMenuOverflow.setOnClickListener(new MiniSettingClickListener(this));

			this.tabTgPttSel.setOnTouchListener(new MiniTabTouchListener(this));

			this.tabFunc.setOnTouchListener(new MiniTouchResetListener(this));

			this.tabContact.setOnTouchListener(new MiniTouchResetListenerAlt(this));

			this.eventList.setOnItemClickListener(new MiniContactItemClickListener(
					this));
			this.eventList.setOnTouchListener(new MiniMapTouchListener(this));

			this.eventClear.setOnClickListener(new MiniCloseClickListener(this));
			this.eventSearch
					.addTextChangedListener(new SearchTextWatcher(this));
			this.eventSearch.setOnEditorActionListener(new EnterKeyListener(
					this));
		}
	}

	@Override
	public final void onFragmentResume() {
		// Builds a logout confirmation dialog from a custom layout. Both buttons receive the
		// dialog so they can close it, and showing it is posted to the handler rather than done
		// inline.
		View view = getLayoutInflater().inflate(R.layout.layout_warnning, null);
		((TextView) view.findViewById(R.id.warning_text))
				.setText(getString(R.string.ui_notice_logout));
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		RelativeLayout warningOK = (RelativeLayout) view
				.findViewById(R.id.warning_ok);
		RelativeLayout warningCancel = (RelativeLayout) view
				.findViewById(R.id.warning_cancel);
		warningOK.setOnClickListener(new LogoutClickListener(this, dialog));
		warningCancel
				.setOnClickListener(new DismissClickListener(this, dialog));
		handler.post(new ShowDialogRunnable(this, dialog, view));
	}

	private void startImageCrop(Uri uri) {
		// Asks for a square 360 x 360 JPEG crop written to head_crop.jpg in the external cache
		// instead of returned inline; the result arrives under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("scale", true);
		cropOutputUri = Uri.fromFile(new File(getExternalCacheDir(), "head_crop.jpg"));
		intent.putExtra("output", cropOutputUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.needsResume = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen as current, resets hard-key state, shows the page hint and clears
		// any half-finished double back press.
		MyApplication.setCurrentActivityName("itrunkMainActivityMini");
		HardKeyHelper.resetFlags();
		HardKeyHelper.showActivityHint(this, pageName);
		this.backPressTime = 0;

		BroadCastR_HeadSet.getInstance().ensureRegistered();
		if (needsResume) {
			BroadCastR_HeadSet.getInstance().addListener(this);
			needsResume = false;

			// INTENT_PARAM_FRAGMENT of -1 means no tab was requested; setIntent(null) below makes
			// the extra apply once, and the null check covers later resumes.
			if (this.getIntent() != null && this.getIntent().getIntExtra(
					"INTENT_PARAM_FRAGMENT", -1) != -1) {
				this.selectTab(this.getIntent().getIntExtra(
						"INTENT_PARAM_FRAGMENT", -1));
			}
			if (DeviceUtils.getModel().equals("hct6753_65u_b_l1")) {
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
			this.setIntent(null);

			// T1 devices show the contact image and overflow button, plus a recording or camera
			// notice depending on the video push manager's state.
			if (DeviceUtils.isT1Device()) {

				tabContactTxt.setVisibility(View.GONE);
				tabContactImg.setVisibility(View.VISIBLE);
				btnMenuOverflow.setVisibility(View.VISIBLE);

				if (MyApplication.getInstance().videoPushManager != null && MyApplication.getInstance().videoPushManager.isRecording()) {
					tabContactTxt.setVisibility(View.VISIBLE);
					tabContactTxt.setText(getString(R.string.t1_notice_recording));
				} else {
					tabContactTxt.setVisibility(View.GONE);
					tabContactTxt.setText(getString(R.string.t1_notice_opening_camera));
				}
			}
		}

		this.refreshEventList();

        // sync version indicator
        if (MyApplication.flagV || !MyApplication.flagW2) {
            if (updateChecked) {
                updateAvailableIcon.setVisibility(View.GONE);
            } else {
                if (checkVersionPending) {
                    MyApplication.getDataManager().checkVersion(handler);
                } else {
                    updateAvailableIcon.setVisibility(View.VISIBLE);
                }
			}
			MyApplication.flagV = false;
        } else {
			updateAvailableIcon.setVisibility(View.GONE);
		}

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration must happen before handler is set to null because each call passes the
        // handler.
        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
        if (engine != null) {
            for (int id : bmsIds) {
                engine.unregisterHandler(id, handler);
            }
        }

        BroadCastR_HeadSet.getInstance().removeListener(this);
        // Each bitmap is recycled only if not already recycled, then set to null so later code
        // sees it as released.
        if (this.mainLogoBitmap != null && !this.mainLogoBitmap.isRecycled()) {
            this.mainLogoBitmap.recycle();
            this.mainLogoBitmap = null;
        }

        if (this.pttBitmap != null && !this.pttBitmap.isRecycled()) {
            this.pttBitmap.recycle();
            this.pttBitmap = null;
        }
        if (this.pttGrantBitmap != null && !this.pttGrantBitmap.isRecycled()) {
            this.pttGrantBitmap.recycle();
            this.pttGrantBitmap = null;
        }
        if (this.pttRejectBitmap != null && !this.pttRejectBitmap.isRecycled()) {
            this.pttRejectBitmap.recycle();
            this.pttRejectBitmap = null;
        }
        if (this.contactSelBitmap != null && !this.contactSelBitmap.isRecycled()) {
            this.contactSelBitmap.recycle();
            this.contactSelBitmap = null;
        }
        if (this.funcBoxBitmap != null && !this.funcBoxBitmap.isRecycled()) {
            this.funcBoxBitmap.recycle();
            this.funcBoxBitmap = null;
        }

        if (this.contactBitmap != null && !this.contactBitmap.isRecycled()) {
            this.contactBitmap.recycle();
            this.contactBitmap = null;
        }
        if (this.funcBoxSelBitmap != null && !this.funcBoxSelBitmap.isRecycled()) {
            this.funcBoxSelBitmap.recycle();
            this.funcBoxSelBitmap = null;
        }

        // With destroyed set, handleMessage ignores anything still queued.
        destroyed = true;
        this.handler = null;

		MyApplication.flagV = true;

        // Starts the short-data engine service with the killed-start action once this activity is
        // destroyed.
        Intent intent = new Intent(this, BMSShortDataEngine.class);
        intent.setAction(BroadCastR_SystemEvent.killedStartAction);
        this.startService(intent);
    }

	private boolean hasPendingFlag(int flag) {
		// Example: pendingFlags 0x300 with flag 0x100 gives 0x100, so true.
		return (pendingFlags & flag) != 0;
	}

	private void clearPendingFlag(int flag) {
		// Example: 0x300 with flag 0x100 becomes 0x200; other bits are kept.
		pendingFlags &= ~flag;
	}

    @Override
    public final void setRequestCode(int requestCode) {
        // Works only while currentTab is 1; codes 0, 1 and 2 pick the plain, grant or reject PTT
        // bitmap, and other codes change nothing.
        if (currentTab == 1) {
            switch (requestCode) {
                case 0:
                    this.tabTgPttSel.setImageBitmap(pttBitmap);
                    // T1 devices also recolour the tab bar: dark with contact and overflow visible
                    // for 0, green or red with both hidden for 1 and 2.
                    if (DeviceUtils.isT1Device()) {
                        this.tabBar
                                .setBackgroundResource(R.color.bg_dark);
                        this.tabContact.setVisibility(View.VISIBLE);
                        this.btnMenuOverflow.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    this.tabTgPttSel.setImageBitmap(pttGrantBitmap);
                    if (DeviceUtils.isT1Device()) {
                        this.tabBar
                                .setBackgroundResource(R.color.bg_green);
                        this.tabContact.setVisibility(View.INVISIBLE);
                        this.btnMenuOverflow.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    this.tabTgPttSel.setImageBitmap(pttRejectBitmap);
                    if (DeviceUtils.isT1Device()) {
                        this.tabBar
                                .setBackgroundResource(R.color.bg_red);
                        this.tabContact.setVisibility(View.INVISIBLE);
                        this.btnMenuOverflow.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public final void setSelectable(boolean enable) {
        // true disables the PTT button, half alpha; false re-enables it, full alpha.
        if (enable) {
            pttDisabled = true;
            tabTgPttSel.setAlpha(0.5f);
        } else {
            pttDisabled = false;
            tabTgPttSel.setAlpha(1f);
        }
    }

    @Override
    public final void cancelShare() {
        ScaleAnimation a = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setInterpolator(new OvershootInterpolator());// 回弹
        a.setDuration(500);
        a.setStartOffset(0);
        a.setFillAfter(false);
        a.setAnimationListener(new ResizeAnimationListener(this));

        // Sets the PTT button to 270 dp on T1 devices and 99 dp elsewhere, the smaller of the two
        // sizes refreshShareList uses.
        ViewGroup.LayoutParams l = tabTgPttSel.getLayoutParams();
        if(DeviceUtils.isT1Device()){
            l.height = DeviceUtils.dpToPx(this, 270);
            l.width = DeviceUtils.dpToPx(this, 270);
        }else{
            l.height = DeviceUtils.dpToPx(this, 99);
            l.width = DeviceUtils.dpToPx(this, 99);
        }

        tabTgPttSel.setLayoutParams(l);
    }

    @Override
    public final void refreshShareList() {
        // Enlarges the PTT button to 300 dp on T1 devices and 110 dp elsewhere.
        ViewGroup.LayoutParams l = tabTgPttSel.getLayoutParams();
        if(DeviceUtils.isT1Device()){
            l.height = DeviceUtils.dpToPx(this, 300);
            l.width = DeviceUtils.dpToPx(this, 300);
        }else{
            l.height = DeviceUtils.dpToPx(this, 110);
            l.width = DeviceUtils.dpToPx(this, 110);
        }

        tabTgPttSel.setLayoutParams(l);
    }

    @Override
    public final void setShareAll(boolean show) {
        // Shows or hides the bluetooth icon.
        if (show) {
            this.bluetoothIcon.setVisibility(View.VISIBLE);
        } else {
            this.bluetoothIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Mini devices need two back presses within 700 ms to speak the log-off prompt and open
        // the logout dialog. Example: press at 1000 ms then 1500 ms opens it; press at 1000 then
        // 2000 ms only resets, so the next press starts a new pair.
        if (DeviceUtils.isMiniDevice()) {
            if (backPressTime == 0) {
                backPressTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - backPressTime < 700) {
                Notifier.speak(getString(R.string.text_log_off));
                this.onFragmentResume();
                backPressTime = 0;
            } else {
                backPressTime = 0;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final int getShareCount() {
        // Returns the current tab index, not a count.
        return currentTab;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On mini devices HardKeyHelper may consume a key; otherwise default handling applies.
        if (DeviceUtils.isMiniDevice() && HardKeyHelper.handleKeyCode(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (DeviceUtils.isMiniDevice() && HardKeyHelper.releaseKeyCode(keyCode)) {
            return true;
        }
        // The camera key opens QR capture under request 777; key code 266 is consumed with no
        // action.
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == 266) {
            if (keyCode == KeyEvent.KEYCODE_CAMERA) startActivityForResult(new Intent(this, com.bellenix.rtv.gui.activity.QRCaptureActivity.class), 777);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onFragmentRefresh() {
        // Reapplies immersive mode with hidden navigation for that one device model, as onResume
        // also does.
        if (DeviceUtils.getModel().equals("hct6753_65u_b_l1")) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public final void setEnabled(boolean enable) {

    }

    // handles touches on the ptt button: press requests, release frees the floor
    static boolean onPttTouch(itrunkMainActivityMini activity, MotionEvent event) {
        // Non-null events always return true; only a null event, treated as a forced release,
        // returns releasePtt's result.
        boolean handled = true;
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.pttPressed = true;
                    if (activity.pttDisabled) {
                        Logger.debug("itrunkMainActivity", "ptt btn is currently disabled");
                        break;
                    }
                    if (activity.tgListFragment != null) {
                        activity.tgListFragment.requestPtt();
                        break;
                    }
                    // Without a list fragment the activity is finished and started again, since no
                    // floor request can be sent.
                    activity.finish();
                    activity.startActivity(new Intent(MyApplication.getInstance().getApplicationContext(),
                            itrunkMainActivityMini.class));
                    Logger.log(80, "itrunkMainActivity",
                            "restart MainActivity coz of destroyed by system");
                    break;
                case MotionEvent.ACTION_UP:
                    activity.pttPressed = false;
                    if (!activity.pttDisabled && activity.tgListFragment != null) {
                        activity.tgListFragment.releasePtt();
                    }
                    break;
                default:
                    break;
            }
        } else {
            activity.pttPressed = false;
            if (activity.tgListFragment != null) {
                handled = activity.tgListFragment.releasePtt();
            }
        }
        return handled;
    }

// layout
	private LinearLayout tabContact;
	private LinearLayout tabFunc;
	private LinearLayout tabTgPttUnsel;
	private RelativeLayout tabTgPtt;
	/**
	 * Set in onCreate or through setTargetFragment and used by all PTT paths; public because other
	 * code reads it.
	 */
	public itrunkTgListFragmentMini tgListFragment;
    private itrunkFuncBoxFragmentMini funcBoxFragment;

    private ImageView tabContactImg;
	private ImageView tabFuncImg;
    ImageView unreadEvent;
    private ImageView btnMenuOverflow;
    TextView noEventIndicator;
    private TextView tabContactTxt;
	private TextView tabFuncTxt;
	private TextView tabTgPttUnselTxt;
    private TextView fragmentNameText;
    private TextView debugInfoText;
    private TextView versionCodeText;

    private EditText eventSearch;
    private ImageView eventClear;
    ListView eventList;
    LinearLayout eventSearchContainer;
    ImageView tabTgPttSel;
    private ImageView btnQuit;
    private ImageView bluetoothIcon;
    private ImageView tabTgPttUnselImg;
    private ImageView updateAvailableIcon;
    private ImageView picHead;
    private ImageView indicator;
    private ImageView btnPlus;
    private RelativeLayout logoLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout indicatorContainer;
    private TextView nameText;
    private LinearLayout headContainer;
    private ProgressBar progressBar;
    private View rootView;

	// drawable
	private Bitmap contactBitmap;
    private Bitmap contactSelBitmap;
    private Bitmap pttBitmap;
    private Bitmap pttGrantBitmap;
    private Bitmap pttRejectBitmap;
    private Bitmap funcBoxBitmap;
    private Bitmap mainLogoBitmap;
    private Bitmap funcBoxSelBitmap;
    private LinearLayout menuContent;
    private LinearLayout menuInbox;
    private LinearLayout menuOutbox;
    private LinearLayout menuBack;
    private LinearLayout tabBar;
    private LinearLayout firstMenuRow;
    private LinearLayout secondMenuRow;
    private LinearLayout thirdMenuRow;
    private LinearLayout fourthMenuRow;
    private LinearLayout fifthMenuRow;
    private LinearLayout sixthMenuRow;
    private MyViewPaper contentViewPager;
    private TextView primaryMenuAction;
    private TextView secondaryMenuAction;

    private TextView firstMenuLabel;
    private TextView secondMenuLabel;
    private TextView thirdMenuLabel;
    private TextView fourthMenuLabel;
    private TextView fifthMenuLabel;
    private TextView sixthMenuLabel;

	/**
	 * Raw list passed to the pager adapter; its order is the page order.
	 */
	private ArrayList fragmentList;

	EventListAdapter eventAdapter;

}
