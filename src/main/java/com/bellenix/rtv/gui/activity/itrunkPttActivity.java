/*
 * Runs the push-to-talk screen for one talk group, which may be a plain group, a direct call group
 * (dcg) with one peer, or a console group. Setup runs in a fixed order: readIntentExtras picks the
 * group and its PttChannel, refreshLayout builds the pager and starts attaching, and initListeners
 * wires the views. Almost every later event arrives as a message on handler and is dispatched in
 * handleMessage, which moves the UI talk state held in pttState (the PTT_UI_STATE_ values) and
 * keeps the ptt list fragment in step. Leaving or switching groups first detaches the channel, and
 * the move finishes only when the RSP_DETACH message or its timeout message arrives.
 */
package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.gui.widget.MyViewPaper;
import com.bellenix.rtv.support.analog.AnalogFsm;
import com.bellenix.rtv.support.broadcast_receiver.BooleanCallback;
import com.bellenix.rtv.support.broadcast_receiver.HomeAidlControl;
import com.bellenix.rtv.support.broadcast_receiver.IntCallback;
import com.bellenix.rtv.support.broadcast_receiver.StateCallback;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.ScoListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.FragmentListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.KnobListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.PttListener;
import com.bellenix.rtv.support.dmr.BluetoothPtt;
import com.bellenix.rtv.support.message.ServiceRequestMsg;
import com.bellenix.rtv.support.message.TgAlertMsg;
import com.bellenix.rtv.support.state.PttChannel;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.support.wifi.WifiHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.DataManager;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.data.im.IMDataText;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.adapter.ChatMessageItem;
import com.bellenix.rtv.gui.adapter.PttMessage;
import com.bellenix.rtv.gui.fragment.itrunkImViewFragment;
import com.bellenix.rtv.gui.fragment.itrunkMapViewFragment;
import com.bellenix.rtv.gui.fragment.itrunkPttListFragment;
import com.bellenix.rtv.gui.widget.MyMapView;
import com.bellenix.rtv.support.dmr.BluetoothPtt;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.BroadCastR_BlueTooth;
import com.bellenix.rtv.support.broadcast_receiver.delegate.KeyDispatcher;
import com.bellenix.rtv.support.message.GpsPoint;
import com.bellenix.rtv.support.message.DSdKickoutTg;
import com.bellenix.rtv.support.message.ServiceStopMsg;
import com.bellenix.rtv.support.message.TgChangeMsg;
import com.bellenix.rtv.support.message.TgStateMsg;
import com.bellenix.rtv.support.message.UserStateMsg;
import com.bellenix.rtv.support.state.TalkGroupFsm;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.IdListBuilder;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PrefUtils;
import java.util.Locale;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_HeadSet;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_Phone;
import com.bellenix.rtv.support.broadcast_receiver.delegate.FunctionDelegate;
import java.util.Iterator;
import com.bellenix.rtv.gui.adapter.MyFragmentPagerAdapter;
import com.bellenix.rtv.gui.fragment.itrunkTgListFragment;
import com.bellenix.rtv.data.model.ChannelConfig;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_NetStatus;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import com.bellenix.rtv.support.videopush.control.PushController;
import com.bellenix.rtv.data.model.ConfigBase;
import com.bellenix.rtv.gui.adapter.PttMsgAdapter;
import android.view.animation.Animation;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.telephony.TelephonyManager;
import com.amap.api.maps2d.model.LatLng;
import com.bellenix.rtv.gui.activity.mini.itrunkMainActivityMini;
import com.bellenix.rtv.gui.widget.MapMemberItem;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.support.videopush.i.ToastHelper;

/**
 * The activity is its own Handler callback and also the listener for the network, Bluetooth,
 * phone, headset, key, knob and ptt delegates. Network, call, audio and hardware key events
 * therefore all end up in the methods of this one object. onCreate adds the delegate listeners and
 * onDestroy removes them; unregisterListeners also removes the headset listener early, when the
 * screen is about to finish.
 */
public class itrunkPttActivity extends BaseFragmentActivity implements Handler.Callback, HomeAidlControl, BooleanCallback, ScoListener, IntCallback, FragmentListener, KnobListener, StateCallback, PttListener {
    /**
     * Static reference to the live screen. onCreate sets it and onDestroy clears it. getHandler
     * reads it without a null check, so it may only be called while a screen exists.
     */
    public static itrunkPttActivity instance;

    LinearLayout contentLayout;
    LinearLayout callPanel;
    RelativeLayout memberRootLayout;
    private LinearLayout attachLayout;

    private MyViewPaper viewPager;

    private ImageView closeImage;
    private ImageView pttButton;
    private ImageView iconSecond;
    private ImageView iconThird;
    private ImageView bluetoothIcon;
    private ImageView iconFifth;
    private ImageView iconSixth;
    private ImageView iconSeventh;

    EditText inputText;

    private TextView hintText;
    TextView attachList;
    TextView expandHint;
    private TextView itrunkState;
    private TextView dmrState;
    private TextView gatewayState;
    private TextView callerName;
    TextView actionRadioCalledHint;
    private TextView actionRadioCalledYes;
    private TextView actionRadioCalledNo;
    private TextView alertNotification;
    private TextView pttHint;

    /**
     * Call held for display. It is only cleared here, by hideBottomBar and by clearCurrentCall.
     */
    ServiceRequestMsg currentCall;
    /**
     * Dragged service request waiting for its caller and group data. handleCallDragged stores it
     * when either is missing, and showCallPanel draws from it. hideBottomBar clears it, and so
     * does a drag that completes.
     */
    ServiceRequestMsg pendingRequest;
    /**
     * Intent of the group to load next. It is set before a detach so that the RSP_DETACH branch of
     * handleMessage can read its extras, rebuild the screen for that group and then set it back to
     * null.
     */
    Intent pendingIntent;

    private TextView actionText;
    private TextView tabImTxt;
    private TextView tabPttListTxt;
    private TextView pttTouchView;
    private TextView talkerText;
    private TextView groupNameText;

    private String speakerNames;
    private String onlineNames;

    private Bitmap avatarBitmap;
    private Bitmap cachedAvatar;

    private int micMode;
    private AudioManager audioManager;
    ToneGenerator toneGenerator;
    /**
     * Synthetic touch events for the simulated ptt loop. Each one is recycled before a new one is
     * obtained, and both are recycled again in onDestroy, because MotionEvent.obtain hands out
     * pooled objects that must be returned.
     */
    private MotionEvent downEvent;
    private MotionEvent upEvent;
    /**
     * Pager pages in creation order: map, ptt list, messages. The map and message pages are left
     * out on waterproof devices.
     */
    private ArrayList fragments;
    Fragment listFragment;
    Fragment pageFragment;
    private Timer timer;
    private TimerTask timerTask;

    WifiHelper callback;
    private int altMicMode;
    private int attachToken;
    /**
     * Media handler for F1000 devices. readIntentExtras fetches it when canVolumeDown holds, and
     * pressPtt and releasePtt key the radio through it when audioController is null.
     */
    private AnalogFsm audioSession;
    /**
     * Media handler for Hct6753 devices. readIntentExtras fetches it when canVolumeDown holds, and
     * pressPtt and releasePtt prefer it over audioSession.
     */
    private BluetoothPtt audioController;

    /**
     * Group shown on screen. It is null until the launch data or a query reply supplies it, which
     * is why handleMessage refuses most messages while it is null.
     */
    public ChannelState talkGroup;
    /**
     * Group id used to look up recorded talk info in DataManager. It starts as the launch group id
     * and becomes the peer's width value for a direct call.
     */
    public int talkGroupId;
    /**
     * Talk state machine of the group. It is null while a detach is under way or when the trunk
     * path is off (canVolumeUp false), so every use checks it first.
     */
    public PttChannel pttFsm;
    public View rootView;
    public Fragment mapFragment;

    private ImageView iconEighth;
    private ImageView lockIcon;
    ImageView attachListMoreButton;
    private ImageView pttIcon;
    private ImageView avatarView;

    private RelativeLayout contactRow;
    private RelativeLayout busyRow;
    LinearLayout actionRadioCalledContainer;
    private RelativeLayout acceptContainer;
    private RelativeLayout listLayout;
    private RelativeLayout disabledLayout;
    private RelativeLayout attachListContainer;

    private LinearLayout callLayout;
    private LinearLayout controlLayout;
    private LinearLayout bottomLayout;

    /**
     * Message ids this screen subscribes to at the short-data engine. registerEngineListeners and
     * unregisterListeners walk the same array, and both skip 18701 on waterproof devices, so
     * registration and removal stay paired.
     */
    private int[] eventIds = {17926, 17930, 17931, 17927, 17939, 18702, 18701, 18704, 18703, 17938, 34668554, 34668553,
            34668562, 34668561};
    /**
     * Handler built with this activity as its callback. Every message posted to it is handled by
     * handleMessage, on the thread that created the activity.
     */
    Handler handler = new Handler(this);
    /**
     * Profiles of attached members keyed by user id, rebuilt by registerKeyCodes.
     */
    private SparseArray memberInfoById = new SparseArray<>();
    /**
     * Profiles of group members that are not attached, keyed by user id, rebuilt by
     * registerKeyCodes.
     */
    private SparseArray activeByCode = new SparseArray<>();
    /**
     * Ids counted as attached at the last registerKeyCodes run. isPttAvailable compares a fresh
     * attach list against this set to tell whether membership changed.
     */
    private Set onlineIds = new HashSet<>();
    /**
     * Group members missing from the last attach list.
     */
    private Set listeningIds = new HashSet<>();
    /**
     * Receive mode, read from the recMode preference with the group's own value as default.
     * Together with callState it decides which paths are on (see canVolumeUp, canVolumeDown and
     * isVolumeMax). The 33685505 message overwrites it with the new secondary mode.
     */
    private int lastSecondaryState = 0;
    /**
     * Send mode, read from the sendMode preference with the group's own value as default. Values 1
     * and 2 make pressPtt key the media path as well.
     */
    public int callState = 0;
    private int speakingId = 0;
    private int activeCallerId = 0;
    private int tickCount = 0;
    private int retryCount = 0;
    private int pageIndex = 0;
    /**
     * Lock taken around updates of pttState, rtvSpeakingId and activeCaller, and around the
     * detached test that must come before a detach.
     */
    private final Object stateLock = new Object();
    /**
     * Pending talks keyed by ptt id. releasePtt shows the last entry when the array is not empty,
     * IND_RT_RELEASE removes an id, and every attach result clears it.
     */
    private SparseArray pendingByIndex = new SparseArray<>();
    private int defaultTimeout = 1000;

    private boolean initialized = false;
    boolean finishing = false;
    boolean consoleMode = false;
    private boolean destroyed = false;
    boolean dcgMode = false;
    boolean callPending = false;
    private boolean alarmPending = false;
    private boolean alertPending = false;
    private boolean bluetoothScoOn = false;
    boolean callPage = false;
    boolean active = false;
    private boolean attached = false;
    public boolean paused = false;
    private boolean exitRequested = false;
    private boolean nuisanceMode = false;
    private long startTimeMillis = 0L;
    private boolean iMuteMode = false;
    private boolean fakeMsgReset = false;
    private boolean mapMode = false;
    private boolean recording = false;
    boolean speaking = false;
    private boolean muted = false;
    private boolean locked = false;
    private boolean playing = false;
    private boolean sending = false;

    /**
     * Service request bundle from the launch intent. After a successful first attach, an accept
     * ack with code 67 goes to its caller and the bundle is cleared, so the ack is sent once.
     */
    private Bundle pendingExtras = null;
    int defaultPage = 0;
    private int currentPage = 1;
    /**
     * Group to return to after a temporary group such as a dragged call. 0 means there is none,
     * and the exit methods then finish the screen instead of reloading.
     */
    private int previousTgId = 0;
    /**
     * Bit set of outstanding asynchronous requests, read through hasFlag. 2 is the first attach
     * result; 32 is a join; 64 is a caller needed for the call panel; 128 is a group needed for
     * the call panel; 256 (CALL_DRAGGED) is a waiting drag; 512 is a group query at launch; 1024
     * is a title refresh after a group change.
     */
    private int flags = 0;
    /**
     * Mode bundle of the previous group (dcg, console, peer), used to rebuild its intent when the
     * current group is left.
     */
    private Bundle pendingArgs = null;
    private PttId pendingItem = null;
    /**
     * Page in view: 0 map, 1 voice list, 2 messages. switchFragment changes it together with the
     * pager.
     */
    int callMode = 1;
    int talkMode = 1;
    Runnable progressRunnable = new RepeatTaskRunnable(this);
    private final TextWatcher inputWatcher = new MessageSendWatcher(this);
    private boolean textChanged = false;

    private ImageView imIndicator;
    private TextView titleText;
    TextView attachedList;
    TextView detachedList;
    private TextView statusText;
    TgAlertMsg pendingAlert;
    ServiceRequestMsg pendingServiceRequest;
    private String attachedNames;
    private String detachedNames;
    Fragment imViewFragment;
    Thread stressTester;
    /**
     * Primary mode last applied by the 33685505 message. Paired with lastSecondaryState, it lets
     * repeated mode messages be skipped.
     */
    private int lastPrimaryState;
    private BluetoothPtt mediaChannel;
    private AnalogFsm audioChannel;
    /**
     * Group id used to look up talk info for audio sync messages. It is set to the peer's width
     * value when a waiting service request is served on RSP_DETACH.
     */
    public int activeGroupId;
    private ImageView callAvatar;
    private ImageView callTypeIcon;
    private RelativeLayout infoRow;
    private RelativeLayout sleepVoiceRow;
    private LinearLayout secondaryBottomLayout;
    private LinearLayout actionLayout;
    /**
     * Attached and detached member profiles and ids from the last DATA_ATTACH_LIST message. User
     * query replies fill in the profiles that were missing.
     */
    private SparseArray attachedUsers = new SparseArray<>();
    private SparseArray detachedUsers = new SparseArray<>();
    private Set attachedIds = new HashSet<>();
    private Set detachedIds = new HashSet<>();
    /**
     * UI talk state, one of the PTT_UI_STATE_ values. The procEvent_ and handle methods switch on
     * it and move it, so a new state value has to be added to each of those switches.
     */
    public int pttState = 0;
    private int speakingUserId = 0;
    private int activeCaller = 0;
    /**
     * True while a detach is under way or after an attach failed. It stops a service stop or
     * service state message from sending a second detach.
     */
    boolean detached = false;
    private boolean skipDetachRsp = false;
    /**
     * Read when the network drops, to release a key that is still held.
     */
    public boolean pttHeld = false;
    private boolean keepCallerOnMap = false;
    private boolean fakePttActive = false;
    /**
     * Peer of a direct call, taken from INTENT_PARAM_DCG_PEER. When it is not 0, titles show the
     * peer's summary instead of the group name.
     */
    int callerId = 0;
    private ImageView ptt_and_listen;
    private TextView notificationText;
    private TextView itrunkStateText;
    private TextView dmrStateText;
    private TextView gatewayStateText;
    private LinearLayout bottomLayout2;
    public boolean flagM = false;
    boolean flagT = false;
    /**
     * Set by onPause, so the next onResume checks group, membership and talk state again.
     */
    private boolean wasPaused = false;
    private int selectedItemId = 0;
    private boolean fromMainActivity = false;
    boolean attachFailed = false;
    private boolean selectionMode = false;
    boolean imMode = false;
	private int pendingCount = 0;
	
	/**
	 * Ptt id of the list entry last started by handleTgClick. pressPtt stops that playback before
	 * the user talks.
	 */
	private int replayPttId = 0;
	
	/**
	 * Whether the console owner (the group's active index) is in the attach list. registerKeyCodes
	 * sets it, and pressPtt uses it to choose the request hint.
	 */
	private boolean consoleAttached = false;
	
	/**
	 * Whether the direct-call peer is attached and has a known profile. It is used the same way as
	 * consoleAttached.
	 */
	private boolean dcgAttached = false;
	
	/**
	 * True from pressPtt until releasePtt lets the talk go. onPttPressed, onResult and onKnobTurn
	 * read it to choose their action.
	 */
	public boolean talking = false;
	
	private boolean replaying = false;
    /**
     * Ptt id of the talk now shown, or 0 for none. Id 1 stands for the user's own talk before the
     * server gives its real id (see handleRspRtOn).
     */
    private int rtvSpeakingId = 0;
    /**
     * Ptt id whose playback is running. onCallStateChanged stops it when a live talk starts, and
     * handleAudioPlayResponse clears it when the playback ends.
     */
    private int counterE = 0;
    /**
     * Lock used by onCallStateChanged around its state updates; the other handlers use stateLock.
     */
    private final Object pttStateLock = new Object();
    /**
     * Granted talks keyed by ptt id, filled by onCallStateChanged.
     */
    private SparseArray pttMap = new SparseArray<>();
	private static final String TAG = "itrunkPttActivity";
	/**
	 * UI talk states held in pttState. RTV is a live talk and NRT a left message. REQUESTING waits
	 * for a grant, and PREEMPTING asks to take the floor from a current talker. PREEMPTED means
	 * the floor was taken by someone else, and REJECTED means a request was refused or the floor
	 * withdrawn.
	 */
	private static final int PTT_UI_STATE_IDLE			= 0;
	private static final int PTT_UI_STATE_LISTEN		= 1;
	private static final int PTT_UI_STATE_RTV_SPEAK		= 2;
	private static final int PTT_UI_STATE_RTV_PREEMPTED	= 3;
	private static final int PTT_UI_STATE_RTV_REJECTED	= 4;
	private static final int PTT_UI_STATE_NRT_SPEAK		= 5;
	private static final int PTT_UI_STATE_NRT_REJECTED	= 6;
	private static final int PTT_UI_STATE_RTV_PREEMPTING= 7;
	private static final int PTT_UI_STATE_RTV_REQUESTING= 8;
	private static final int PTT_UI_STATE_NRT_REQUESTING= 9;
	private static final int PTT_UI_STATE_NRT_CANCELING	= 10;
	/**
	 * Ptt id cleared when a matching IND_RT_RELEASE arrives, or when the preempted state releases.
	 */
	private int counterC = 0;
    /**
     * True while the list shows the provisional id-1 entry of the user's own talk and the real id
     * is still to come.
     */
    private boolean fakeImpolitePending = false;
    /**
     * 当前NRT发言的pttid
     */
    private int nrtSpeakingId = 0;
    /**
     * 标识当前界面的Actionbar是否显示
     */
    public boolean actionBarShown = false;
    /**
     * Same id as the auto-dismiss message handled in handleMessage. showIncomingCall posts it with
     * the delay below.
     */
    private static final int CALL_ALERT_DISPLAY_DISMISSED = 33751046;
    /**
     * 30 000 ms, the time the incoming-call banner stays before it is dismissed.
     */
    private static final int ACTION_RADIO_CALL_ALERT_DISMISS_TIME = 1000 * 30;
    public  PttChannel fsm;
    private TextView headerText;
    private int counterD = 0;
    /**
     * Preference key of the active group; other places in this class write the same key as a
     * literal.
     */
    private static final String ACTIVE_TGID = "active_tgid";
    /**
     * Flag bit meaning a dragged call waits for caller or group data. It is the same bit that the
     * query replies test as hasFlag(256).
     */
    private static final int CALL_DRAGGED = 256;
    private static final String INTENT_PARAM_CONSOLE = "INTENT_PARAM_CONSOLE";
    private static final String INTENT_PARAM_DCG = "INTENT_PARAM_DCG";
    private static final String INTENT_PARAM_DCG_PEER = "INTENT_PARAM_DCG_PEER";
    private static final String INTENT_PARAM_FROM_MAIN_ACTIVITY = "INTENT_PARAM_FROM_MAIN_ACTIVITY";
    public static final String INTENT_PARAM_PREVIOUS_TG_BUNDLE = "INTENT_PARAM_PREVIOUS_TG_BUNDLE";
    private static final String INTENT_PARAM_PREVIOUS_TG_ID = "INTENT_PARAM_PREVIOUS_TG_ID";
    private static final String INTENT_PARAM_TG_ID = "INTENT_PARAM_TG_ID";
    private LinearLayout headLayout;
    private MyViewPaper mViewPage;
    private TextView networkStatusText;
    private TextView timeText;
    public ChannelState tgInfo;
    public int tgid;
    public Fragment currentFragment;
    private ImageView mapIcon;
    private ImageView mPttLockIcon;
    private RelativeLayout mCallLightLayout;
    private LinearLayout simpleLayout;
    private int[] messageIds = {17926, 17930, 17931, 17927, 17939, 18702, 18701, 18704, 18703, 17938, 34668554, 34668553,
            34668562, 34668561};
    boolean exitOnBack = false;
    boolean isConsole = false;
    boolean mPostIntent = false;
    public boolean uiLocked = false;
    private boolean pttKeyDisabled = false;
    boolean simpleMode = false;
    private Bundle previousBundle = null;
    private RelativeLayout statusContainer;
    private int selectedPeerId;
    private TextView callInfoText;
    private boolean switchLocked;
    private boolean returnToMain;
    private boolean wasRinging;
    private boolean hasSelectedPeer;

    /**
     * Static helpers take the activity as an argument so that code outside the class can reach its
     * members. This one cancels any running vibration (style 2).
     */
    static void switchToStateTwo(itrunkPttActivity activity) {
        activity.vibrateFeedback(2);
    }

    static ToneGenerator clearToneGenerator(itrunkPttActivity activity) {
        // Clears the field and returns null, so a caller can use the call as a value.
        activity.toneGenerator = null;
        return null;
    }

    static ServiceRequestMsg clearCurrentCall(itrunkPttActivity activity) {
        // Clears the held call and returns null.
        activity.currentCall = null;
        return null;
    }

    static PttChannel clearPttChannel(itrunkPttActivity activity) {
        // Drops the channel reference and returns null.
        activity.pttFsm = null;
        return null;
    }

    static void setCallModeFor(itrunkPttActivity activity, int i) {
        // Shows page i, exactly as switchFragment does.
        activity.switchFragment(i);
    }

    static void handleTgAlertFor(itrunkPttActivity activity, ServiceRequestMsg msg) {
        // Starts the drag of a service request into its group.
        activity.handleCallDragged(msg);
    }

    /** Shows the full attach list and turns the more-button arrow up. */
    static void expandAttachList(itrunkPttActivity activity) {
        // Ten lines fit the whole attach list, and the names of absent members in expandHint
        // become visible (0 is View.VISIBLE).
        activity.attachList.setMaxLines(10);
        activity.expandHint.setVisibility(0);
        activity.attachListMoreButton.clearAnimation();
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the arrow turns half a turn about its own
        // center.
        RotateAnimation animation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
        animation.setDuration(500L);
        // Keeps the final angle after the 500 ms run instead of jumping back.
        animation.setFillAfter(true);
        activity.attachListMoreButton.startAnimation(animation);
    }

    /** Folds the attach list back to two lines and turns the arrow down. */
    static void collapseAttachList(itrunkPttActivity activity) {
        // Two lines again, and 8 is View.GONE, so the absent names are hidden.
        activity.attachList.setMaxLines(2);
        activity.expandHint.setVisibility(8);
        activity.attachListMoreButton.clearAnimation();
        // Reverse turn from 180 back to 0 degrees, about the same center.
        RotateAnimation animation = new RotateAnimation(180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        activity.attachListMoreButton.startAnimation(animation);
    }

    static ServiceRequestMsg clearPendingRequest(itrunkPttActivity activity) {
        activity.pendingRequest = null;
        return null;
    }

    /**
     * Central dispatcher for every message sent to handler. A true return marks the message
     * handled; the false returns flag bad or stale input and have no other effect. Payload types
     * depend on the id, so each branch casts obj the way its sender filled it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Messages still queued after onDestroy are swallowed here.
        if (destroyed) {
            return true;
        }

        // Most branches read talkGroup. Only the join reply (268435990) and the group query reply
        // (268435970) may come before it exists, because those replies are what set it.
        if (talkGroup == null && msg.what != 268435990 && msg.what != 268435970) {
            Logger.log(100, "itrunkPttActivity", "no tginfo anymore in pttActivity when receiving msg " + msg.what);
            return false;
        }

        // Debug names come from DataManager first, then from TalkGroupFsm, and otherwise fall back
        // to the id in hex.
        if (MyApplication.debugSig) {
            String messageName = DataManager.messageName(msg.what);
            if (messageName == null) {
                messageName = TalkGroupFsm.messageName(msg.what);
            }
            Logger.log("itrunkPttActivity",
                    "recv " + (messageName == null ? String.format(Locale.US, "recv 0x%x", Integer.valueOf(msg.what)) : messageName));
        }
        KeyDispatcher.dispatchKeyCode(msg.what);

        switch (msg.what) {
            // SD_KICKOUT_TG
            case 17926: {
                DSdKickoutTg kickout;
                // The payload must be a DSdKickoutTg; anything else is logged and refused.
                if (msg.obj instanceof DSdKickoutTg) {
                    kickout = (DSdKickoutTg) msg.obj;
                } else {
                    kickout = null;
                }
                if (kickout == null) {
                    Logger.log(100, "itrunkPttActivity", "get SD_KICKOUT_TG without correct sd instance");
                    return false;
                }

                boolean othersKicked = false;
                int tg = kickout.tgId;
                // The kick names the open group, so its channel is detached (argument true) and
                // the screen exits.
                if (talkGroup != null && talkGroup.getId() == tg) {
                    PttChannel kickedFsm = MyApplication.findPttFsm(tg);
                    if (kickedFsm != null) {
                        kickedFsm.detach(true);
                    }
                    exitPtt();
                }

                // User list check. The own id removes the group, shows a toast and ends handling.
                // Every id checked before it marks others as kicked. For example, ids {5, own} set
                // othersKicked at 5 and then return at own, so no refresh is requested.
                if (tg == talkGroup.getId()) {
                    int[] ids = kickout.userIds;
                    if (ids != null) {
                        for (int id : ids) {
                            if (id == SettingsStore.getUserId()) {
                                MyApplication.getDataManager().removeTg(tg, handler);
                                String message = getString(R.string.ui_notice_tg_you_are_kicked_out) + talkGroup.getName();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                return true;
                            }
                            othersKicked = true;
                        }
                    }
                }

                // Only others were removed, so the group is fetched again (reason byte 2) to bring
                // membership up to date.
                if (othersKicked) {
                    MyApplication.getDataManager().requestTg(tg, handler, (byte) 2);
                }
                break;
            }

            // SD_TG_CHANGE
            case 17927: {
                TgChangeMsg change;
                if (msg.obj instanceof TgChangeMsg) {
                    change = (TgChangeMsg) msg.obj;
                } else {
                    change = null;
                }
                if (change == null) {
                    Logger.log(100, "itrunkPttActivity", "get MSG_D_SD_TG_CHANGE without correct sd instance");
                    return false;
                }

                Logger.log("itrunkPttActivity", "get SD_TG_CHANGE pttActivity, tg change!");
                // The reply arrives as 268435970. Flag 1024 makes that reply refresh only the
                // title.
                MyApplication.getDataManager().requestTg(change.tgid, handler, (byte) 2);
                setFlag(1024);
                break;
            }

            // SD_TG_ALERT
            case 17931: {
                TgAlertMsg info;
                if (msg.obj instanceof TgAlertMsg) {
                    info = (TgAlertMsg) msg.obj;
                } else {
                    info = null;
                }
                if (info == null) {
                    Logger.log(100, "itrunkPttActivity", "get MSG_D_TG_ALERT without correct sd instance");
                    return false;
                }

                Log.w("itrunkPttActivity", "get SD_TG_ALERT pttActivity, which means pttFMS lost attach state with server!");
                // Another screen is in front, so RtvAlertActivity opens in a new task with the
                // group and caller instead.
                if (!"itrunkPttActivity".equals(MyApplication.getCurrentActivityName())) {
                    try {
                        Intent intent = new Intent(this, RtvAlertActivity.class);
                        intent.putExtra("INTENT_PARAM_TALKGROUP_ID", info.tg);
                        intent.putExtra("INTENT_PARAM_CALLER_ID", info.caller);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Logger.log(80, "itrunkPttActivity", ex);
                    }
                    break;
                }
                try {
                    int tg = info.tg;
                    // An alert for the open group means its attach was lost, so the channel
                    // attaches again. An alert for another group is kept and showCallPanel is
                    // tried, which acts only when pendingRequest is set.
                    if (talkGroup.getId() == tg) {
                        pttFsm.attach();
                    } else {
                        pendingAlert = info;
                        showCallPanel();
                    }
                } catch (Exception ex) {
                    Logger.log(80, "itrunkPttActivity", ex);
                }
                break;
            }

            // SD_UPDATE_USER_STATE
            case 17938: {
                UserStateMsg userState;
                if (msg.obj instanceof UserStateMsg) {
                    userState = (UserStateMsg) msg.obj;
                } else {
                    userState = null;
                }
                if (userState == null) {
                    Logger.log(100, "itrunkPttActivity", "get MSG_D_SD_UPDATE_USER_STATE without correct sd instance");
                    return false;
                }

                // Each entry pairs a user with a state. Busy removes the user and not attached
                // updates the stored state; attached users who are not busy change nothing. If the
                // entry is the own user, the screen goes back and the loop stops.
                for (int j = 0; j < userState.count; j++) {
                    if (UserStateMsg.isBusy(userState.userStates[j])) {
                        MyApplication.getDataManager().removeUser(userState.userIds[j]);
                        if (userState.userIds[j] == SettingsStore.getUserId()) {
                            exitToPrevious();
                            break;
                        }
                    } else if (!UserStateMsg.isAttached(userState.userStates[j])) {
                        MyApplication.getDataManager().updateUserState(userState.userIds[j], userState.userStates[j]);
                        if (userState.userIds[j] == SettingsStore.getUserId()) {
                            exitToPrevious();
                            break;
                        }
                    }
                }
                break;
            }

            // SD_UPDATE_TG_STATE
            case 17939: {
                TgStateMsg tgState;
                if (msg.obj instanceof TgStateMsg) {
                    tgState = (TgStateMsg) msg.obj;
                } else {
                    tgState = null;
                }
                if (tgState == null) {
                    Logger.log(100, "itrunkPttActivity", "get MSG_D_SD_UPDATE_TG_STATE without correct sd instance");
                    return false;
                }

                // Only the open group's entry matters. Busy or not attached leaves through
                // exitToPrevious, and the loop ends at the first match either way.
                for (int i = 0; i < tgState.count; i++) {
                    if (talkGroup != null && tgState.tgIds[i] == talkGroup.getId()) {
                        if (TgStateMsg.isBusy(tgState.tgStates[i]) || TgStateMsg.isNotAttached(tgState.tgStates[i])) {
                            exitToPrevious();
                        }
                        break;
                    }
                }
                break;
            }

            case 18701:
                // Personal message. If its subtype equals the direct-call peer and the chat page
                // exists, it is added to the open chat. Otherwise the engine is told to raise a
                // new-message notice.
                if (msg.obj != null) {
                    IMData imData = (IMData) msg.obj;
                    if (imData.getSubtype() == callerId && imViewFragment != null) {
                        ChatMessageItem item;
                        // Type 1 becomes a ChatMessageItem with first argument 1; every other type
                        // uses 0.
                        switch (imData.getType()) {
                            case 0:
                                item = new ChatMessageItem(0, 0, imData);
                                break;
                            case 1:
                                item = new ChatMessageItem(1, 0, imData);
                                break;
                            default:
                                item = new ChatMessageItem(0, 0, imData);
                                break;
                        }
                        ((itrunkImViewFragment) imViewFragment).appendMessage(item);

                        // no im indicator in ptt&im mode
                        if (callMode != 2) {
                            // The indicator is shown only when the user is off the messages page
                            // (callMode 2).
                            iconFifth.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Reached only for messages that were not shown in the open chat, because the
                    // matching branch breaks out of the outer switch.
                    BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                    if (engine != null) {
                        engine.notifyNewPersonIm(imData);
                    }
                }
                break;

            case 18702:
            case 18704:
                // Delivery status change. The item is found by its local id, marked 2 when synced
                // and 3 otherwise, then redrawn.
                if (imViewFragment != null && msg.obj != null) {
                    IMData imData = (IMData) msg.obj;
                    ChatMessageItem before = ((itrunkImViewFragment) imViewFragment).getMessage(imData.getLocalId());
                    if (imData.isSynced()) {
                        before.status = 2;
                    } else {
                        before.status = 3;
                    }
                    ((itrunkImViewFragment) imViewFragment).refreshMessage(before);
                }
                break;

            case 18703:
                // Group message. It is shown when a plain group screen (not dcg, not console) is
                // open on its target. On the messages page the engine notice is skipped, since the
                // user is already reading it.
                if (msg.obj != null) {
                    IMData imData = (IMData) msg.obj;
                    boolean doNotAlert = false;
                    if (!dcgMode && !consoleMode && talkGroup != null && talkGroup.getId() == imData.resolveTargetId() && imViewFragment != null) {
                        ChatMessageItem item;
                        if (imData.getType() == 0) {
                            item = new ChatMessageItem(0, 0, imData);
                        } else {
                            item = new ChatMessageItem(0, 0, imData);
                        }
                        ((itrunkImViewFragment) imViewFragment).appendMessage(item);
                        if (callMode != 2) {
                            iconFifth.setVisibility(View.VISIBLE);
                        } else {
                            doNotAlert = true;
                        }
                    }

                    if (!doNotAlert) {
                        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                        if (engine != null) {
                            engine.onTalkgroupNewIm(imData.resolveTargetId());
                        }
                    }
                }
                break;

            case 33685505: {
                // The payload is a pair of new primary and secondary modes. An unchanged pair is
                // ignored.
                Pair states = (Pair) msg.obj;
                int primaryState = (Integer) states.first;
                int secondaryState = (Integer) states.second;
                if (primaryState == lastPrimaryState && secondaryState == lastSecondaryState) {
                    break;
                }
                // Current on/off flags come from callState and the stored lastSecondaryState
                // before they are replaced; the wanted flags use the same formulas on the new
                // pair. Example: a new pair (2, 1) gives itrunkWanted false and mediaWanted true,
                // and (0, 0) gives true and false. A secondary mode of 5 asks for the exclusive
                // display.
                boolean itrunkEnabled = canVolumeUp();
                boolean mediaEnabled = canVolumeDown();
                boolean secondaryExclusive = isVolumeMax();
                boolean itrunkWanted = primaryState != 1 && secondaryState != 1;
                boolean mediaWanted = primaryState != 0 && secondaryState != 0;
                boolean exclusiveWanted = secondaryState == 5;

                // Trunk path turned off: the channel detaches and the trunk label is dimmed.
                // Turned on: the channel attaches.
                if (itrunkEnabled && !itrunkWanted) {
                    pttFsm = MyApplication.getPttFsm(talkGroup.getId(), handler);
                    if (pttFsm != null) {
                        pttFsm.detach(false);
                        setMapOverlay(false);
                    }
                } else if (!itrunkEnabled && itrunkWanted) {
                    pttFsm = MyApplication.getPttFsm(talkGroup.getId(), handler);
                    if (pttFsm != null) {
                        pttFsm.attach();
                    }
                }

                // Media path turned off or on, through the handler that fits the device model.
                if (mediaEnabled && !mediaWanted) {
                    if (DeviceUtils.isHct6753Device()) {
                        mediaChannel = MyApplication.getDeviceHandler(talkGroup.getId(), handler);
                        if (mediaChannel != null) {
                            mediaChannel.closePtt();
                        }
                    } else if (DeviceUtils.isF1000Device()) {
                        audioChannel = MyApplication.getRtpHandler(talkGroup.getId(), handler);
                        if (audioChannel != null) {
                            audioChannel.closeTalkies();
                        }
                    }
                    setVideoOverlay(false);
                } else if (!mediaEnabled && mediaWanted) {
                    if (DeviceUtils.isHct6753Device()) {
                        mediaChannel = MyApplication.getDeviceHandler(talkGroup.getId(), handler);
                        if (mediaChannel != null) {
                            mediaChannel.startCall();
                            mediaChannel.openPtt();
                        }
                    } else if (DeviceUtils.isF1000Device()) {
                        audioChannel = MyApplication.getRtpHandler(talkGroup.getId(), handler);
                        if (audioChannel != null) {
                            audioChannel.doAttach();
                            audioChannel.openTalkies();
                        }
                    }
                }
                // The new pair is stored only now, so the checks above compared old against new.
                lastPrimaryState = primaryState;
                lastSecondaryState = secondaryState;
                // isVolumeMax already reads the new secondary mode, so a change of exclusive mode
                // redraws the state labels.
                if (secondaryExclusive != exclusiveWanted) {
                    setVideoOverlay(mediaWanted);
                }
                break;
            }

            case 33751041: {
                // The payload is a list position, and the item at that position is replayed.
                int position = (Integer) msg.obj;
                if (listFragment != null) {
                    PttMessage item = ((itrunkPttListFragment) listFragment).getItemAt(position);
                    if (item != null) {
                        handleTgClick(item);
                    }
                }
                break;
            }

            // simulated ptt press
            case 33751043:
                // Simulated press at the center of the ptt button, followed by a release after a
                // delay. With random timing the delay is (random * 100000) % 10000 ms, so 0 to
                // 9999 ms. For example, a random value of 0.123456 gives 12345 % 10000 = 2345 ms.
                if (MyApplication.simulatePttFlag) {
                    long time = MyApplication.randomSimulatePtt ? (long) (Math.random() * 100000.0) % 10000L : MyApplication.simulatePttInterval;
                    if (downEvent != null) {
                        downEvent.recycle();
                        downEvent = null;
                    }
                    int[] location = new int[2];
                    pttButton.getLocationOnScreen(location);
                    int x = location[0] + pttButton.getWidth() / 2;
                    int y = location[1] + pttButton.getHeight() / 2;
                    downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
                    pttButton.dispatchTouchEvent(downEvent);
                    if (MyApplication.simulateInterruptions) {
                        // With interruptions on, a draw of 31 to 50 (about one in five) interrupts
                        // the stress thread.
                        int random = (int) (Math.random() * 100.0);
                        if (30 < random && random < 51 && stressTester != null) {
                            stressTester.interrupt();
                        }
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(33751044), time);
                }
                break;

            // simulated ptt release
            case 33751044:
                // Simulated release, then the next press after its delay, so 33751043 and 33751044
                // alternate for as long as simulatePttFlag is set.
                if (MyApplication.simulatePttFlag) {
                    long time = MyApplication.randomSimulatePtt ? (long) (Math.random() * 100000.0) % 10000L : MyApplication.simulatePttDelay;
                    if (upEvent != null) {
                        upEvent.recycle();
                        upEvent = null;
                    }
                    int[] location = new int[2];
                    pttButton.getLocationOnScreen(location);
                    int x = location[0] + pttButton.getWidth() / 2;
                    int y = location[1] + pttButton.getHeight() / 2;
                    upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
                    pttButton.dispatchTouchEvent(upEvent);
                    handler.sendMessageDelayed(handler.obtainMessage(33751043), time);
                }
                break;

            // detach response timeout
            case 33751045:
                // Posted whenever a detach starts. If RSP_DETACH has not removed it first, the
                // channel reference is dropped and the screen exits anyway.
                Logger.log(100, "itrunkPttActivity", "wait PTT_RSP_DETACH timeout for 50s!");
                pttFsm = null;
                exitPtt();
                break;

            case 33751046:
                // Auto-dismiss of the incoming-call banner. The waiting request gets ack code 69,
                // and both the banner and the call panel are hidden.
                if (BMSShortDataEngine.getInstance() != null && pendingServiceRequest != null) {
                    BMSShortDataEngine.sendServiceAck(pendingServiceRequest.tg, (byte) 69, pendingServiceRequest.caller, pendingServiceRequest.callerRank);
                }
                hideIncomingCall();
                hideBottomBar();
                break;

            case 33751049:
                inputText.setText("");
                break;

            case 33751051:
                // Automatic re-press for the group that MyApplication.isTgidMatch reports. It runs
                // only when idle, not finishing and not in a direct call.
                if (MyApplication.isTgidMatch(talkGroup.getId()) && pttState == 0 && !finishing && !dcgMode) {
                    onPttPressed();
                }
                break;

            case 33751052:
                // Key held too long. The screen shows it as rejected (state 4), tells the channel
                // to stop, and clears pttHeld.
                showRejectState(getString(R.string.ptt_state_ptt_hold_timeout));
                pttState = 4;
                if (pttFsm != null) {
                    pttFsm.stopTalk();
                }
                pttHeld = false;
                break;

            case 33751053:
                // Bluetooth SCO steps, posted with delays by onScoState.
                BroadCastR_BlueTooth.getInstance().openSco();
                break;

            case 33751054:
                BroadCastR_BlueTooth.getInstance().closeSco();
                break;

            case 33751055:
                BroadCastR_BlueTooth.getInstance().reconnect();
                break;

            case 33751056:
                resetBluetoothSco();
                break;

            case 33882113:
            // Known ids that need no action.
            case 536936454:
                break;

            // home service stop
            case 34668553: {
                // Home service stop. If callPanel is visible, the message only hides the
                // incoming-call banner.
                if (callPanel.getVisibility() == View.VISIBLE) {
                    hideIncomingCall();
                    break;
                }
                ServiceStopMsg stop = (ServiceStopMsg) msg.obj;
                if (talkGroup != null && talkGroup.getId() == stop.tg) {
                    // Detach once, under stateLock. detached blocks a repeat, and the timeout
                    // message ends the screen if no RSP_DETACH comes. Without a channel the screen
                    // exits at once.
                    synchronized (stateLock) {
                        if (!detached) {
                            if (pttFsm != null) {
                                detached = true;
                                pttFsm.detach(false);
                                // wait for the fsm's detach response
                                handler.sendMessageDelayed(handler.obtainMessage(33751045), 1000L);
                            } else {
                                exitPtt();
                            }
                        }
                    }
                }
                break;
            }

            // home service request
            case 34668554: {
                // Home service request. If DataManager accepts it for this group, the call is
                // dragged at once and the engine's current request is cleared. If not, it waits in
                // pendingServiceRequest while the incoming-call banner is shown.
                if (msg.obj != null && msg.obj instanceof ServiceRequestMsg) {
                    ServiceRequestMsg request = (ServiceRequestMsg) msg.obj;
                    if (MyApplication.getDataManager().acceptsServiceRequest(talkGroup.getId(), request.callerRank, request.callerPri, request.caller)) {
                        handleCallDragged(request);
                        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                        if (engine != null) {
                            engine.clearCurrentRequest();
                        }
                    } else {
                        pendingServiceRequest = request;
                        showIncomingCall(request);
                    }

                    // Brings this screen forward when another screen is on top.
                    if (!"itrunkPttActivity".equals(MyApplication.getCurrentActivityName())) {
                        Intent intent = new Intent(this, itrunkPttActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                // A payload of the wrong type is treated as handled with no action.
                return true;
            }

            // SD_TG_GPS_MON_NOTIFY
            case 34668556: {
                // arg1 0 carries points in obj and a count in arg2; the count is passed on as the
                // first argument of showGpsPoints. arg1 108002 reports a refusal, with the cause
                // in arg2.
                if (msg.arg1 == 0) {
                    int count = msg.arg2;
                    GpsPoint[] points = (GpsPoint[]) msg.obj;
                    if (mapMode) {
                        showGpsPoints(count, points);
                    }
                    break;
                }
                if (msg.arg1 == 108002) {
                    switch (msg.arg2) {
                        case 1:
                            Toast.makeText(this, getString(R.string.location_no_auth), Toast.LENGTH_LONG).show();
                            break;
                        case 17:
                            Toast.makeText(this, getString(R.string.location_no_report), Toast.LENGTH_LONG).show();
                            break;
                        case 18:
                            Toast.makeText(this, getString(R.string.location_service_outage), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Logger.log(80, "itrunkPttActivity", "unknown SD_TG_GPS_MON_NOTIFY arg2: " + msg.arg2);
                            break;
                    }
                }
                break;
            }

            case 34668561:
                // Service is back, so the disabled view is cleared and the channel attaches again.
                restoreNetworkState();
                if (pttFsm != null) {
                    pttFsm.attach();
                }
                break;

            case 34668562:
                showNetworkDisabled(getString(R.string.text_service_unavailable_recover));
                break;

            case 34668799:
                // The engine instance is ready, so the handlers subscribe again.
                registerEngineListeners();
                break;

            // user info query result
            case 268435712:
                // User query reply. The call panel (flag 64) and a waiting drag (flag 256) are
                // retried first, since the missing user may now be cached.
                if (hasFlag(64)) {
                    showCallPanel();
                }
                if (hasFlag(256)) {
                    clearFlag(256);
                    handleCallDragged(pendingServiceRequest);
                }
                // A member requested from the attach list is added once to the attached or
                // detached names. Names are prepended as summary plus ', ', so the last two
                // characters are cut off: attachedNames 'Bob, ' shows as 'Bob'.
                if (msg.arg1 == 0) {
                    ConfigData user = (ConfigData) msg.obj;
                    if (attachedIds.contains(user.getId()) && attachedUsers.get(user.getId()) == null) {
                        attachedUsers.put(user.getId(), user);
                        if (user.getId() == SettingsStore.getUserId()) {
                            attachedNames = getString(R.string.text_me) + ", " + attachedNames;
                        } else {
                            attachedNames = user.getSummary() + ", " + attachedNames;
                        }
                    } else if (detachedIds.contains(user.getId()) && detachedUsers.get(user.getId()) == null) {
                        detachedUsers.put(user.getId(), user);
                        detachedNames = user.getSummary() + ", " + detachedNames;
                    }
                    if (attachedNames.length() > 0) {
                        attachList.setText(attachedNames.substring(0, attachedNames.length() - 2));
                    }
                    if (detachedNames.length() > 0) {
                        expandHint.setText(detachedNames.substring(0, detachedNames.length() - 2));
                        break;
                    }
                    expandHint.setText(getString(R.string.user_state_all_online));
                }
                break;

            // talk group query result
            case 268435970:
                // Group query reply. The call panel (flag 128) and a waiting drag (flag 256) are
                // retried.
                if (hasFlag(128)) {
                    showCallPanel();
                }
                if (hasFlag(256)) {
                    clearFlag(256);
                    handleCallDragged(pendingServiceRequest);
                }
                // Launch query (flag 512). On success the group is kept. A channel is fetched
                // unless the intent said the group was both attached and active, and the screen is
                // built. If no channel can be found, the screen finishes.
                if (hasFlag(512)) {
                    clearFlag(512);
                    if (msg.arg1 == 0) {
                        if (msg.obj != null && msg.obj instanceof ChannelState) {
                            talkGroup = (ChannelState) msg.obj;
                            if (!attached || !active) {
                                if (pttFsm == null) {
                                    pttFsm = MyApplication.getPttFsm(talkGroup.getId(), handler);
                                }

                                if (pttFsm == null) {
                                    Logger.log(100, "itrunkPttActivity", "no corresponding pttFsm!");
                                    Toast.makeText(this, getString(R.string.ptt_state_unavailable),
                                            Toast.LENGTH_SHORT).show();

                                    unregisterListeners();
                                    MyApplication.unregisterActivity(pageName);
                                    finish();
                                    return false;
                                }
                            }
                            refreshLayout();
                            initListeners();
                        }
                    } else {
                        // Failure. If obj is a String it is added to the toast; then the main
                        // screen opens and this one finishes.
                        try {
                            Logger.log(40, "itrunkPttActivity", "get tg failed for tg: " + getIntent().getIntExtra("INTENT_PARAM_TG_ID", 0));
                            if (msg.obj != null && msg.obj instanceof String) {
                                Toast.makeText(this, getString(R.string.ui_notice_tg_enter_tg_failed) + ":" + msg.obj,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(this, getString(R.string.ui_notice_tg_enter_tg_failed_net),
                                        Toast.LENGTH_SHORT).show();
                            }

                            Intent intent = new Intent(this, itrunkMainActivity.class);
                            startActivity(intent);

                            unregisterListeners();
                            MyApplication.unregisterActivity(pageName);
                            finish();
                            overridePendingTransition(R.anim.slide_out_to_right, 0);
                        } catch (Exception ex) {
                            Logger.log(100, "itrunkPttActivity", ex);
                        }
                    }
                }
                // Group change (flag 1024): only the title is refreshed from the new group.
                if (hasFlag(1024)) {
                    clearFlag(1024);
                    if (msg.arg1 == 0) {
                        talkGroup = (ChannelState) msg.obj;
                        String name = talkGroup.getName();
                        titleText.setText(name);
                    }
                }
                break;

            case 268435984:
                exitToPrevious();
                break;

            // DATA_ATTACH_LIST
            case 268435986: {
                // Attach list. All lists restart empty and each group member is sorted. A member
                // counts as attached when builders[0] contains it and it is not that list's first
                // element. Unknown profiles are requested and filled in later by the 268435712
                // reply. The labels are refreshed after every member.
                if (msg.arg1 == 0) {
                    attachedNames = "";
                    detachedNames = "";
                    attachedUsers.clear();
                    detachedUsers.clear();
                    attachedIds.clear();
                    detachedIds.clear();
                    IdListBuilder[] builders = (IdListBuilder[]) msg.obj;
                    if (builders != null) {
                        for (int index = 0; index < talkGroup.getMaskIndexes().length; index++) {
                            int memberId = talkGroup.getMaskIndexes()[index];
                            ConfigData user = MyApplication.getDataManager().getUser(memberId);
                            if (builders[0].contains(memberId) && memberId != builders[0].toArray()[0]) {
                                attachedIds.add(memberId);
                                if (user != null) {
                                    attachedUsers.put(memberId, user);
                                    if (memberId == SettingsStore.getUserId()) {
                                        // Fixed label used for the own user.
                                        attachedNames = "\u6211, " + attachedNames;
                                    } else {
                                        attachedNames = user.getSummary() + ", " + attachedNames;
                                    }
                                } else if (memberId != 0) {
                                    MyApplication.getDataManager().requestUser(memberId, handler, (byte) 3);
                                }
                            } else {
                                detachedIds.add(memberId);
                                if (user != null) {
                                    detachedUsers.put(memberId, user);
                                    detachedNames = user.getSummary() + ", " + detachedNames;
                                } else if (memberId != 0) {
                                    MyApplication.getDataManager().requestUser(memberId, handler, (byte) 3);
                                }
                            }

                            if (attachedNames.length() > 0) {
                                attachList.setText(attachedNames.substring(0, attachedNames.length() - 2));
                            }
                            if (detachedNames.length() > 0) {
                                expandHint.setText(detachedNames.substring(0, detachedNames.length() - 2));
                            } else {
                                expandHint.setText(getString(R.string.user_state_all_online));
                            }
                        }
                        break;
                    }

                    // Reached when obj held no list.
                    Logger.log(40, "itrunkPttActivity", "no attach list in DATA_ATTACH_LIST msg at all!");
                }
                break;
            }

            // join talk group result
            case 268435990:
                // Join reply (flag 32). Success sets the group and its channel and builds the
                // screen; failure returns to the main screen.
                if (hasFlag(32)) {
                    clearFlag(32);
                    if (msg.arg1 == 0) {
                        if (msg.obj != null && msg.obj instanceof ChannelState) {
                            talkGroup = (ChannelState) msg.obj;
                            pttFsm = MyApplication.getPttFsm(talkGroup.getId(), handler);
                            if (pttFsm == null) {
                                Logger.log(100, "itrunkPttActivity", "no corresponding pttFsm!");
                                Toast.makeText(this, getString(R.string.ptt_state_unavailable),
                                        Toast.LENGTH_SHORT).show();
                                unregisterListeners();
                                MyApplication.unregisterActivity(pageName);
                                finish();
                                return false;
                            }
                            refreshLayout();
                            initListeners();
                        }
                        break;
                    }
                    try {
                        Logger.log(40, "itrunkPttActivity", "join tg failed for tg: " + getIntent().getIntExtra("INTENT_PARAM_TG_ID", 0));
                        if (msg.obj != null) {
                            Toast.makeText(this, getString(R.string.ui_notice_tg_enter_tg_failed) + ":" + (String) msg.obj,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, getString(R.string.text_network_disable) + " "
                                    + getString(R.string.ui_notice_tg_enter_tg_failed), Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent(this, itrunkMainActivity.class);
                        startActivity(intent);
                        unregisterListeners();
                        MyApplication.unregisterActivity(pageName);
                        finish();
                        overridePendingTransition(R.anim.slide_out_to_right, 0);
                    } catch (Exception ex) {
                        Logger.log(100, "itrunkPttActivity", ex);
                    }
                }
                break;

            // owner of the dcg
            case 268436480:
                // Owner list of a direct call group. The title becomes the summary of the user
                // whose id equals getActiveIndex.
                if (talkGroup != null) {
                    if (msg.arg1 == 0) {
                        for (Object item : (ArrayList) msg.obj) {
                            ConfigData user = (ConfigData) item;
                            if (user.getId() == talkGroup.getActiveIndex()) {
                                titleText.setText(user.getSummary());
                                break;
                            }
                        }
                        break;
                    }
                    Logger.log(80, "itrunkPttActivity", "no owner for DCG: " + talkGroup.getId());
                }
                break;

            case 536936449: {
                // Talk grant for another user; the list and state follow onCallStateChanged. The
                // map first clears the caller mark with 0 and then marks the new caller.
                PttId call = (PttId) msg.obj;
                onCallStateChanged(call);
                ConfigData user = MyApplication.getDataManager().getUser(call.caller);
                if (user != null) {
                    if (mapMode) {
                        MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                        if (mapView != null) {
                            mapView.setUidAsCaller(0);
                            mapView.setUidAsCaller(user.getId());
                        }
                    }
                    updateTitle(user.getSummary() + " " + getString(R.string.ptt_state_talking));
                }
                break;
            }

            case 536936450: {
                PttId call = (PttId) msg.obj;
                // Talk released. A short tone 28 plays for 100 ms, the list is updated, and the
                // title returns to the group or owner name.
                if (toneGenerator != null) {
                    toneGenerator.startTone(28, 100);
                }
                procEvent_IND_RT_RELEASE(call);
                if (!dcgMode && !consoleMode) {
                    updateTitle(talkGroup.getName());
                } else {
                    updateOwnerTitle();
                }
                // The caller mark stays on the map when keepCallerOnMap is set.
                if (mapMode && !keepCallerOnMap) {
                    avatarView.setImageResource(R.drawable.itrunk_back);
                    MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                    if (mapView != null) {
                        mapView.setUidAsCaller(0);
                    }
                }
                // Lock group: the key is pressed again 300 ms later.
                if (MyApplication.isTgidMatch(talkGroup.getId())) {
                    handler.sendEmptyMessageDelayed(33751051, 300L);
                }
                break;
            }

            case 536936451: {
                PttId call = (PttId) msg.obj;
                // Preempted. Tone 14 plays for 500 ms, then handlePreemptMsg shows who took over.
                if (toneGenerator != null) {
                    toneGenerator.startTone(14, 500);
                }
                handlePreemptMsg(call);
                ConfigData user = MyApplication.getDataManager().getUser(call.caller);
                if (user != null) {
                    if (mapMode) {
                        MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                        if (mapView != null) {
                            mapView.setUidAsCaller(0);
                            mapView.setUidAsCaller(user.getId());
                        }
                    }
                    updateTitle(user.getSummary() + " " + getString(R.string.ptt_state_talking));
                }
                break;
            }

            // PTT_IND_AUDIO_SYNC_STATUS
            case 536936452: {
                // Audio sync. A completed, playable item is added for the ptt id, with its info
                // looked up under activeGroupId.
                PttId call = (PttId) msg.obj;
                if (call == null) {
                    return false;
                }

                if (call.caller == 0 || call.ptt == 0) {
                    Logger.log(40, "itrunkPttActivity", "get PTT_IND_AUDIO_SYNC_STATUS eventId with invalid caller or pttid");
                    return false;
                }

                ConfigBase info = MyApplication.getDataManager().getPttInfo(activeGroupId, call.ptt);
                if (info == null) {
                    Logger.log(100, "itrunkPttActivity", "no pttInfo in PTT_IND_AUDIO_SYNC_STATUS for pttID " + call.ptt);
                    break;
                }
                PttMessage message = new PttMessage(call.ptt, true, true, call.caller, info);
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).addItem(message, true);
                }
                break;
            }

            case 536936453: {
                // Attach list change for this group (obj holds the group id). It is ignored while
                // leaving or detached.
                if (finishing || detached) {
                    return false;
                }
                if (((Integer) msg.obj).intValue() != talkGroup.getId()) {
                    return false;
                }

                // A list change shows the link works, so the offline view is cleared.
                if (callPending) {
                    restoreNetworkState();
                }

                // isPttAvailable rebuilds the lists and returns true only when the attached set
                // changed. The box then slides out and back in to draw attention, except in a
                // direct call, and stays hidden on waterproof devices.
                if (isPttAvailable()) {
                    if (!dcgMode) {
                        attachListContainer.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.slide_out_to_top));
                        attachListContainer.setVisibility(View.GONE);
                        attachListContainer.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.slide_in_from_top));
                        attachListContainer.setVisibility(View.VISIBLE);
                    }

                    if (DeviceUtils.isWaterproofDevice()) {
                        attachListContainer.setVisibility(View.GONE);
                    }
                }
                break;
            }

            // network disconnected
            case 536936455: {
                // Network lost with no attach in flight (attachToken 0). A held key is released; a
                // direct call leaves the screen, and other groups show the offline view.
                synchronized (this) {
                    if (attachToken == 0) {
                        if (pttHeld) {
                            pttState = 0;
                            releasePtt();
                        }
                        if (talkGroup != null && talkGroup.isDcg()) {
                            exitToPrevious();
                            Toast.makeText(this, getString(R.string.text_network_break_exit_dcg), Toast.LENGTH_SHORT).show();
                        } else {
                            showNetworkDisabled(getString(R.string.text_network_disable_and_offline));
                        }
                    }
                }

                if (mapMode) {
                    if (BMSShortDataEngine.getInstance() != null) {
                        BMSShortDataEngine.unregisterGlobalHandler(talkGroup.getId(), handler);
                    }
                    mapMode = true;
                }
                break;
            }

            // PTT_IND_RT_INTERRUPTE
            case 536936456: {
                // Interruption of the own talk, marked by tone 14 for 500 ms. With
                // autoPttAfterInterrupt set, the lock group's key is let go.
                PttId call = (PttId) msg.obj;
                if (call == null) {
                    Logger.log(100, "itrunkPttActivity", "get PTT_IND_RT_INTERRUPTE without callInfo");
                    return false;
                }
                if (toneGenerator != null) {
                    toneGenerator.startTone(14, 500);
                }
                procEvent_IND_RT_INTERRUPT(call);
                if (MyApplication.isTgidMatch(talkGroup.getId()) && MyApplication.autoPttAfterInterrupt) {
                    onPttReleased();
                }
                break;
            }

            case 536936457: {
                // Members left this group, with the group id in arg2. Their map markers are
                // removed using the ids in obj, then the list refresh runs as in 536936453.
                if (finishing || detached) {
                    return false;
                }
                if (msg.arg2 != talkGroup.getId()) {
                    return false;
                }

                if (mapMode && ((itrunkMapViewFragment) mapFragment).getMapView() != null) {
                    ((itrunkMapViewFragment) mapFragment).getMapView().removeMarkers((int[]) msg.obj);
                }

                if (isPttAvailable()) {
                    if (!dcgMode) {
                        attachListContainer.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.slide_out_to_top));
                        attachListContainer.setVisibility(View.GONE);
                        attachListContainer.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.slide_in_from_top));
                        attachListContainer.setVisibility(View.VISIBLE);
                    }

                    if (DeviceUtils.isWaterproofDevice()) {
                        attachListContainer.setVisibility(View.GONE);
                    }
                }
                break;
            }

            case 536936464: {
                int tgid = (Integer) msg.obj;
                // Service state change with its cause in arg2. 1 means the connection was lost:
                // leave with a toast. 3 detaches once, as the service stop branch does. 2 means
                // membership ended: show a toast and remove the group.
                int reason = msg.arg2;
                if (reason == 1) {
                    if (talkGroup.getId() == tgid) {
                        exitToPrevious();
                        Toast.makeText(getApplicationContext(),
                                talkGroup.getName() + getString(R.string.text_service_disconnected), Toast.LENGTH_SHORT).show();
                    }
                } else if (reason == 3) {
                    synchronized (stateLock) {
                        if (!detached) {
                            if (pttFsm != null) {
                                detached = true;
                                pttFsm.detach(false);
                                handler.sendMessageDelayed(handler.obtainMessage(33751045), 1000L);
                            } else {
                                exitPtt();
                            }
                        }
                    }
                } else if (reason == 2) {
                    ChannelState group = MyApplication.getDataManager().getTg(tgid);
                    if (group != null) {
                        String notice = getString(R.string.ui_notice_tg_you_are_no_longer_tg_member)
                                + group.getName() + getString(R.string.text_member);
                        if (notice.length() > 0) {
                            Toast.makeText(getApplicationContext(), notice, Toast.LENGTH_SHORT).show();
                        }
                    }
                    MyApplication.getDataManager().removeTg(tgid, handler);
                }
                // Forwarded unchanged to the group detail screen when that screen is in front.
                if ("TgDetailActivity".equals(MyApplication.getCurrentActivityName())) {
                    Handler detailHandler = TgDetailActivity.instance.getHandler();
                    if (TgDetailActivity.instance != null && detailHandler != null) {
                        detailHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                    }
                }
                break;
            }

            // attach result
            case 536936705: {
                // Attach result. arg1 is 0 on success or an error code; for 32769, arg2 holds a
                // sub-code.
                int errorCode = msg.arg1;
                ((Integer) msg.obj).intValue();
                // A new attach starts clean: pending talks are dropped and the ptt view is reset.
                pendingByIndex.clear();
                resetPttView();
                attachLayout.setVisibility(View.VISIBLE);
                setMapOverlay(errorCode == 0);
                // Flag 2 marks the first result after refreshLayout. On success, an ack with code
                // 67 goes out for a launch service request, the lists and SCO are refreshed, and
                // detached is cleared. On an error, the offline text matches the code and detached
                // is set.
                if (hasFlag(2)) {
                    clearFlag(2);
                    if (errorCode == 0) {
                        if (pendingExtras != null) {
                            if (BMSShortDataEngine.getInstance() != null) {
                                BMSShortDataEngine.sendServiceAck(talkGroup.getId(), (byte) 67, pendingExtras.getInt("INTENT_PARAM_SQ_CALLER"),
                                        pendingExtras.getByte("INTENT_PARAM_SQ_CALLER_RANK"));
                            }
                            Logger.log("itrunkPttActivity", "finish attach to tg " + talkGroup.getId() + " coz of service request");
                            pendingExtras = null;
                        }
                        if (!dcgMode) {
                            attachListContainer.setVisibility(View.VISIBLE);
                        }
                        if (DeviceUtils.isWaterproofDevice()) {
                            attachListContainer.setVisibility(View.GONE);
                        }
                        isPttAvailable();
                        restoreNetworkState();
                        resetBluetoothSco();
                        detached = false;
                    } else if (errorCode == 108001) {
                        showNetworkDisabled(getString(R.string.text_network_disable_and_offline));
                        detached = true;
                    } else if (errorCode == 108003) {
                        showNetworkDisabled(getString(R.string.ui_notice_tg_timeout_and_offline));
                        detached = true;
                    } else if (errorCode == 32769) {
                        if (msg.arg2 == 1) {
                            showNetworkDisabled(getString(R.string.text_service_server_busy_try_later));
                        } else if (msg.arg2 == 2) {
                            showNetworkDisabled(getString(R.string.ui_notice_tg_you_are_not_tg_member));
                        } else if (msg.arg2 == 3) {
                            showNetworkDisabled(getString(R.string.user_state_busy_and_try_later));
                        } else {
                            showNetworkDisabled(getString(R.string.ui_notice_tg_failed_and_offline));
                        }
                        detached = true;
                    }
                } else if (errorCode == 0) {
                    if (!dcgMode) {
                        attachListContainer.setVisibility(View.VISIBLE);
                    }
                    if (DeviceUtils.isWaterproofDevice()) {
                        attachListContainer.setVisibility(View.GONE);
                    }
                    if (callPending) {
                        restoreNetworkState();
                    }
                    isPttAvailable();
                    detached = false;
                    synchronized (this) {
                        attachToken = 0;
                    }
                } else if (errorCode == 108001) {
                    if (!finishing) {
                        showNetworkDisabled(getString(R.string.text_network_disable_and_offline));
                    }
                    detached = true;
                } else if (errorCode == 108003) {
                    if (!finishing) {
                        showNetworkDisabled(getString(R.string.text_network_break_try_recovering));
                    }
                    detached = true;
                } else if (errorCode == 32769) {
                    // Rejection 32769 also hides the member box and shows the disabled view.
                    attachListContainer.setVisibility(View.GONE);
                    disabledLayout.setVisibility(View.VISIBLE);
                    if (!finishing) {
                        if (msg.arg2 == 1) {
                            showNetworkDisabled(getString(R.string.text_service_server_busy_try_later));
                        } else if (msg.arg2 == 2) {
                            showNetworkDisabled(getString(R.string.ui_notice_tg_you_are_not_tg_member));
                        } else if (msg.arg2 == 3) {
                            showNetworkDisabled(getString(R.string.user_state_busy_and_try_later));
                        } else {
                            showNetworkDisabled(getString(R.string.ui_notice_tg_failed_and_offline));
                        }
                    }
                    detached = true;
                }

                // On the map page, the screen subscribes again to GPS updates for this group.
                if (mapMode) {
                    if (BMSShortDataEngine.getInstance() != null) {
                        BMSShortDataEngine.registerGlobalHandler(talkGroup.getId(), handler);
                    }
                    mapMode = true;
                }
                // Broadcasts the group name so that other components can show it.
                if (talkGroup != null) {
                    Intent intent = new Intent("COM.ZOM.ITRUNK.ATTACH.TG.NAME");
                    intent.putExtra("tg-name", talkGroup.getName());
                    MyApplication.getInstance().sendBroadcast(intent);
                }

                // The engine may be absent; the exception is only logged.
                try {
                    BMSShortDataEngine.getInstance().refreshForeground();
                } catch (Exception e) {
                    Logger.log(100, "itrunkPttActivity", e);
                }
                break;
            }

            // PTT_RSP_RT_ON
            case 536936706: {
                // Talk request reply. On success with a valid id for this group, id 1 is the
                // provisional grant: it plays tone 19 and posts a runnable 100 ms later. A real id
                // goes to handleRspRtOn, marks the own position (-1) on the map, sets the title
                // and plays tone 19. An id with zero fields releases the key unless impolite mode
                // is on; in that mode it still reaches handleRspRtOn.
                if (msg.arg1 == 0) {
                    PttId call = (PttId) msg.obj;
                    if (call != null && talkGroup.getId() == call.tgid) {
                        if (call.caller != 0 && call.ptt != 0) {
                            if (call.ptt == 1) {
                                if (toneGenerator != null) {
                                    toneGenerator.startTone(19, 100);
                                }
                                handler.postDelayed(new EnableReceiveRunnable(this), 100L);
                                break;
                            }
                        } else if (!SettingsStore.isImpoliteMode()) {
                            Logger.log(40, "itrunkPttActivity", "get PTT_RSP_RT_ON eventId with invalid caller or pttid");
                            if (MyApplication.isTgidMatch(talkGroup.getId())) {
                                onPttReleased();
                            }
                            return false;
                        }

                        handleRspRtOn(call);

                        if (MyApplication.getDataManager().getUser(call.caller) != null && mapMode) {
                            MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                            if (mapView != null) {
                                mapView.setUidAsCaller(0);
                                mapView.setUidAsCaller(-1);
                            }
                        }

                        updateTitle(getString(R.string.ptt_state_im_talking));
                        if (!SettingsStore.isImpoliteMode()) {
                            if (toneGenerator != null) {
                                toneGenerator.startTone(19, 100);
                            }
                            handler.postDelayed(new TalkingToneTask(this), 100L);
                        }
                        attachToken = 0;
                        MyApplication.isTgidMatch(talkGroup.getId());
                        break;
                    }
                    // A grant that belongs to another group lets the lock key go.
                    if (MyApplication.isTgidMatch(talkGroup.getId())) {
                        onPttReleased();
                    }
                    return false;
                }

                // 32771 means the request waits for the other side. obj holds the group id, and
                // arg2 holds a code that picks the hint for consoles and direct calls.
                if (msg.arg1 == 32771) {
                    int tgid = (Integer) msg.obj;
                    if (talkGroup.getId() != tgid) {
                        return false;
                    }
                    if (consoleMode) {
                        String hint = getString(R.string.call_state_wait_console_call_back);
                        handlePttRequestError(msg.arg1, 0, hint);
                        break;
                    }
                    if (dcgMode) {
                        if (msg.arg2 == 68) {
                            String hint = getString(R.string.ui_notice_contacts_peer_offline);
                            handlePttRequestError(msg.arg1, 0, hint);
                            break;
                        }
                        if (msg.arg2 == 69) {
                            String hint = getString(R.string.ui_notice_contacts_peer_busy);
                            handlePttRequestError(msg.arg1, 0, hint);
                            break;
                        }
                        if (msg.arg2 == 65) {
                            String hint = getString(R.string.call_state_wait_user_call_back);
                            handlePttRequestError(msg.arg1, 0, hint);
                            break;
                        }
                        if (msg.arg2 == 66) {
                            String hint = getString(R.string.ui_notice_contacts_peer_ringing);
                            handlePttRequestError(msg.arg1, 0, hint);
                            break;
                        }
                        if (msg.arg2 == 67) {
                            String hint = getString(R.string.call_state_user_is_online);
                            handlePttRequestError(msg.arg1, 0, hint);
                        }
                    }
                    break;
                }

                // Other failures let the key go first. The reason text is then chosen from the
                // error code and passed, with arg2, to handlePttRequestError.
                if (MyApplication.isTgidMatch(talkGroup.getId())) {
                    onPttReleased();
                }
                int tgid = (Integer) msg.obj;
                if (talkGroup.getId() != tgid) {
                    return false;
                }
                String reason = "";
                if (msg.arg1 == 108001) {
                    reason = getString(R.string.request_state_network_error);
                } else if (msg.arg1 == 108003) {
                    reason = !dcgMode && !consoleMode ? getString(R.string.request_state_timeout)
                            : getString(R.string.ui_notice_contacts_peer_offline);
                } else if (msg.arg1 == 108004) {
                    reason = getString(R.string.ptt_state_fsm_error);
                }
                handlePttRequestError(msg.arg1, msg.arg2, reason);
                break;
            }

            // PTT_RSP_RT_OFF
            case 536936707: {
                if (!dcgMode && !consoleMode) {
                    updateTitle(talkGroup.getName());
                } else {
                    updateOwnerTitle();
                }
                if (mapMode) {
                    MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                    if (mapView != null) {
                        mapView.setUidAsCaller(0);
                    }
                }

                // Impolite mode with no payload is treated as a failed send (108002) of the own
                // provisional id 1.
                if (SettingsStore.isImpoliteMode() && msg.obj == null) {
                    PttId own = new PttId();
                    own.tgid = talkGroup.getId();
                    own.caller = SettingsStore.getUserId();
                    own.ptt = 1;
                    procEvent_N_OK_RSP_RT_OFF(own, 108002);
                    break;
                }

                PttId call = (PttId) msg.obj;
                if (call == null) {
                    Log.w("itrunkPttActivity", "get PTT_RSP_RT_OFF eventId with no callInfo");
                    return false;
                }
                if (call.caller == 0 || call.ptt == 0) {
                    Logger.log(40, "itrunkPttActivity", "get PTT_RSP_RT_OFF eventId with invalid caller or pttid");
                    return false;
                }

                // 108006 carries the real result in arg2: 0 is success, and 32770 or 108003 is a
                // failure with a long vibration and a toast; other arg2 values do nothing here.
                // 108005 marks a provisional result in fakePttActive. arg1 0 is a plain success,
                // 108001 and 108002 are failures, and any other code counts as success only
                // outside the lock group.
                if (msg.arg1 == 108006) {
                    fakePttActive = false;
                    if (msg.arg2 != 0) {
                        if (msg.arg2 == 32770 || msg.arg2 == 108003) {
                            vibrateFeedback(1);
                            Toast.makeText(this, getString(R.string.ptt_state_last_ptt_failed), Toast.LENGTH_SHORT).show();
                            procEvent_N_OK_RSP_RT_OFF(call, msg.arg2);
                        }
                    } else {
                        procEvent_OK_RSP_RT_OFF(call);
                    }
                } else if (msg.arg1 == 108005) {
                    fakePttActive = true;
                    if (toneGenerator != null) {
                        toneGenerator.startTone(28, 100);
                    }
                    procEvent_OK_RSP_RT_OFF(call);
                } else if (msg.arg1 == 0) {
                    if (toneGenerator != null) {
                        toneGenerator.startTone(28, 100);
                    }
                    procEvent_OK_RSP_RT_OFF(call);
                } else {
                    if (toneGenerator != null) {
                        toneGenerator.startTone(28, 100);
                    }
                    if (msg.arg1 == 108001 || msg.arg1 == 108002) {
                        procEvent_N_OK_RSP_RT_OFF(call, msg.arg1);
                    } else if (!MyApplication.isTgidMatch(talkGroup.getId())) {
                        procEvent_OK_RSP_RT_OFF(call);
                    }
                }

                // Lock group: the key is let go (except on 108003) and pressed again after 1 s.
                if (MyApplication.isTgidMatch(talkGroup.getId())) {
                    if (msg.arg1 != 108003) {
                        onPttReleased();
                    }
                    handler.sendEmptyMessageDelayed(33751051, 1000L);
                }
                break;
            }

            case 536936708: {
                // Left-message start reply. Success goes to procEvent_OK_RSP_NRT_ON; a failure for
                // this group passes on the code and the obj text.
                if (msg.arg1 == 0) {
                    procEvent_OK_RSP_NRT_ON((PttId) msg.obj);
                    break;
                }
                int tgid = (Integer) msg.obj;
                if (talkGroup.getId() != tgid) {
                    return false;
                }
                procEvent_N_OK_RSP_NRT_ON(msg.arg1, String.valueOf(msg.obj));
                break;
            }

            case 536936709: {
                // Left-message end reply. 0 is success; otherwise the error code is passed on.
                PttId call = (PttId) msg.obj;
                if (msg.arg1 == 0) {
                    handleRspNrtOff(call);
                    break;
                }
                handleNrtOffFailed(call, msg.arg1);
                break;
            }

            case 536936710:
                handleRspNrtCancel((PttId) msg.obj);
                break;

            case 536936711: {
                // Playback of a list item finished.
                PttId call = (PttId) msg.obj;
                int err = msg.arg1;
                handleAudioPlayResponse(call);
                break;
            }

            case 536936712:
                handleNrtResendResponse((PttId) msg.obj, msg.arg1);
                break;

            case 536936713:
                // Reply to calling the offline members of this group. A toast reports success, a
                // network failure, or the server text held in obj.
                if (((Integer) msg.obj).intValue() != talkGroup.getId()) {
                    return false;
                }
                if (msg.arg1 == 0) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_service_call_offline_member_success), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (msg.arg1 == 108001) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_service_call_offline_member_failed_net), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (msg.obj != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_service_call_offline_member_failed) + ":" + (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(getApplicationContext(),
                        getString(R.string.text_service_call_offline_member_failed_net), Toast.LENGTH_SHORT).show();
                break;

            // RSP_DETACH
            case 536936714:
                // Detach reply. A pending group switch is loaded from pendingIntent and the screen
                // rebuilt, without touching the channel.
                if (pendingIntent != null) {
                    if (readIntentExtras(pendingIntent)) {
                        PrefUtils.putInt("active_tgid", talkGroup.getId());
                        refreshLayout();
                        initListeners();
                        pendingIntent = null;
                    }
                    break;
                }
                // Otherwise the reply counts only while a channel is held. The reference is
                // dropped first, so the replacement below starts from null.
                if (pttFsm != null) {
                    pttFsm = null;
                    int tgid = (Integer) msg.obj;
                    if (talkGroup.getId() != tgid) {
                        return true;
                    }
                    // A waiting service request moves the screen to its group. With the trunk path
                    // on, a new channel is fetched and attached in the mode given by the caller's
                    // width value; missing data is only logged. The request is consumed either
                    // way.
                    if (pendingServiceRequest != null) {
                        talkGroup = MyApplication.getDataManager().getTg(pendingServiceRequest.tg);
                        callerId = pendingServiceRequest.caller;
                        if (talkGroup != null) {
                            if (canVolumeUp()) {
                                pttFsm = MyApplication.getPttFsm(talkGroup.getId(), handler);
                                if (pttFsm == null) {
                                    Logger.log(100, "itrunkPttActivity", "no corresponding pttFsm!");
                                    Toast.makeText(this, getString(R.string.ptt_state_unavailable),
                                            Toast.LENGTH_SHORT).show();
                                    unregisterListeners();
                                    MyApplication.unregisterActivity(pageName);
                                    finish();
                                } else if (callerId != 0) {
                                    ConfigData peer = MyApplication.getDataManager().getUser(callerId);
                                    if (peer != null) {
                                        if (peer.getWidth() != 0) {
                                            activeGroupId = peer.getWidth();
                                            pttFsm.setMode(peer.getWidth());
                                            pttFsm.attach();
                                        } else {
                                            Logger.log(80, "itrunkPttActivity", "peer" + peer.getId() + "'s dcg is null");
                                        }
                                    } else {
                                        Logger.log(80, "itrunkPttActivity", "we don't have caller" + callerId + "'s profile");
                                    }
                                }
                                pendingServiceRequest = null;
                                break;
                            }
                            Logger.log("itrunkPttActivity", "skip unproc_home_service_request coz of itrunk has been turned off");
                            pendingServiceRequest = null;
                            break;
                        }
                        Logger.log(80, "itrunkPttActivity", "unknown home_service_request.tgid: " + pendingServiceRequest.tg);
                    }
                    // When skipDetachRsp is set, handling of the reply ends here.
                    if (skipDetachRsp) {
                        return false;
                    }
                    Logger.log("itrunkPttActivity", "UI get RSP_DETACH");
                    // The reply has arrived, so the timeout message is withdrawn before exiting.
                    handler.removeMessages(33751045);
                    // On Hct6753 devices with both modes at 1 (trunk path off), the screen stays
                    // open for the media path.
                    if (DeviceUtils.isHct6753Device()) {
                        if (lastPrimaryState == 1 && lastSecondaryState == 1) {
                            break;
                        }
                        exitPtt();
                        break;
                    }
                    exitPtt();
                }
                break;

            case 805310721:
                // Media attach results for the two device families. 0 turns the DMR label on;
                // anything else dims it.
                if (msg.arg1 == 0) {
                    setVideoOverlay(true);
                } else {
                    setVideoOverlay(false);
                }

                try {
                    BMSShortDataEngine.getInstance().refreshForeground();
                } catch (Exception e) {
                    Logger.log(100, "itrunkPttActivity", e);
                }
                break;

            case 805318913:
                if (msg.arg1 == 0) {
                    setVideoOverlay(true);
                    break;
                }
                setVideoOverlay(false);
                break;

            default:
                Logger.log(80, "itrunkPttActivity", String.format(Locale.US, "unhandle 0x%x", Integer.valueOf(msg.what)));
                break;
        }
        return true;
    }

    /**
     * Stores the new intent so that onResume sees a different INTENT_PARAM_TG_ID and starts the
     * group switch.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Builds the view, registers the receivers and delegates, and loads the group. When
     * readIntentExtras returns false, the layout is built later by the reply that completes the
     * data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        LayoutInflater inflater = getLayoutInflater();

        // Primary devices use a separate layout file.
        if (DeviceUtils.isPrimaryDevice())
        {
            rootView = inflater.inflate(R.layout.activity_ptt_itrunk_t2, null);
        }
        else
        {
            rootView = inflater.inflate(R.layout.activity_ptt_itrunk, null);
        }

        rootView.setOnTouchListener(new HideKeyboardOnTouchListener(this));

        // This model hides the navigation bar in immersive mode, so the bar returns only on a
        // swipe. onResume sets the same flags again on Hct6753 devices after a pause.
        if (DeviceUtils.getModel().equals("hct6753_65u_b_l1"))
        {
            /* hide the navigation bar on this model */
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
        }
        setContentView(rootView);

        bottomLayout = (LinearLayout) findViewById(R.id.tab_bar);
        bluetoothIcon = (ImageView) findViewById(R.id.bluetooth);
        actionRadioCalledYes = (TextView) findViewById(R.id.action_radio_called_yes);
        actionRadioCalledNo = (TextView) findViewById(R.id.action_radio_called_no);
        iconFifth = (ImageView) findViewById(R.id.ptt_im_indicator);
        iconSixth = (ImageView) findViewById(R.id.tab_map_img);
        iconSeventh = (ImageView) findViewById(R.id.tab_ptt_list_img);
        iconEighth = (ImageView) findViewById(R.id.tab_im_img);
        iconSecond = (ImageView) findViewById(R.id.tab_im_more);
        iconThird = (ImageView) findViewById(R.id.tab_im_new);
        inputText = (EditText) findViewById(R.id.tab_im_input);
        pttButton = (ImageView) findViewById(R.id.tab_tg_ptt);
        listLayout = (RelativeLayout) findViewById(R.id.tab_tg_ptt_container);
        actionRadioCalledContainer = (LinearLayout) findViewById(R.id.action_radio_called_container);
        attachLayout = (LinearLayout) findViewById(R.id.member_list);
        bottomLayout2 = (LinearLayout) findViewById(R.id.tab_map);
        controlLayout = (LinearLayout) findViewById(R.id.tab_ptt_list);
        contactRow = (RelativeLayout) findViewById(R.id.tab_im);
        acceptContainer = (RelativeLayout) findViewById(R.id.accept_container);
        busyRow = (RelativeLayout) findViewById(R.id.refuse_container);
        memberRootLayout = (RelativeLayout) findViewById(R.id.mode_container);
        callPanel = (LinearLayout) findViewById(R.id.tab_im_input_container);
        contentLayout = (LinearLayout) findViewById(R.id.call_alert_container);
        avatarView = (ImageView) findViewById(R.id.btn_ptt_activity_back);
        closeImage = (ImageView) findViewById(R.id.btn_tg_detail);
        attachListMoreButton = (ImageView) findViewById(R.id.btn_attach_list_more);
        pttIcon = (ImageView) findViewById(R.id.notification_from_head);
        lockIcon = (ImageView) findViewById(R.id.btn_notification_close);
        attachListContainer = (RelativeLayout) findViewById(R.id.attach_list_container);
        disabledLayout = (RelativeLayout) findViewById(R.id.notification_container);
        attachList = (TextView) findViewById(R.id.attach_list);
        actionRadioCalledHint = (TextView) findViewById(R.id.action_radio_called_hint);
        expandHint = (TextView) findViewById(R.id.unattach_list);
        networkStatusText = (TextView) findViewById(R.id.notification);
        pttHint = (TextView) findViewById(R.id.ptt_hint);
        actionText = (TextView) findViewById(R.id.ptt_im_hint);
        pttTouchView = (TextView) findViewById(R.id.simulate_ind);
        titleText = (TextView) findViewById(R.id.ptt_activity_title);
        tabImTxt = (TextView) findViewById(R.id.tab_im_txt);
        tabPttListTxt = (TextView) findViewById(R.id.tab_ptt_list_txt);
        hintText = (TextView) findViewById(R.id.tab_map_txt);
        callerName = (TextView) findViewById(R.id.caller_name);
        alertNotification = (TextView) findViewById(R.id.alert_notification);
        itrunkState = (TextView) findViewById(R.id.itrunk_state);
        dmrState = (TextView) findViewById(R.id.dmr_state);
        gatewayState = (TextView) findViewById(R.id.gateway_state);
        viewPager = (MyViewPaper) findViewById(R.id.content_main_itrunk_viewpager);

        // Listeners added here are removed in onDestroy.
        FunctionDelegate.getInstance().addPttListener(this);

        // register with the alarm receiver only once
        BroadCastR_NetStatus.getInstance().addListener(this);
        /** 注册蓝牙广播 */
        BroadCastR_BlueTooth.getInstance().addListener(this);
        BroadCastR_Phone.getInstance().addListener(this);
        BroadCastR_HeadSet.getInstance().addListener(this);

        FunctionDelegate.getInstance().addKnobListener(this);

        // Both bitmaps are recycled in onDestroy.
        avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.itrunk_user);
        cachedAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.itrunk_user_white);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // ToneGenerator creation can fail. The field then stays null, and every use checks it
        // first.
        try
        {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }
        catch (Exception e)
        {

        }

        // The layout is built here only when the group is ready now.
        if (readIntentExtras(getIntent()))
        {
            refreshLayout();

            initListeners();

            // Direct calls and contact launches mark the fragments' margins as already adjusted;
            // other launches reset them.
            if (dcgMode || active)
            {
                ((itrunkImViewFragment) imViewFragment).topMarginAdjusted = true;
                ((itrunkPttListFragment) listFragment).marginAdjusted = true;
            }
            else
            {
                ((itrunkImViewFragment) imViewFragment).resetTopMargin();
                ((itrunkPttListFragment) listFragment).resetMargin();
            }
        }

        // Waterproof devices have no tab bar, no attach box, no detail button and no swiping. The
        // sizes set below are in pixels, because LayoutParams take pixels.
        if (DeviceUtils.isWaterproofDevice())
        {
            bottomLayout.setVisibility(View.GONE);
            attachListContainer.setVisibility(View.GONE);
            closeImage.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.bottomMargin = 0;
            viewPager.setLayoutParams(params);
            viewPager.setScanScroll(false);


            RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.action_bar);
            RelativeLayout.LayoutParams actionBarParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
            actionBarParams.height = 50;
            actionBar.setLayoutParams(actionBarParams);
            titleText.setTextSize(23);


            RelativeLayout.LayoutParams avatarViewParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            avatarViewParams.width = 45;
            avatarViewParams.height = 45;
            avatarView.setLayoutParams(avatarViewParams);
        }
    }

    /**
     * Shows page ID (0 map, 1 voice list, 2 messages). It sets tab visibility and highlight, the
     * title and the GPS subscription, then updates callMode and the pager. Ids outside 0 to 2 only
     * clear mapMode and flagT.
     */
    private void switchFragment(int ID)
    {
        // selected fragment UI
        switch(ID)
        {
            case 0: // map page
                // In a direct call the map page hides the attach box.
                if (dcgMode)
                {
                    attachListContainer.setVisibility(View.GONE);
                }
                if (!(dcgMode || consoleMode))
                    closeImage.setVisibility(View.VISIBLE);
                else
                    closeImage.setVisibility(View.GONE);

                // Known and primary devices show a tab bar with the selected tab highlighted;
                // other devices toggle a smaller set of rows.
                if (DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice())
                {

                    bottomLayout2.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    contactRow.setVisibility(View.VISIBLE);
                    iconSixth.setImageResource(R.drawable.itrunk_map_sel);
                    iconSeventh.setImageResource(R.drawable.itrunk_voice);
                    iconEighth.setImageResource(R.drawable.itrunk_media);
                    hintText.setTextColor(0xFF1E2F37);
                    tabPttListTxt.setTextColor(0xFFFFFFFF);
                    tabImTxt.setTextColor(0xFFFFFFFF);

                }
                else
                {
                    bottomLayout2.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                    contactRow.setVisibility(View.VISIBLE);
                }
                callPanel.setVisibility(View.GONE);

                mapMode = true;
                flagT = false;

                // The map view may not exist yet, in which case a task retries after 1 s.
                if (((itrunkMapViewFragment) mapFragment).mapView != null)
                {
                    ((itrunkMapViewFragment) mapFragment).mapView.moveToMyLocation();
                }
                else
                {
                    handler.postDelayed(new MapViewRefreshTask(this), 1000);
                }

                // The map page subscribes to GPS notices for the group; the other pages
                // unsubscribe.
                if (BMSShortDataEngine.getInstance() != null)
                {
                    BMSShortDataEngine.registerGlobalHandler(talkGroup.id, handler);
                }

                break;

            case 1: // voice page


                if (!(dcgMode || consoleMode))
                    closeImage.setVisibility(View.VISIBLE);
                else
                    closeImage.setVisibility(View.GONE);

                if (DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice())
                {
                    bottomLayout2.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    contactRow.setVisibility(View.VISIBLE);
                    iconSixth.setImageResource(R.drawable.itrunk_map);
                    iconSeventh.setImageResource(R.drawable.itrunk_voice_sel);
                    iconEighth.setImageResource(R.drawable.itrunk_media);
                    hintText.setTextColor(0xFFFFFFFF);
                    tabPttListTxt.setTextColor(0xFF1E2F37);
                    tabImTxt.setTextColor(0xFFFFFFFF);
                }
                else
                {
                    bottomLayout2.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    contactRow.setVisibility(View.VISIBLE);
                }
                callPanel.setVisibility(View.GONE);
                // A direct call shows the peer's name, falling back to a fixed unknown-user text.
                if (callerId != 0)
                {
                    ConfigData owner = MyApplication.getDataManager().getUser(callerId);
                    if (owner != null)
                    {
                        titleText.setText(owner.summary);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.text_unknown_user));
                        Logger.log(0x50, "itrunkPttActivity", "no owner for tg " + talkGroup.id);
                    }
                }
                else
                {
                    titleText.setText(talkGroup.getName());
                }
                avatarView.setImageResource(R.drawable.itrunk_back);

                if (BMSShortDataEngine.getInstance() != null)
                {
                    BMSShortDataEngine.unregisterGlobalHandler(talkGroup.id, handler);
                }

                mapMode = false;
                flagT = false;

                break;

            case 2: // message page

                // The messages page opened from a contact launch outside a direct call hides the
                // ptt container and the attach box.
                if (active && !dcgMode)
                {
                    listLayout.setVisibility(View.GONE);
                    attachListContainer.setVisibility(View.GONE);
                }
                else
                {
                    listLayout.setVisibility(View.VISIBLE);
                    if (dcgMode)
                    {
                        attachListContainer.setVisibility(View.GONE);
                    }
                    else
                    {
                        attachListContainer.setVisibility(View.VISIBLE);
                    }
                }

                if (DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice())
                {
                    bottomLayout2.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    contactRow.setVisibility(View.VISIBLE);
                    iconSixth.setImageResource(R.drawable.itrunk_map);
                    iconSeventh.setImageResource(R.drawable.itrunk_voice);
                    iconEighth.setImageResource(R.drawable.itrunk_media_sel);
                    hintText.setTextColor(0xFFFFFFFF);
                    tabPttListTxt.setTextColor(0xFFFFFFFF);
                    tabImTxt.setTextColor(0xFF1E2F37);

                }
                else
                {
                    closeImage.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    contactRow.setVisibility(View.GONE);
                }
                callPanel.setVisibility(View.VISIBLE);

                // Opening messages marks the group's messages read and hides both unread markers.
                if (talkGroup != null)
                {
                    MyApplication.getDataManager().clearUnread(talkGroup.id);
                }

                if (imViewFragment != null)
                {
                    itrunkImViewFragment frag = (itrunkImViewFragment) imViewFragment;
                    if (frag.adapter != null)
                    {
                        frag.adapter.notifyDataSetChanged();
                    }
                }

                iconThird.setVisibility(View.GONE);
                iconFifth.setVisibility(View.GONE);

                actionText.setVisibility(View.GONE);
                inputText.setVisibility(View.VISIBLE);
                if (callerId != 0)
                {
                    ConfigData owner = MyApplication.getDataManager().getUser(callerId);
                    if (owner != null)
                    {
                        titleText.setText(owner.summary);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.text_unknown_user));
                        Logger.log(0x50, "itrunkPttActivity", "no owner for tg " + talkGroup.id);
                    }
                }
                else
                {
                    titleText.setText(talkGroup.getName());
                }
                avatarView.setImageResource(R.drawable.itrunk_back);

                if (BMSShortDataEngine.getInstance() != null)
                {
                    BMSShortDataEngine.unregisterGlobalHandler(talkGroup.id, handler);
                }

                flagT = true;
                mapMode = false;

            break;

            default:

                mapMode = false;
                flagT = false;
                Logger.log(0x50, "itrunkPttActivity", "not invade fragment ID: " + ID);
            break;
        }
        if (DeviceUtils.isWaterproofDevice())
        {
            attachListContainer.setVisibility(View.GONE);
        }
        // Only a real page change moves the pager. defaultPage remembers the page that was left,
        // and the back key uses it in simple mode.
        synchronized (itrunkPttActivity.this)
        {
            if (callMode != ID)
            {
                defaultPage = callMode;
                callMode = ID;
                viewPager.setCurrentItem(ID);
            }
        }

        /** 通话状态下切换到其他页面 */
        if (callMode != 1 && pttFsm != null)
        {
            // Off the voice page, another user's running talk stays visible in the title. A
            // missing profile throws, and the exception is only logged.
            PttId pttId = pttFsm.getCurrentCall();
            if (pttId != null && pttId.caller != SettingsStore.getUserId())
            {
                try
                {
                    ConfigData owner = MyApplication.getDataManager().getUser(pttId.caller);
                    String talking = owner.summary +" " + getString(R.string.ptt_state_talking);
                    updateTitle(talking);
                }
                catch (Exception e)
                {
                   Logger.logException(0x50, "itrunkPttActivity", e);
                }
            }
        }
    }

    /**
     * Runs on every return to the screen. After a pause it checks everything again: it switches
     * group if the intent asks for a different one, leaves if the user is no longer a member,
     * reloads the group, reattaches and restores the talk display. It then handles the lock group
     * re-press and the offline banner.
     */
    @Override
    public void onResume() {
        super.onResume();

        MyApplication.setCurrentActivityName("itrunkPttActivity");
        FunctionDelegate.getInstance().addFragmentListener(this);

        if (mapMode
                && ((itrunkMapViewFragment) mapFragment).mapView != null) {
            ((itrunkMapViewFragment) mapFragment).mapView.onResume();
        }

        if (wasPaused) {

            if (DeviceUtils.isHct6753Device()) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }

            // The intent names another group. The current group is recorded as previous, together
            // with its mode bundle, and the channel detaches; the RSP_DETACH branch then loads the
            // pending intent. Without a channel, that reply is posted directly.
            if (getIntent().hasExtra("INTENT_PARAM_TG_ID") && talkGroup != null
                    && talkGroup.id != getIntent().getIntExtra("INTENT_PARAM_TG_ID", 0)) {
            	//用于切换
                attachFailed = true;
                pendingIntent = getIntent();
                if (talkGroup != null) {
                    pendingIntent.putExtra("INTENT_PARAM_PREVIOUS_TG_ID", talkGroup.id);
                    Bundle b = new Bundle();
                    b.putBoolean("INTENT_PARAM_DCG", dcgMode);
                    b.putBoolean("INTENT_PARAM_CONSOLE", consoleMode);
                    b.putInt("INTENT_PARAM_DCG_PEER", callerId);
                    pendingIntent.putExtra("INTENT_PARAM_PREVIOUS_TG_BUNDLE", b);
                }
                setIntent(pendingIntent);

                if (pttFsm != null) {
                    pttFsm.detach(false);
                    pttFsm = null;
                } 
                else if (handler != null) {
                    handler.sendEmptyMessage(536936714);
                }

                wasPaused = false;
                attachFailed = false;

                return;
            }

            // leave unless the user still belongs to the talk group (dcg and console always stay)
            boolean missedLeave = true;
            if (this.talkGroup != null) {
                if (this.dcgMode || this.consoleMode) {
                    missedLeave = false;
                } else {
                    int[] maskedIndexes = talkGroup.getMaskIndexes();
                    if (maskedIndexes != null) {
                        for (int i = 0; i < maskedIndexes.length; i++) {
                            if (maskedIndexes[i] == SettingsStore.getUserId()) {
                                missedLeave = false;
                                break;
                            }
                        }
                    }
                }
            }

            // The user is no longer a member: the channel detaches with argument true, the main
            // screen opens and this one finishes.
            if (missedLeave) {
                if (this.pttFsm != null) {
                    this.pttFsm.detach(true);
                }
                startActivity(new Intent(this, itrunkMainActivity.class));
                unregisterListeners();
                MyApplication.unregisterActivity(pageName);
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_right);
                
                return;
            }

            // Takes a fresh copy of the group from DataManager. A missing group means it was
            // removed, so the user goes back to main.
            this.talkGroup = MyApplication.getDataManager().getTg(this.talkGroup.id);
            
            /** fetch the target tg again. */
            if (this.talkGroup == null) {
                Logger.log(100, "itrunkPttActivity", "no corresponding tgInfo!");
                startActivity(new Intent(this, itrunkMainActivity.class));
                overridePendingTransition(R.anim.slide_out_to_right, 0);
                unregisterListeners();
                MyApplication.unregisterActivity(pageName);
                finish();
                return;
            }
            
            if (this.callerId != 0) {
                ConfigData data = MyApplication.getDataManager().getUser(callerId);
                if (data != null) {
                	this.titleText.setText(data.summary);
                } 
                else {
                	this.titleText.setText(getString(R.string.text_unknown_user));
                    Logger.log(80, "itrunkPttActivity",
                            "no owner for tg " + this.talkGroup.id);
                }
            }
            else{
            	this.titleText.setText(this.talkGroup.getName());
            }
        
            
            // Reattaches after the pause.
            if (this.pttFsm != null) {
                pttFsm.attach();
            }
            attachFailed = false;

            if (this.listFragment != null) {
                ((itrunkPttListFragment) this.listFragment).loadPttList();
            }
            
            // With the trunk path on, the screen shows another user's running talk, or the own
            // granted talk through handleRspRtOn, or resets to idle when neither exists. This is
            // skipped while alarmPending is set.
            if (talkGroup != null && handler != null && canVolumeUp()) {
                pttFsm = MyApplication.getPttFsm(talkGroup.id, handler);
                if (!alarmPending && pttFsm != null) {
                    PttId id = pttFsm.getCurrentCall();
                    if (id != null && id.caller != SettingsStore.getUserId()) {
                        onCallStateChanged(id);
                        try {
                        	updateTitle(MyApplication.getDataManager().getUser(id.caller).summary + " " + getString(R.string.ptt_state_talking));
                        } catch (Exception e) {
                            Logger.logException(80, "itrunkPttActivity", e);
                        }
                    } else {
                        id = pttFsm.getCurrentId();
                        if (id != null) {
                            if (id.caller == SettingsStore.getUserId())
                                handleRspRtOn(id);
                        } else {
                        	resetPttView();
                            pttState = 0;
                        }
                    }
                }
            }
        } 
        else if (this.talkGroup == null) {
            // No group and no query in flight (flags 512 and 32), so there is nothing to show.
            if (!hasFlag(512)
                    && !hasFlag(32)) {
                Logger.log(100, "itrunkPttActivity", "no corresponding tgInfo!");
                startActivity(new Intent(this, itrunkMainActivity.class));
                overridePendingTransition(R.anim.slide_out_to_right, 0);
                unregisterListeners();
                MyApplication.unregisterActivity(pageName);
                finish();
                return;
            }
        } 
        else if (!active || callMode != 2) {
            // Records the active group and the peer in preferences, except for a contact launch on
            // the messages page.
            PrefUtils.putInt("active_tgid", talkGroup.id);
            if (callerId != 0) {
                PrefUtils.putInt("dcg_callerid", callerId);
            } else {
                PrefUtils.putInt("dcg_callerid", 0);
            }
        }

        // Lock group. A direct call clears the filter and stops re-presses, returning before the
        // network check. Otherwise a press is queued unless speakerMuted shows one is already
        // down.
        if (talkGroup != null && MyApplication.isTgidMatch(talkGroup.id)) {
            if (dcgMode) {
                MyApplication.setFilterTgid(0);
                handler.removeMessages(33751051);
                return;
            } 
            else if (!MyApplication.speakerMuted) {
                handler.sendEmptyMessageDelayed(33751051, 300);
            }
        } 
        else {
            handler.removeMessages(33751051);
        }

        // No network type, or a link that is not ready, shows the offline banner.
        if (BroadCastR_NetStatus.getInstance().getNetworkType() == 0) {
            showNetworkDisabled(getString(R.string.text_network_disable_and_offline));
        } 
        else if (!MyApplication.getLinkManager().isLinkReady()) {
            showNetworkDisabled(getString(R.string.text_network_disable_and_offline));
        }

        wasPaused = false;
        attachFailed = false;
    }

    /**
     * Pauses the map view and stops the replay of the selected item, then removes the fragment
     * listener that onResume added.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mapMode
                && ((itrunkMapViewFragment) mapFragment).mapView != null) {
            ((itrunkMapViewFragment) mapFragment).mapView.onPause();
        }

        wasPaused = true;
        if (selectionMode && selectedItemId != 0) {
            PttMessage item = ((itrunkPttListFragment) listFragment)
                    .findItemById(selectedItemId);
            if (item != null) {
                onTgLongPress(item);
            }
        }        

        FunctionDelegate.getInstance().removeFragmentListener(this);
    }

    /**
     * The map view keeps its own state in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapMode && ((itrunkMapViewFragment) mapFragment).mapView != null) {
            ((itrunkMapViewFragment) mapFragment).mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Sets destroyed so that queued messages are swallowed, stops the simulation, and clears the
     * lock filter and the dcg peer preference. It then removes the listeners added in onCreate and
     * frees the tone generator and the bitmaps.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        destroyed = true;
        attachFailed = true;

        if (MyApplication.simulatePttFlag) {
            handler.removeMessages(33751044);
            handler.removeMessages(33751043);
            if (downEvent != null) {
                downEvent.recycle();
                downEvent = null;
            }
            if (upEvent != null) {
                upEvent.recycle();
                upEvent = null;
            }
            // The timer exists only when both simulation and timed switching were on in
            // initListeners.
            if (MyApplication.timedSwitchEnabled) {
                timerTask.cancel();
                timer.cancel();
                callback = null;
            }
        }
        if (talkGroup != null && MyApplication.isTgidMatch(talkGroup.id)) {
            MyApplication.setFilterTgid(0);
        }
        PrefUtils.putInt("dcg_callerid", 0);

        FunctionDelegate.getInstance().removePttListener(this);
        BroadCastR_BlueTooth.getInstance().removeListener(this);
        BroadCastR_Phone.getInstance().removeListener(this);
        BroadCastR_HeadSet.getInstance().removeListener(this);
        BroadCastR_NetStatus.getInstance().removeListener(this);

        FunctionDelegate.getInstance().removeKnobListener(this);
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        if (cachedAvatar != null && !cachedAvatar.isRecycled()) {
            cachedAvatar.recycle();
            cachedAvatar = null;
        }
        instance = null;

        // After an exit by knob, the group list is told which page was open: 0 for the map, 2 for
        // messages, 1 otherwise.
        if (exitRequested) {
            exitRequested = false;
            Handler tgHandler = itrunkTgListFragment.getHandler();
            if (tgHandler != null) {
                int type = mapMode ? 0 : (imMode ? 2 : 1);
                tgHandler.obtainMessage(33751050,
                        type, 0).sendToTarget();
            }
        }
    }

    /** Reads the launch extras; returns true once the talk group is known and ready. */
    private boolean readIntentExtras(Intent intent) {
        // Every extra falls back to a default when absent, so a reused activity does not keep the
        // previous group's values.
        if (intent.hasExtra("INTENT_PARAM_DCG")) {
            dcgMode = intent.getBooleanExtra("INTENT_PARAM_DCG", false);
        } else {
            dcgMode = false;
        }

        if (intent.hasExtra("INTENT_PARAM_CONSOLE")) {
            consoleMode = intent.getBooleanExtra("INTENT_PARAM_CONSOLE", false);
        } else {
            consoleMode = false;
        }

        if (intent.hasExtra("INTENT_PARAM_DCG_PEER")) {
            callerId = intent.getIntExtra("INTENT_PARAM_DCG_PEER", 0);
        } else {
            callerId = 0;
        }

        if (intent.hasExtra("INTENT_PARAM_PREVIOUS_TG_ID")) {
            previousTgId = intent.getIntExtra("INTENT_PARAM_PREVIOUS_TG_ID", 0);
        } else {
            previousTgId = 0;
        }

        if (intent.hasExtra("INTENT_PARAM_PREVIOUS_TG_BUNDLE")) {
            pendingArgs = intent.getBundleExtra("INTENT_PARAM_PREVIOUS_TG_BUNDLE");
        } else {
            pendingArgs = null;
        }

        if (intent.hasExtra("INTENT_PARAM_ATTACHED")) {
            attached = intent.getBooleanExtra("INTENT_PARAM_ATTACHED", false);
        } else {
            attached = false;
        }

        if (intent.hasExtra("INTENT_PARAM_SERVICE_REQUEST_BUNDLE")) {
            pendingExtras = intent.getBundleExtra("INTENT_PARAM_SERVICE_REQUEST_BUNDLE");
        } else {
            pendingExtras = null;
        }

        if (intent.hasExtra("INTENT_PARAM_FROM_CONTACT_ACTIVITY")) {
            active = intent.getBooleanExtra("INTENT_PARAM_FROM_CONTACT_ACTIVITY", false);
        } else {
            active = false;
        }

        if (intent.hasExtra("INTENT_PARAM_FROM_MAIN_ACTIVITY")) {
            fromMainActivity = intent.getBooleanExtra("INTENT_PARAM_FROM_MAIN_ACTIVITY", false);
        } else {
            fromMainActivity = false;
        }

        // Page to show, 1 (voice) by default.
        int fragId = intent.getIntExtra("INTENT_PARAM_FRAG_ID", 1);

        if (intent.hasExtra("INTENT_PARAM_TG_ID")) {
            this.talkGroup = MyApplication.getDataManager().getTg(
                    intent.getIntExtra("INTENT_PARAM_TG_ID", 0));
            if (talkGroup != null) {
                // Stored modes override the group's own send and receive modes.
                lastSecondaryState = PrefUtils.getInt("recMode", talkGroup.getRecMode());
                callState = PrefUtils.getInt("sendMode",
                        talkGroup.getSendMode());
            }
            talkGroupId = intent.getIntExtra("INTENT_PARAM_TG_ID", 0);
            // The group is not cached. A direct call, a console, an already attached group or the
            // messages page queries the group (flag 512); any other launch joins it (flag 32). The
            // reply builds the screen, so false is returned here.
            if (talkGroup == null) {
                if (dcgMode || consoleMode || attached || callMode == 2) {
                    MyApplication.getDataManager().requestTg(
                            intent.getIntExtra("INTENT_PARAM_TG_ID", 0), handler,
                            (byte) 3);
                    setFlag(512);
                } else {
                    MyApplication.getDataManager().joinTg(
                            intent.getIntExtra("INTENT_PARAM_TG_ID", 0), handler);
                    setFlag(32);
                }
                return false;
            } 
            else {
                // A contact launch on the messages page only needs the peer's width value as the
                // talk info id.
                if (fragId == 2 && active) {
                    if (callerId != 0) {
                        ConfigData owner = MyApplication.getDataManager()
                                .getUser(callerId);
                        if (owner == null) {
                            Logger.log(80, "itrunkPttActivity",
                                    "we don't have dcg peer" + callerId
                                            + "'s profile");
                            
                            return false;
                        }
                        talkGroupId = owner.width;
                    }
                } 
                else {
                    // Gets the media handler for the model when the media path is on, and the
                    // trunk channel when the trunk path is on. If there is no channel, the screen
                    // finishes.
                    if (canVolumeDown()) {
                        if (DeviceUtils.isHct6753Device()) {
                            audioController = MyApplication.getDeviceHandler(
                                    talkGroup.id, handler);
                        } 
                        else if (DeviceUtils.isF1000Device()) {
                            audioSession = MyApplication.getRtpHandler(
                                    talkGroup.id, handler);
                        }
                    }
                    if (canVolumeUp()) {
                        pttFsm = MyApplication.getPttFsm(
                                talkGroup.id, handler);
                        if (pttFsm == null) {
                            Logger.log(100, "itrunkPttActivity",
                                    "no corresponding pttFsm!");
                            Toast.makeText(this,
                                    getString(R.string.ptt_state_unavailable),
                                    Toast.LENGTH_SHORT).show();
                            unregisterListeners();
                            MyApplication.unregisterActivity(pageName);
                            finish();
                            return false;
                        } 
                        else {
                            // Direct call: the peer's width value is both the channel mode and the
                            // talk info id. A missing profile or width 0 stops loading, and a
                            // group that is not cached is queried first (flag 512).
                            if (callerId != 0) {
                                ConfigData owner = MyApplication
                                        .getDataManager().getUser(callerId);
                                if (owner == null) {
                                    Logger.log(80, "itrunkPttActivity",
                                            "we don't have dcg peer"
                                                    + callerId
                                                    + "'s profile");
                                    return false;
                                }
                                if (owner.width == 0) {
                                    Logger.log(80, "itrunkPttActivity",
                                            "caller" + owner.id
                                                    + "'s dcg is null");
                                    return false;
                                }
                                talkGroupId = owner.width;
                                pttFsm.setMode(owner.width);
                                if (MyApplication.getDataManager().getTg(owner.width) == null) {
                                    MyApplication.getDataManager().requestTg(owner.width, handler,
                                            (byte) 3);
                                    setFlag(512);
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        } 
        else {
            // Without a group id, the user goes back to the main screen.
            Logger.log(100, "itrunkPttActivity", "no INTENT_PARAM_TG_ID!");
            unregisterListeners();
            MyApplication.unregisterActivity(pageName);
            finish();
            startActivity(new Intent(this, itrunkMainActivity.class));
            return false;
        }
        return true;
    }

    
    /**
     * Resets the screen for talkGroup and starts attaching. talkGroup must be set: callers run
     * this after readIntentExtras returns true or after a reply has set the group, and then call
     * initListeners.
     */
    private void refreshLayout() {
    	 
        avatarView.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.VISIBLE);
        if (dcgMode || active) {
            closeImage.setVisibility(View.GONE);
        }
        pttIcon.setVisibility(View.GONE);
        lockIcon.setVisibility(View.GONE);
        attachListMoreButton.setVisibility(View.VISIBLE);
        expandHint.setVisibility(View.GONE);
        if(dcgMode){
        	attachListContainer.setVisibility(View.GONE);
        }
        else{
        	attachListContainer.setVisibility(View.VISIBLE);
        }

        disabledLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        callPanel.setVisibility(View.GONE);
        contactRow.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
        inputText.setVisibility(View.GONE);


        // Unread marker, taken from DataManager.
        if(MyApplication.getDataManager().getUnreadCount(talkGroup.id)>0){
            iconThird.setVisibility(View.VISIBLE);
        }
        else{
            iconThird.setVisibility(View.GONE);
        }
        networkStatusText.setText("");
        

        int fragId = getIntent().getIntExtra("INTENT_PARAM_FRAG_ID", 1);

        // Known and primary devices show the mode row only on Hct6753 and F1000 models, and not
        // for a contact launch on the messages page. The mode labels start dimmed until attach
        // results arrive.
        if (DeviceUtils.isAnyKnownDevice()
                || DeviceUtils.isPrimaryDevice()) {
            if ((!DeviceUtils.isHct6753Device() && !DeviceUtils
                    .isF1000Device())
                    || (active && fragId == 2)) {
                memberRootLayout.setVisibility(View.GONE);
            } 
            else {
                memberRootLayout.setVisibility(View.VISIBLE);
            }
            controlLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);

            setMapOverlay(false);
            setVideoOverlay(false);

            // The radio mode decides the label text.
            if (talkGroup.getRadioStatus().getMode() 
                    == ChannelConfig.FLAG_A_OFF) {
                dmrState.setText("DMR");
            } 
            else {
                dmrState.setText("Analog");
            }

        } 
        else {
            memberRootLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }

        // Fragments are created once. Later calls only reset their content and clear the map
        // markers.
        if (viewPager.getAdapter() == null
                || viewPager.getAdapter().getCount() == 0) {
            fragments = new ArrayList();
            mapFragment = new itrunkMapViewFragment();

            if(!DeviceUtils.isWaterproofDevice()){
                fragments.add(mapFragment);
            }
            listFragment = new itrunkPttListFragment();
            fragments.add(listFragment);

            imViewFragment = new itrunkImViewFragment();
            if (!DeviceUtils.isWaterproofDevice()) {
                fragments.add(imViewFragment);
            }


            // A limit of 3 keeps every page alive, so fragments keep their state while the user
            // swipes.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new MyFragmentPagerAdapter(
                    getSupportFragmentManager(), fragments));
            viewPager
                    .setOnPageChangeListener(new PagerPageChangeListener(
                            this));

            viewPager.setCurrentItem(fragId);
            switchFragment(fragId);
        } 
        else {
            switchFragment(fragId);
            if (listFragment != null) {
                ((itrunkPttListFragment) listFragment).initView();
            }
            if (imViewFragment != null) {
                ((itrunkImViewFragment) imViewFragment).initImList();
            }
            if (mapFragment != null) {
                MyMapView mapView = ((itrunkMapViewFragment) mapFragment).mapView;
                if (mapView != null) {
                    mapView.clearMarkers();
                }
            }
        }

        // Already attached: the stored attach state is fed through handleMessage as a first attach
        // result (flag 2), and the media results for the model are fed as success, without sending
        // new requests.
        if (attached) {
            if (callMode != 2 || !active) {
                if (canVolumeUp()) {
                    setFlag(2);
                    handler
                    .sendMessage(handler
                            .obtainMessage(
                                    536936705,
                                    getIntent()
                                            .getIntExtra(
                                                    "INTENT_PARAM_ATTACH_STATE",
                                                    0), 0,
                                    talkGroup.id));
                }

                if (canVolumeDown()) {
                    if (DeviceUtils.isHct6753Device()) {
                        handler
                                .sendMessage(handler
                                        .obtainMessage(
                                                805310721,
                                                0, 0));
                    } else if (DeviceUtils.isF1000Device()) {
                        handler
                                .sendMessage(handler
                                        .obtainMessage(
                                                805318913,
                                                0, 0));
                    }
                }
            }
        } 
        else {
            // Not attached. Stored modes (1, 1) start only the media path. Otherwise the group's
            // own send and receive modes decide: both 0 attaches only the channel, and any other
            // pair attaches the channel and starts media. Flag 2 marks the next attach result as
            // the first one.
            if (callState == 1
                    && lastSecondaryState == 1) {
                if (DeviceUtils.isHct6753Device() && audioController != null) {
                    audioController.startCall();
                } 
                else if (DeviceUtils.isF1000Device()) {
                    audioSession.doAttach();
                }
            } 
            else {

                if (talkGroup.getSendMode() == 0
                        && talkGroup.getRecMode() == 0) {
                    if (pttFsm != null) {
                        pttFsm.attach();
                    }

                } 
                else {
                    if (pttFsm != null) {
                        pttFsm.attach();
                    }
                    if (DeviceUtils.isHct6753Device()
                            && audioController != null) {
                        audioController.startCall();
                    }

                    else if (DeviceUtils.isF1000Device()) {
                        audioSession.doAttach();
                    }
                }
            }
            setFlag(2);

            if (pendingExtras != null) {
                Logger.logMessage("itrunkPttActivity", "start to attach tg " + talkGroup.id
                        + " coz of service request");
            }
        }

		// Direct calls and contact launches mark the fragments' margins as already adjusted; other
		// launches reset them.
		if (dcgMode || active) {
			((itrunkImViewFragment) imViewFragment).topMarginAdjusted = true;
			((itrunkPttListFragment) listFragment).marginAdjusted = true;
		}

		else {
			((itrunkImViewFragment) imViewFragment).resetTopMargin();
			((itrunkPttListFragment) listFragment).resetMargin();
		}

    }

	/**
	 * Rebuilds the attached and absent member lists and their labels from the attached ids.
	 * Example with members [7, 8, me] and ids [7, me, 12]: 7 and me go online and 8 is absent; 12
	 * is then added as attached although it is not a member. speakerNames grows by prepending each
	 * name and a space, giving '12 <me> 7 ', shown without the final space.
	 */
	private void registerKeyCodes(int[] ids) {
		if (ids != null) {
			speakerNames = "";
			onlineNames = "";
			onlineIds.clear();
			listeningIds.clear();
			memberInfoById.clear();
			activeByCode.clear();
			// Console: the hint asks to request the console unless its owner (getActiveIndex) is
			// attached.
			if (consoleMode) {
				consoleAttached = false;
				for (int i : ids) {
					if (i == talkGroup.getActiveIndex()) {
						consoleAttached = true;
					}
				}
				if (consoleAttached) {
					pttHint.setText(getString(R.string.ptt_state_push_to_talk));
				} else {
					pttHint.setText(getString(R.string.ptt_state_push_to_request_console));
				}
			} else if (dcgMode) {
				dcgAttached = false;
				ConfigData config = MyApplication.getDataManager().getUser(talkGroup.getActiveIndex());
				for (int i : ids) {
					if (i == talkGroup.getActiveIndex() && config != null) {
						dcgAttached = true;
					}
				}
				if (dcgAttached) {
					pttHint.setText(getString(R.string.ptt_state_push_to_talk));
				} else {
					pttHint.setText(getString(R.string.ptt_state_push_to_requset_talk));
				}
			}
			IdListBuilder idList = new IdListBuilder(ids);
			// Without a member list, every attached id is listed; a plain group lacking one is
			// logged.
			if (talkGroup.getMaskIndexes() == null) {
				for (int i = 0; i < ids.length; i++) {
					int id = ids[i];
					ConfigData config = MyApplication.getDataManager().getUser(id);
					onlineIds.add(id);
					memberInfoById.put(id, config);
					if (id == SettingsStore.getUserId()) {
						speakerNames = getString(R.string.text_me) + " " + speakerNames;
					} else if (config != null) {
						speakerNames = config.summary + " " + speakerNames;
					} else {
						speakerNames = getString(R.string.text_unknown_user) + " " + speakerNames;
					}
				}
				if (!talkGroup.isDcg()) {
					Logger.log(100, "itrunkPttActivity", "tg " + talkGroup.id
							+ " has no memberlist");
				}
			} else {
				for (int i = 0; i < talkGroup.getMaskIndexes().length; i++) {
					int id = talkGroup.getMaskIndexes()[i];
					ConfigData config = MyApplication.getDataManager().getUser(id);
					// Members other than the own user split into attached (present in ids) and
					// absent. Unknown profiles are requested and appear after the user reply.
					if (id != SettingsStore.getUserId()) {
						if (idList.contains(id)) {
							onlineIds.add(id);
							if (config != null) {
								memberInfoById.put(id, config);
								if (id == SettingsStore.getUserId()) {
									speakerNames = getString(R.string.text_me) + " " + speakerNames;
								} else {
									speakerNames = config.summary + " " + speakerNames;
								}
							} else if (id != 0) {
								MyApplication.getDataManager().requestUser(
										id, handler, (byte) 3);
							}
						} else {
							listeningIds.add(id);
							if (config != null) {
								activeByCode.put(id, config);
								onlineNames = config.summary + " " + onlineNames;
							} else if (id != 0) {
								MyApplication.getDataManager().requestUser(
										id, handler, (byte) 3);
							}
						}
					} else {
						onlineIds.add(id);
						memberInfoById.put(id, config);
						speakerNames = getString(R.string.text_me) + " " + speakerNames;
					}
				}
			}
			
			// add attached ids that are missing from the member list
			if (ids.length != onlineIds.size()) {
				for (int i = 0; i < ids.length; i++) {
					if (!onlineIds.contains(ids[i])) {
						ConfigData config = MyApplication.getDataManager().getUser(ids[i]);
						onlineIds.add(ids[i]);
						if (config != null) {
							memberInfoById.put(ids[i], config);
							if (config.id == SettingsStore.getUserId()) {
								speakerNames = getString(R.string.text_me) + " " + speakerNames;
							} else {
								speakerNames = config.summary + " " + speakerNames;
							}
						} else if (ids[i] != 0) {
							MyApplication.getDataManager().requestUser(
									ids[i], handler, (byte) 3);
						}
					}
				}
			}
			
			// Labels drop the trailing space. When no member is absent, the all-online text shows.
			if (speakerNames.length() > 0) {
				attachList.setVisibility(View.VISIBLE);
				attachList.setText(speakerNames.substring(0, speakerNames.length() - 1));
			}
			if (onlineNames.length() > 0) {
				expandHint.setText(onlineNames.substring(0, onlineNames.length() - 1));
			} else {
				expandHint.setText(getString(R.string.user_state_all_online));
			}
		}
	}

	/**
	 * Returns true when the attached ids differ from onlineIds, then rebuilds the lists. Example:
	 * onlineIds {1, 2} and ids [1, 3] have the same size, but 3 is missing, so the result is true.
	 * No ids returns false and leaves the lists as they were.
	 */
	private boolean isPttAvailable() {
		int[] ids = MyApplication.getDataManager().getAttachedIds(talkGroup.id);
		if (ids == null || ids.length == 0) {
			try {
				Log.w("itrunkPttActivity", "no attach id when update attach list for tg "
						+ talkGroup.id);
			} catch (Exception e) {
				Logger.log(100, "itrunkPttActivity", e);
			}
			return false;
		}
		boolean b = ids.length != onlineIds.size();
		if(!b) {
			for (int i : ids) {
				if (!onlineIds.contains(i)) {
					b = true;
					break;
				}
			}
		}
		registerKeyCodes(ids);
		return b;
	}

	/**
	 * Rebuilds the lists and returns true without comparing.
	 */
	private boolean isDcgActive() {
		int[] ids = MyApplication.getDataManager().getAttachedIds(talkGroup.id);
		registerKeyCodes(ids);
		return true;
	}

	
	/**
	 * Wires the view listeners. It relies on views and fragments set up by refreshLayout, so it
	 * runs after it. Brightness mode and level are read before anything changes them.
	 */
	private void initListeners() {
		attachListMoreButton.setOnClickListener(new ToggleTextClickListener(this));
		attachListContainer.setOnClickListener(new ToggleTextAltClickListener(this));
		avatarView.setOnClickListener(new PttButtonClickListener(this));
		closeImage.setOnClickListener(new OpenDetailClickListener(this));
		pttButton.setOnTouchListener(new TouchInterceptListener(this));
		pttTouchView.setOnTouchListener(new ConsumeTouchListener(this));
		micMode = getBrightnessMode();
		altMicMode = getBrightness();
		rootView.setOnTouchListener(new PassTouchListener(this));
		busyRow.setOnClickListener(new ResetClickListener(this));
		acceptContainer.setOnClickListener(new SwitchTgClickListener(this));
		bottomLayout2.setOnClickListener(new TabZeroClickListener(this));
		controlLayout.setOnClickListener(new TabOneClickListener(this));
		contactRow.setOnClickListener(new TabTwoClickListener(this));
		// Subscribes to the short-data engine.
		registerEngineListeners();
		// Simulation: the first press comes after a random 0 to 9999 ms, or after
		// simulatePttDelay, and the touch indicator replaces the hint.
		if (MyApplication.simulatePttFlag) {
			long id = 0;
			if (MyApplication.randomSimulatePtt) {
				id = (int) (Math.random() * 100000.0) % 10000;
			} else {
				id = MyApplication.simulatePttDelay;
			}
			handler.sendMessageDelayed(
					handler.obtainMessage(33751043), id);
			pttTouchView.setVisibility(View.VISIBLE);
			pttHint.setVisibility(View.INVISIBLE);
			
			// Timed switching: a task runs every timedSwitchInterval ms, starting after one
			// interval.
			if (MyApplication.simulatePttFlag && MyApplication.timedSwitchEnabled) {
				callback = WifiHelper.getInstance();
				timer = new Timer();
				timerTask = new WifiDisableTask(this);
				timer.schedule(timerTask, MyApplication.timedSwitchInterval, MyApplication.timedSwitchInterval);
			}
		}
		
		inputText.setOnTouchListener(new GatedTouchListener(this));
		inputText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// The watcher is removed before it is added, so repeated calls leave exactly one.
		inputText.removeTextChangedListener(inputWatcher);
		inputText.addTextChangedListener(inputWatcher);
		
		actionRadioCalledYes.setOnClickListener(new SendOrResetClickListener(this));
		
		actionRadioCalledNo.setOnClickListener(new SendShortDataClickListener(this));
	}

	/**
	 * Lock-group press. speakerMuted latches the pressed state, so a second call does nothing
	 * until onPttReleased.
	 */
	private void onPttPressed() {
		if (!MyApplication.speakerMuted && !talking) {
			MyApplication.speakerMuted = true;
			pressPtt();
		}
	}

	/**
	 * Undoes onPttPressed only when it had latched.
	 */
	final void onPttReleased() {
		if (MyApplication.speakerMuted) {
			MyApplication.speakerMuted = false;
			releasePtt();
		}
	}

	public static Handler getHandler() {
		// Throws if no screen is alive, since instance is then null.
		return instance.handler;
	}

	
	/**
	 * Back key on the lock group: a toast asks the user to close the lock instead of leaving.
	 */
	final void cancelCall() {
		if (MyApplication.isTgidMatch(talkGroup.id)) {
			Toast.makeText(this, getString(R.string.text_pls_close_ptt_lock), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * When the engine is absent, all handler registrations are dropped instead.
	 */
	private void registerEngineListeners() {
		BMSShortDataEngine obdWifiHelper = BMSShortDataEngine.getInstance();
		if (obdWifiHelper != null) {
			for (int id : eventIds) {
				if (!DeviceUtils.isWaterproofDevice() || id != 18701)
					obdWifiHelper.registerHandler(id, handler);
			}
		} else {
			BMSShortDataEngine.unregisterAllHandlers(handler);
		}
	}

	/**
	 * Starts replay of a list entry, only when idle and a channel exists. Returns true when
	 * playback started.
	 */
	public final boolean handleTgClick(PttMessage msg) {
		boolean isFinish = false;
		if (pttState == 0) {
			handler.removeMessages(33751041);
			if (pttFsm != null) {
				pttFsm.startPlayback(msg.pttId, msg.senderId);
				isFinish = true;
				replayPttId = msg.pttId;
				replaying = true;
			}
		}
		return isFinish;
	}

	/**
	 * Stops replay of the entry and clears replaying. Without a channel it only logs.
	 */
	public final void onTgLongPress(PttMessage msg) {
		handler.removeMessages(33751041);
		if (pttFsm != null) {
			pttFsm.stopPlayback(msg.pttId, msg.senderId);
		} else {
			Logger.log(80, "itrunkPttActivity", "stopReplayPttMsg pttFsm is null");
		}
		replaying = false;
	}

	/**
	 * Swipe from the page delegate. It moves one page left or right and stays within 0 to 2.
	 */
	@Override
	public final void onFragmentSwitch(boolean isRight) {
		if (callMode == 1) {
			switchFragment(isRight ? callMode + 1 : callMode - 1);
		} else if (callMode == 0) {
			if (isRight) {
				switchFragment(callMode + 1);
			}
		} else if (callMode == 2) {
			if (!isRight) {
				switchFragment(callMode - 1);
			}
		}
	}

	
	/**
	 * Ends the own talk. It cancels the hold timeout and unkeys media; while talking, it also
	 * restores the view and tells the channel to stop. It always returns true, which marks a touch
	 * as consumed.
	 */
	final boolean releasePtt() {
		handler.removeMessages(33751052);
		if (audioController != null) {
			audioController.receiveVoice();
		} else if (audioSession != null) {
			audioSession.txOff();
		}
		// stays talking only while the ptt lock is on and the key is still held
		if ((!talking || !MyApplication.isTgidMatch(talkGroup.id) || !MyApplication.speakerMuted) && talking) {
			// Lock group: a fresh press is queued 300 ms later.
			talking = false;
			if (MyApplication.isTgidMatch(talkGroup.id)) {
				handler.sendEmptyMessageDelayed(33751051, 300L);
			}
			vibrateFeedback(2);
			
			if (toneGenerator != null) {
				toneGenerator.stopTone();
			}
			
			pttHint.setVisibility(View.GONE);
			
			// With no pending talks the screen goes idle. Otherwise the newest pending talk is
			// shown and the state becomes LISTEN, or PREEMPTED when pendingCount is not 0.
			if (pendingByIndex.size() == 0) {
				resetPttView();
				synchronized (this.stateLock) {
					this.pttState = 0;
				}
			} else {
				updateTalkingState((PttId) this.pendingByIndex.valueAt(this.pendingByIndex
						.size() - 1));
				synchronized (this.stateLock) {
					if (this.pendingCount != 0) {
						this.pttState = 3;
					} else {
						this.pttState = 1;
					}
				}
			}
			if (pttFsm != null) {
				pttFsm.stopTalk();
			}
		}
		return true;
	}

	/**
	 * Starts the own talk. It stops a replay, refuses while video push holds the mic, keys media
	 * for send modes 1 and 2, and asks the channel for the floor when someone else is attached.
	 * Returns true.
	 */
	final boolean pressPtt() {
		if (replayPttId != 0) {
			handler.removeMessages(33751041);
			if (listFragment != null) {
				PttMessage msg = ((itrunkPttListFragment)listFragment).findItemById(replayPttId);
				if (msg != null) {
					onTgLongPress(msg);
				}
			}
		}
		// talking prevents a second press while the key is held.
		if (!talking) {
			talking = true;
			if (!DeviceUtils.isEnabledDevice()) {
				PushController pttManager = MyApplication.getInstance().videoPushManager;
				if (pttManager != null && pttManager.isPushing()) {
					showRejectState(getString(R.string.text_mic_is_used_by_video));
					return true;
				}
			}
			boolean flag = callState == 1
					|| callState == 2;
			if (flag) {
				if (audioController != null) {
					audioController.sendVoice();
				} else if (audioSession != null) {
					audioSession.txOn();
				}
			}
			if (canVolumeUp() && pttFsm != null) {
				int[] ids = MyApplication.getDataManager().getAttachedIds(talkGroup.id);
				if (ids != null) {
					// More than one attached id means someone besides this user can hear. A single
					// id shows the no-one-online reject.
					if (ids.length > 1) {
						// No request is sent while offline (callPending) or right after being
						// preempted (state 3).
						if (!callPending && pttState != 3) {
							if (!DeviceUtils.isAnyKnownDevice() && !DeviceUtils.isPrimaryDevice()) {
								ViewGroup.LayoutParams params = pttButton.getLayoutParams();
								params.height = DeviceUtils.dpToPx(this, 99);
								params.width = DeviceUtils.dpToPx(this, 99);
								pttButton.setLayoutParams(params);	
							}
							if (pttFsm != null) {
								pttFsm.setMicEnabled(false);
								pttFsm.startTalk();
							}
							synchronized (stateLock) {
								// From idle the screen asks for the floor (state 8), with a
								// request hint when a console or peer is not attached. From any
								// other state it asks to take the floor over (state 7).
								if (pttState == 0) {
									pttState = 8;
									if ((consoleMode && !consoleAttached) || (dcgMode && !dcgAttached)) {
										pttHint.setText(getString(R.string.ptt_state_request_talk));
									} else {
										pttHint.setText(getString(R.string.ptt_state_get_talk));
									}
								} else {
									pttState = 7;
									pttHint.setText(getString(R.string.ptt_state_grab_talk));
								}
							}
						}
					} else {
						showRejectState(getString(R.string.user_state_no_one_online));
					}
				}
			}
		}
		return true;
	}

    /**
     * Handles a real-time talk grant (IND_RT_GRANT) for the given event, updating the
     * message list and the PTT UI state depending on the current state.
     */
    public final void onCallStateChanged(PttId pttId) {
        // An id with caller or ptt 0 is logged and ignored.
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.ptt == 0) {
                Logger.log(40, "itrunkPttActivity", "get GRANT eventId with invalid caller or pttid");
            } else {
                this.pttMap.put(pttId.ptt, pttId);
                // A previous talk that is still open is closed in the list, with its info when
                // known.
                if (this.rtvSpeakingId != 0) {
                    ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, this.rtvSpeakingId);
                    if (pttInfo != null) {
                        PttMessage p_msg = new PttMessage(this.rtvSpeakingId, false, true, this.activeCaller, pttInfo);
                        if (this.listFragment != null) {
                            ((itrunkPttListFragment) this.listFragment).addItem(p_msg, true);
                        }
                        Logger.log(100, "itrunkPttActivity", "rtvSpeakingID: " + this.rtvSpeakingId + " is not null when getting Event_IND_RT_GRANT for pttid: " + pttId.ptt);
                    } else {
                        PttMessage pttMessage = new PttMessage(this.rtvSpeakingId, false, true, this.activeCaller, null);
                        pttMessage.playing = true;
                        if (this.listFragment != null) {
                            ((itrunkPttListFragment) this.listFragment).addItem(pttMessage, true);
                            if (this.rtvSpeakingId != 1) {
                                Logger.log(100, "itrunkPttActivity", "no rtvSpeakingID pttInfo for Event_IND_RT_GRANT with pttID " + this.rtvSpeakingId);
                            }
                        }
                    }
                }
                // A running playback stops when a live talk starts.
                if (this.counterE != 0) {
                    this.handler.removeMessages(33751041);
                    if (this.listFragment != null) {
                        PttMessage endedPttMsg = ((itrunkPttListFragment) this.listFragment).getItemAt(this.counterE);
                        if (endedPttMsg != null) {
                            onTgLongPress(endedPttMsg);
                        }
                    }
                }
                // A repeat grant for the talk already last in the list reopens that entry in
                // place, and nothing else changes.
                if (this.listFragment != null) {
                    itrunkPttListFragment ilpFrag = (itrunkPttListFragment) this.listFragment;
                    PttMessage lastItem = null;
                    if (ilpFrag.adapter != null) {
                        PttMsgAdapter itrunkPttDispatcherItemAdapter = ilpFrag.adapter;
                        if (itrunkPttDispatcherItemAdapter.items != null && itrunkPttDispatcherItemAdapter.items.size() != 0) {
                            lastItem = (PttMessage) itrunkPttDispatcherItemAdapter.items.get(itrunkPttDispatcherItemAdapter.items.size() - 1);
                        }
                    }
                    if (lastItem != null && pttId.ptt == lastItem.pttId) {
                        lastItem.completed = false;
                        ((itrunkPttListFragment) this.listFragment).addItem(lastItem, false);
                        return;
                    }
                }
                // Idle, listen and requesting show the talker and go to LISTEN. Own speak closes
                // its item first and also goes to LISTEN. Preempting shows a reject hint and ends
                // in REJECTED. All other states keep pttState and only record the talker. Every
                // case inserts a live item.
                switch (this.pttState) {
                    case 0:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                        updateTalkingState(pttId);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                            this.pttState = 1;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 1:
                        Logger.log(40, "itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                        updateTalkingState(pttId);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                            this.pttState = 1;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 2:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_RTV_SPEAK with pttId " + pttId.ptt);
                        if (MyApplication.getDataManager().getPttInfo(this.talkGroupId, this.rtvSpeakingId) != null) {
                            PttMessage p_prevMsg = ((itrunkPttListFragment) this.listFragment).getItemAt(this.rtvSpeakingId);
                            p_prevMsg.playing = true;
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).addItem(p_prevMsg, true);
                            }
                        } else if (this.rtvSpeakingId != 1) {
                            Logger.log(60, "itrunkPttActivity", "no ptt msg for " + this.rtvSpeakingId);
                        }
                        updateTalkingState(pttId);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                            this.pttState = 1;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, false);
                            }
                        }
                        break;
                    case 3:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_RTV_PREEMPTED with pttId " + pttId.ptt);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 4:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_RTV_REJECTED with pttId " + pttId.ptt);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 5:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_NRT_SPEAK with pttId " + pttId.ptt);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 6:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_NRT_REJECTED with pttId " + pttId.ptt);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 7:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_RTV_PREEMPTING with pttId " + pttId.ptt);
                        showRejectState(getString(R.string.ptt_state_cant_grab_rights));
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                            this.pttState = 4;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 8:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_RTV_REQUESTING with pttId " + pttId.ptt);
                        updateTalkingState(pttId);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                            this.pttState = 1;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 9:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_NRT_REQUESTING with pttId " + pttId.ptt);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    case 10:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_NRT_CANCELING with pttId " + pttId.ptt);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.activeCaller = pttId.caller;
                        }
                        {
                            PttMessage pttMessage = new PttMessage(pttId.ptt, false, true, pttId.caller, null);
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).insertItem(pttMessage, true);
                            }
                        }
                        break;
                    default:
                        Logger.log(100, "itrunkPttActivity", "get IND_RT_GRANT in procEvent_IND_RT_GRANT()'s unknown state for pttID " + pttId.ptt);
                        break;
                }
            }
        }
    }

	private void procEvent_IND_RT_RELEASE(PttId pttId) {
		// Closes a talk in the list. With known info it becomes a completed item; without info the
		// entry is removed. What happens to pttState depends on the state.
		if(pttId == null) {
			return;
		}
		if (pttId.caller == 0 || pttId.ptt == 0) {
			Logger.log(40, "itrunkPttActivity", "get RELEASE eventId with invalid caller or pttid");
			return;
		}
		// The talk is no longer pending.
		pendingByIndex.remove(pttId.ptt);
		synchronized (this.stateLock) {
			if ((this.counterC != 0) && (this.counterC == pttId.ptt)) {
				this.counterC = 0;
			}
		}
		switch (this.pttState) {
			case 0: {
				Log.w(TAG, "get IND_RT_RELEASE in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgIdle = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgIdle, true);
					}
				} else if (this.listFragment != null) {
					((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt, true);
					Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
				}
				synchronized (this.stateLock) {
					this.rtvSpeakingId = 0;
					this.activeCaller = 0;
				}
				break;
			}
			// In LISTEN, only the release of the shown talk resets the view and returns to idle; a
			// release of another id leaves the view as it is.
			case 1: {
				Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgListen = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgListen, true);
					}
				} else if(this.listFragment != null) {
					((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
					Logger.log(40, "itrunkPttActivity", "user " + SettingsStore.getUserId() + " tg " + this.talkGroup.id + " no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					resetPttView();
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
						this.pttState = 0;
						Logger.info("itrunkPttActivity", "pttState set to " + this.pttState);
					}
				}
				Logger.info("itrunkPttActivity", "pttState is " + this.pttState);
				break;
			}
			case 2: {
				Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if (pttInfo != null) {
					PttMessage msgSpeak = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgSpeak, true);
					}
				} else {
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
						Logger.log(40, "itrunkPttActivity", "no pttInfo in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt + ",abandon it");
					}
				}
				break;
			}
			// PREEMPTED returns to idle and resets the view, whichever id was released.
			case 3: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTED with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if (pttInfo != null) {
					PttMessage msgPreempted = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgPreempted, true);
					}
				} else if (this.listFragment != null) {
					((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt, true);
					Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
				}
				resetPttView();
				if(this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
					}
				}
				this.pttState = PTT_UI_STATE_IDLE;
				this.counterC = 0;
				break;
			}
			// From here on each state clears the shown talk when the ids match, and pttState stays
			// as it is.
			case 4: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REJECTED with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if (pttInfo != null) {
					PttMessage msgRejected = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgRejected, true);
					}
				} else {
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
						Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
					}
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
					}
				}
				break;
			}
			case 5: {
				if(this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_NRT_SPEAK with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgNrt = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgNrt, true);
					}
				} else {
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt, true);
						Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
					}
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
					}
				}
				break;
			}
			case 6: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_NRT_REJECTED for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_NRT_REJECTED with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgNrtRejected = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgNrtRejected, true);
					}
				} else if(this.listFragment != null) {
					((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
					Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
					}
				}
				break;
			}
			case 7: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTING with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgPreempting = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgPreempting, true);
					}
				} else {
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
						Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
					}
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
					}
				}
				break;
			}
			case 8: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REQUESTING with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgRequesting = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgRequesting, true);
					}
				} else {
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
						Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
					}
				}
				if(this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
					}
				}
				break;
			}
			case 9: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_NRT_REQUESTING with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgNrtRequesting = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgNrtRequesting, true);
					}
				} else {
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
						Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
					}
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
					}
				}
				break;
			}
			case 10: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_NRT_CANCELING for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_NRT_CANCELING with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgNrtCanceling = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgNrtCanceling, true);
					}
				} else {
					if(this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
						Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
					}
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					synchronized (this.stateLock) {
						this.rtvSpeakingId = 0;
						this.activeCaller = 0;
					}
				}
				break;
			}
			default:
				Logger.log(100, "itrunkPttActivity", "get IND_RT_RELEASE in procEvent_IND_RT_RELEASE()'s unknown state for pttID " + pttId.ptt);
		}
	}

	private void procEvent_IND_RT_INTERRUPT(PttId pttId) {
		// Interruption. In the own speak state, the own entry is closed. A caller in the id means
		// someone took over (PREEMPTED); no caller means the floor was withdrawn (REJECTED, shown
		// with a fixed text). In every other state the talker is shown and the state becomes
		// LISTEN.
		this.fakeMsgReset  = false;
		if(this.pttState == PTT_UI_STATE_RTV_SPEAK) {
			if(this.rtvSpeakingId != 0 && this.activeCaller == pttId.ptt) {
				if(this.listFragment != null) {
					PttMessage msg2 = ((itrunkPttListFragment)this.listFragment).findItemById(this.rtvSpeakingId);
					if(msg2 != null) {
						ConfigBase confInfo = MyApplication.getDataManager().getPttInfo(this.talkGroupId, this.rtvSpeakingId);
						if(confInfo != null) {
							msg2.completed = true;
							msg2.record = confInfo;
						} else {
							msg2.playing = true;
							msg2.completed = false;
						}
						msg2.completed = true;
						msg2.record = confInfo;
						((itrunkPttListFragment)this.listFragment).addItem(msg2, false);
					} else {
						Logger.log(100, "itrunkPttActivity", "get ind_interrupt eventId in PTT_UI_STATE_NRT_SPEAK but no rtvSpeaking ptt msg!!!");
					}
				}
				this.rtvSpeakingId = 0;
			}

			if(pttId.caller != 0) {
				handlePreemptMsg(pttId);
				this.pttState = PTT_UI_STATE_RTV_PREEMPTED;
			} else {
				showRejectState("通话权被中止");
				this.pttState = PTT_UI_STATE_RTV_REJECTED;
			}
		} else {
			Logger.info("itrunkPttActivity", "get ind_interrupt eventId NOT in PTT_UI_STATE_RTV_SPEAK but " + this.pttState);
			updateTalkingState(pttId);
			this.pttState = PTT_UI_STATE_LISTEN;
		}
	}

    private void handleRspRtOn(PttId pttId) {
        // Own talk granted; a null id is only logged.
        if (pttId == null) {
            Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON eventId with null callInfo");
            return;
        }

        // Id 1 is provisional. If fakePttActive is set, the existing id-1 entry leaves the playing
        // state; otherwise a new live entry for the own user is inserted. fakeImpolitePending
        // records that a real id is still expected.
        if (pttId.ptt == 1) {
            fakeImpolitePending = true;
            if (fakePttActive) {
                if (listFragment != null) {
                    PttMessage lastMsg = ((itrunkPttListFragment) listFragment).findItemById(1);
                    if (lastMsg != null) {
                        lastMsg.playing = false;
                        ((itrunkPttListFragment) listFragment).addItem(lastMsg, false);
                    }
                }
                fakePttActive = false;
            } else {
                PttMessage pttMsg = new PttMessage(pttId.ptt, false, true, SettingsStore.getUserId(), null);
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).insertItem(pttMsg, true);
                }
            }
        } else {
            // A real id: the provisional entry takes it over when one is pending; otherwise a new
            // entry is inserted.
            if (fakeImpolitePending) {
                Logger.log("itrunkPttActivity", "real ptt grant is coming, update the fake one");
                if (listFragment != null) {
                    PttMessage lastMsg = ((itrunkPttListFragment) listFragment).findItemById(1);
                    if (lastMsg != null) {
                        lastMsg.pttId = pttId.ptt;
                        lastMsg.playing = false;
                    }
                }
            } else {
                PttMessage pttMsg = new PttMessage(pttId.ptt, false, true, SettingsStore.getUserId(), null);
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).insertItem(pttMsg, true);
                }
            }

            fakeImpolitePending = false;
        }

        // An earlier talk by someone else that is still shown is closed first.
        if (rtvSpeakingId != 0 && rtvSpeakingId != 1 && rtvSpeakingId != pttId.ptt) {
            // get RSP_RT_ON when not finished previous ptt session
            ConfigBase unitInfo = MyApplication.getDataManager().getPttInfo(talkGroupId, rtvSpeakingId);
            PttMessage oldMsg;
            if (unitInfo != null) {
                oldMsg = new PttMessage(rtvSpeakingId, false, true, activeCaller, unitInfo);
                oldMsg.playing = true;
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).addItem(oldMsg, true);
                    Logger.log(60, "itrunkPttActivity", "rtvSpeakingID: " + rtvSpeakingId + " is not null when getting Event_IND_RT_ON for pttid: " + pttId.ptt);
                }
            } else {
                oldMsg = new PttMessage(rtvSpeakingId, false, true, activeCaller, null);
                oldMsg.playing = true;
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).addItem(oldMsg, true);
                }
                if (MyApplication.debugMode) {
                    Log.w("itrunkPttActivity", "no rtvSpeakingID pttInfo for Event_RSP_RT_ON with pttID " + rtvSpeakingId);
                } else {
                    Logger.log(100, "itrunkPttActivity", "no rtvSpeakingID pttInfo for Event_RSP_RT_ON with pttID " + rtvSpeakingId);
                }
            }
        }

        // Idle, preempted, rejected and requesting go to RTV_SPEAK. LISTEN and PREEMPTING go there
        // only for a real id, and PREEMPTING also drops the preempted speaker from pendingByIndex.
        // RTV_SPEAK just takes the new id, and the NRT states ignore the grant.
        switch (pttState) {
            case 0: {
                Log.w("itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                updateTalkingState(pttId);
                synchronized (stateLock) {
                    rtvSpeakingId = pttId.ptt;
                    activeCaller = pttId.caller;
                    pttState = 2;
                }
                break;
            }

            case 1: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                updateTalkingState(pttId);
                if (pttId.ptt != 1) {
                    synchronized (stateLock) {
                        rtvSpeakingId = pttId.ptt;
                        activeCaller = pttId.caller;
                        pttState = 2;
                    }
                }
                break;
            }

            case 2: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
                rtvSpeakingId = pttId.ptt;
                break;
            }

            case 3: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                updateTalkingState(pttId);
                synchronized (stateLock) {
                    rtvSpeakingId = pttId.ptt;
                    activeCaller = pttId.caller;
                    pttState = 2;
                }
                break;
            }

            case 4: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                updateTalkingState(pttId);
                synchronized (stateLock) {
                    rtvSpeakingId = pttId.ptt;
                    activeCaller = pttId.caller;
                    pttState = 2;
                }
                break;
            }

            case 5: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.ptt);
                break;
            }

            case 6: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.ptt);
                break;
            }

            case 7: {
                Logger.log("itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                updateTalkingState(pttId);
                if (pttId.ptt != 1) {
                    synchronized (stateLock) {
                        // drop the entry of the speaker that was preempted
                        for (int i = 0; i < pendingByIndex.size(); i++) {
                            if (pendingByIndex.keyAt(i) == rtvSpeakingId) {
                                pendingByIndex.removeAt(i);
                            }
                        }
                        rtvSpeakingId = pttId.ptt;
                        activeCaller = pttId.caller;
                        pttState = 2;
                        fakeMsgReset = true;
                    }
                }
                break;
            }

            case 8: {
                Logger.log("itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                updateTalkingState(pttId);
                synchronized (stateLock) {
                    rtvSpeakingId = pttId.ptt;
                    activeCaller = pttId.caller;
                    pttState = 2;
                }
                break;
            }

            case 9: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.ptt);
                break;
            }

            case 10: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.ptt);
                break;
            }

            default: {
                Logger.log(100, "itrunkPttActivity", "get RSP_RT_ON in procEvent_OK_RSP_RT_ON()'s unknown state for pttID " + pttId.ptt);
                break;
            }
        }
    }

    private void handlePttRequestError(int ret, int rejectCode, String retString) {
        // Talk request failed. ret is the error code, rejectCode the server's reason for a reject,
        // and retString the display text. The provisional entry is removed first and the
        // interrupted talk is added back.
        if (fakeImpolitePending) {
            if (listFragment != null) {
                Logger.log("itrunkPttActivity", "PTT request is not grant, delete the talking ptt msg");
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).removeItemById(1, true);
                }
                PttMessage msg = new PttMessage(rtvSpeakingId, false, true, activeCaller, null);
                msg.playing = false;
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).addItem(msg, true);
                }
            }

            fakeImpolitePending = false;
        }

        switch (pttState) {
            case 0: {
                // 0x8002 is 32770, the reject code. 0x1A5E1, 0x1A5E3 and 0x1A5E4 are 108001,
                // 108003 and 108004, and 0x8003 is 32771.
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_IDLE for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_IDLE for rejectCode " + rejectCode);
                break;
            }


            case 1: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_LISTEN for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_LISTEN for rejectCode " + rejectCode);
                break;
            }

            // Own speak becomes REJECTED, and a provisional id 1 is cleared.
            case 2: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_SPEAK for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_SPEAK for reason " + retString);
                synchronized (stateLock) {
                    pttState = 4;
                    if (rtvSpeakingId == 1) {
                        rtvSpeakingId = 0;
                        activeCaller = 0;
                    }
                }
                break;
            }

            case 3: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTED for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_PREEMPTED for rejectCode " + rejectCode);
                break;
            }

            case 4: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_REJECTED for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_REJECTED for rejectCode " + rejectCode);
                break;
            }

            case 5: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_NRT_SPEAK for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_NRT_SPEAK for rejectCode " + rejectCode);
                break;
            }

            case 6: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_NRT_REJECTED for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_NRT_REJECTED for rejectCode " + rejectCode);
                break;
            }

            // A failed takeover shows a reason and moves to REJECTED. Reject codes 1 to 5 have
            // their own texts, and 0x1A5E4 only shows its hint.
            case 7: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTING for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_PREEMPTING for rejectCode " + rejectCode);

                if (ret == 0x8002) {
                    switch (rejectCode) {
                        case 1:showRejectState(getString(R.string.tg_state_lost_connection));
                            break;
                        case 2:showRejectState(getString(R.string.tg_state_call_rights_in_use));
                            break;
                        case 3:showRejectState(getString(R.string.user_state_no_one_online));
                            break;
                        case 4:showRejectState(getString(R.string.text_service_server_in_maintenance));
                            break;
                        case 5:showRejectState(getString(R.string.user_state_offline));
                            break;
                        default:showRejectState(getString(R.string.ptt_state_ptt_request_failed));
                    }
                } else if (ret == 0x1A5E1) {
                    showRejectState(getString(R.string.ptt_state_release_ptt_net));
                } else if (ret == 0x1A5E3) {
                    showRejectState(getString(R.string.ptt_state_request_timeout));
                } else if (ret == 0x1A5E4) {
                    showRejectState(getString(R.string.ptt_state_too_busy));
                    // leaves the state unchanged
                    break;
                } else {
                    showRejectState(getString(R.string.ptt_state_ptt_request_failed));
                }

                synchronized (stateLock) {
                    pttState = 4;
                }
                break;
            }

            // A failed plain request is handled the same way; it also shows retString for 0x8003.
            case 8: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_REQUESTING for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_REQUESTING for rejectCode " + rejectCode);

                if (ret == 0x8002) {
                    switch (rejectCode) {
                        case 1:showRejectState(getString(R.string.tg_state_lost_connection));
                            break;
                        case 2:showRejectState(getString(R.string.tg_state_call_rights_in_use));
                            break;
                        case 3:showRejectState(getString(R.string.user_state_no_one_online));
                            break;
                        case 4:showRejectState(getString(R.string.text_service_server_in_maintenance));
                            break;
                        case 5:showRejectState(getString(R.string.user_state_offline));
                            break;
                        default:showRejectState(getString(R.string.ptt_state_ptt_request_failed));
                    }
                } else if (ret == 0x1A5E1) {
                    showRejectState(getString(R.string.ptt_state_release_ptt_net));
                } else if (ret == 0x1A5E3) {
                    showRejectState(getString(R.string.ptt_state_request_timeout));
                } else if (ret == 0x8003) {
                    showRejectState(retString);
                } else if (ret == 0x1A5E4) {
                    showRejectState(getString(R.string.ptt_state_too_busy));
                    // leaves the state unchanged
                    break;
                } else {
                    showRejectState(getString(R.string.ptt_state_ptt_request_failed));
                }

                synchronized (stateLock) {
                    pttState = 4;
                }
                break;
            }

            case 9: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_NRT_REQUESTING for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_NRT_REQUESTING for rejectCode " + rejectCode);
                break;
            }

            case 10: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_NRT_CANCELING for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_NRT_CANCELING for rejectCode " + rejectCode);
                break;
            }

            default: {
                Logger.log(100, "itrunkPttActivity", "get failed RSP_RT_ON in procEvent_N_OK_RSP_RT_ON()'s unknown state for ret " + retString);
                break;
            }
        }
    }

    private void procEvent_OK_RSP_RT_OFF(PttId pushToTalk) {
        // Own talk ended. A null id, or one with zero fields, restores the entry of the own
        // running talk instead.
        boolean recoverFake = false;
        if (null == pushToTalk) {
            Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF eventId with invalid caller or pttid");
            recoverFake = true;
        } else {
            if (pushToTalk.caller == 0 || pushToTalk.ptt == 0) {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF eventId with invalid caller or pttid");
                recoverFake = true;
            } else {
                // Id 1: the provisional entry is marked playing again.
                if (pushToTalk.ptt == 1) {
                    Logger.print("itrunkPttActivity", "suspend the fake impolite ptt msg");
                    if (listFragment != null) {
                        //更新播报呼叫信息
                        PttMessage pttAudio = ((itrunkPttListFragment) listFragment).findItemById(1);
                        if (pttAudio != null) {
                            pttAudio.playing = true;
                            ((itrunkPttListFragment) listFragment).addItem(pttAudio, false);
                        }
                    }
                } else {
                    // A real id while the provisional entry waits: the entry takes the real id.
                    if (fakeImpolitePending) {
                        Logger.print("itrunkPttActivity", "update the fake impolite ptt id");
                        if (listFragment != null) {
                            //更新播报呼叫信息
                            PttMessage pttAudio = ((itrunkPttListFragment) listFragment).findItemById(1);
                            if (pttAudio != null) {
                                pttAudio.pttId = pushToTalk.ptt;
                            }
                        }
                        fakeImpolitePending = false;
                    }

                    // With known info a completed own item is added. Without it the list entry is
                    // updated by id, and the second argument is true only in RTV_SPEAK.
                    ConfigBase mPttInfo = MyApplication.getDataManager().getPttInfo(talkGroupId, pushToTalk.ptt);
                    if (mPttInfo != null) {
                        PttMessage calloffMsg = new PttMessage(pushToTalk.ptt, true, true, SettingsStore.getUserId(), mPttInfo);
                        if (listFragment != null) {
                            ((itrunkPttListFragment) listFragment).addItem(calloffMsg, false);
                        }
                    } else {
                        Logger.log(80, "itrunkPttActivity", "no ptt info for pttid " + pushToTalk.ptt);
                        //接受RT发言结束通知，但此处没有缓存的用户信息
                        if (listFragment != null) {
                            //更新播报呼叫信息
                            if (pttState == 2) {
                                ((itrunkPttListFragment) listFragment).updateMessageByPttId(pushToTalk.ptt, true);
                            } else {
                                ((itrunkPttListFragment) listFragment).updateMessageByPttId(pushToTalk.ptt, false);
                            }
                        }
                    }
                }
            }
        }

        if (recoverFake) {
            if (0 != activeCaller && activeCaller == SettingsStore.getUserId()) {
                ConfigBase mPttInfo = MyApplication.getDataManager().getPttInfo(talkGroupId, rtvSpeakingId);
                if (mPttInfo != null) {
                    PttMessage calloffMsg = new PttMessage(rtvSpeakingId, false, true, activeCaller, mPttInfo);
                    if (listFragment != null) {
                        ((itrunkPttListFragment) listFragment).addItem(calloffMsg, true);
                        Logger.log(100, "itrunkPttActivity", "rtvSpeakingID: " + rtvSpeakingId + " is not null when getting Event_IND_RT_OFF for pttid: " + (pushToTalk != null ? pushToTalk.ptt : 0));
                    }
                } else {
                    PttMessage calloffMsg = new PttMessage(rtvSpeakingId, false, true, activeCaller, null);
                    calloffMsg.playing = true;
                    if (listFragment != null) {
                        ((itrunkPttListFragment) listFragment).addItem(calloffMsg, true);
                        Logger.log(100, "itrunkPttActivity", "no rtvSpeakingID pttInfo for Event_RSP_RT_OFF with pttID " + rtvSpeakingId);
                    }
                }
            }
        } else {
            fakeMsgReset = false;
            // RTV_SPEAK also resets the button. Every state clears the shown talk when the ids
            // match and leaves pttState unchanged.
            switch (pttState) {
                case 0: {
                    Logger.print("itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_IDLE for pttID " + pushToTalk.ptt);
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 1: {
                    Logger.print("itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_LISTEN for pttID " + pushToTalk.ptt);
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 2: {
                    Logger.print("itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID " + pushToTalk.ptt);
                    resetPttView();
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 3: {
                    Logger.print("itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pushToTalk.ptt);
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 4: {
                    Logger.print("itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pushToTalk.ptt);
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 5: {
                    Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_NRT_SPEAK for pttID " + pushToTalk.ptt);
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 6: {
                    Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_NRT_REJECTED for pttID " + pushToTalk.ptt);
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 7: {
                    Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pushToTalk.ptt);
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 8: {
                    Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID " + pushToTalk.ptt);

                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 9: {
                    Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_NRT_REQUESTING for pttID " + pushToTalk.ptt);

                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                case 10: {
                    Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF in PTT_UI_STATE_NRT_CANCELING for pttID " + pushToTalk.ptt);
                    if (pushToTalk.ptt == rtvSpeakingId) {
                        synchronized (stateLock) {
                            rtvSpeakingId = 0;
                            activeCaller = 0;
                        }
                    }
                }
                break;
                default: {
                    Logger.log(100, "itrunkPttActivity", "get RSP_RT_OFF in procEvent_OK_RSP_RT_OFF()'s unknown state for pttID " + pushToTalk.ptt);
                }
                break;
            }
        }
    }

    private void procEvent_N_OK_RSP_RT_OFF(PttId pushToTalk, int reason) {
        // Own talk ended with an error. The entry gets a warning: network for 108001 and 108003,
        // send failure for 108002, floor lost for 32770. The shown talk is then cleared if it
        // matches.
        fakeImpolitePending = false;
        if (null == pushToTalk) {
            Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF eventId with null callInfo");
        } else {
            if (pushToTalk.caller == 0 || pushToTalk.ptt == 0) {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF eventId with invalid caller or pttid");
            } else {
                PttMessage calloffMsg = ((itrunkPttListFragment) listFragment).findItemById(pushToTalk.ptt);
                if (calloffMsg != null) {
                    if (reason == 108001) {
                        calloffMsg.setWarningInfo(getString(R.string.ptt_state_send_failed_net));
                    } else if (reason == 108003) {
                        calloffMsg.setWarningInfo(getString(R.string.ptt_state_send_failed_net));
                    } else if (reason == 108002) {
                        calloffMsg.setWarningInfo(getString(R.string.ptt_state_send_failed));
                    } else if (reason == 32770) {
                        calloffMsg.setWarningInfo(getString(R.string.ptt_state_call_rights_break));
                    }

                    if (listFragment != null) {
                        ((itrunkPttListFragment) listFragment).addItem(calloffMsg, false);
                    }
                }

                switch (pttState) {
                    case 0: {
                        Logger.print("itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_IDLE for pttID " + pushToTalk.ptt);
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 1: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_LISTEN for pttID " + pushToTalk.ptt);
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 2: {
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 3: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pushToTalk.ptt);
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 4: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pushToTalk.ptt);
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 5: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_NRT_SPEAK for pttID " + pushToTalk.ptt);
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 6: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_NRT_REJECTED for pttID " + pushToTalk.ptt);
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 7: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pushToTalk.ptt);
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 8: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID " + pushToTalk.ptt);

                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 9: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_NRT_REQUESTING for pttID " + pushToTalk.ptt);

                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    case 10: {
                        Logger.log(40, "itrunkPttActivity", "get fail RSP_RT_OFF in PTT_UI_STATE_NRT_CANCELING for pttID " + pushToTalk.ptt);
                        if (pushToTalk.ptt == rtvSpeakingId) {
                            synchronized (stateLock) {
                                rtvSpeakingId = 0;
                                activeCaller = 0;
                            }
                        }
                    }
                    break;
                    default: {
                        Logger.log(100, "itrunkPttActivity", "get fail RSP_RT_OFF in procEvent_N_OK_RSP_RT_OFF()'s unknown state for pttID " + pushToTalk.ptt);
                    }
                    break;
                }
            }
        }
    }

    private void procEvent_OK_RSP_NRT_ON(PttId pushToTalk) {
        // Only NRT_REQUESTING acts: it becomes NRT_SPEAK with the new id and inserts a live own
        // item. Other states only log.
        if (null != pushToTalk) {
            if (pushToTalk.caller == 0 || pushToTalk.ptt == 0) {
                Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON eventId with invalid caller or pttid");
            } else {
                switch (pttState) {
                    case 0: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_IDLE for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 1: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_LISTEN for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 2: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_RTV_SPEAK for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 3: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 4: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_RTV_REJECTED for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 5: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_NRT_SPEAK for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 6: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_NRT_REJECTED for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 7: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 8: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_RTV_REQUESTING for pttID " + pushToTalk.ptt);
                    }
                    break;
                    case 9: {
                        Logger.print("itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_NRT_REQUESTING for pttID " + pushToTalk.ptt);
                        synchronized (stateLock) {
                            nrtSpeakingId = pushToTalk.ptt;
                            pttState = 5;
                        }
                        PttMessage calloffMsg = new PttMessage(pushToTalk.ptt, false, true, SettingsStore.getUserId(), null);

                        if (listFragment != null) {
                            ((itrunkPttListFragment) listFragment).insertItem(calloffMsg, true);
                        }
                    }
                    break;
                    case 10: {
                        Logger.log(40, "itrunkPttActivity", "get RSP_NRT_ON in PTT_UI_STATE_NRT_CANCELING for pttID " + pushToTalk.ptt);
                    }
                    break;
                    default: {
                        Logger.log(100, "itrunkPttActivity", "get RSP_NRT_ON in procEvent_OK_RSP_NRT_ON()'s unknown state for pttID " + pushToTalk.ptt);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 用于处理呼叫失败的情况
     *
     * @param reasonCode 失败原因码
     * @param reason 失败原因描述
     */
    private void procEvent_N_OK_RSP_NRT_ON(int reasonCode, String reason) {
        // Logs the failure together with the current state; no state changes here.
        switch (pttState) {
            case 0: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_IDLE for reason " + reason);
            }
            break;
            case 1: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_LISTEN for reason " + reason);
            }
            break;
            case 2: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_RTV_SPEAK for reason " + reason);
            }
            break;
            case 3: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_RTV_PREEMPTED for reason " + reason);
            }
            break;
            case 4: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_RTV_REJECTED for reason " + reason);
            }
            break;
            case 5: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_NRT_SPEAK for reason " + reason);
            }
            break;
            case 6: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_NRT_REJECTED for reason " + reason);
            }
            break;
            case 7: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_RTV_PREEMPTING for reason " + reason);
            }
            break;
            case 8: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_RTV_REQUESTING for reason " + reason);
            }
            break;
            case 9: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_NRT_REQUESTING for reason " + reason);
                if (reasonCode == 1002) {
                    String text = getString(R.string.ptt_state_no_rights_to_leave_msg);
                } else if (reasonCode == 108001) {
                    String text = getString(R.string.ptt_state_release_ptt_net);
                } else if (reasonCode == 108003) {
                    String text = getString(R.string.ptt_state_request_timeout);
                }
            }
            break;
            case 10: {
                Logger.log(40, "itrunkPttActivity", "get fail RSP_NRT_ON in PTT_UI_STATE_NRT_CANCELING for reason " + reason);
            }
            break;
            default: {
                Logger.log(100, "itrunkPttActivity", "get fail RSP_NRT_ON in procEvent_OK_RSP_NRT_ON()'s unknown state for reason " + reason);
            }
            break;
        }
    }

    private void handleRspNrtOff(PttId pttId) {
        // Left message sent. In IDLE and NRT_SPEAK, a completed own item (third argument false) is
        // added when its info is known. counterD is cleared when it matches the id.
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.ptt == 0) {
                Logger.log(40, TAG, "get fail RSP_NRT_OFF eventId with invalid caller or pttid");
                return;
            }
            switch (pttState) {
                case PTT_UI_STATE_IDLE:
                    Logger.log(TAG, "get RSP_NRT_OFF in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                    ConfigBase pttInfo = MyApplication.getDataManager().getPttInfo(talkGroupId, pttId.ptt);
                    if (pttInfo != null) {
                        PttMessage message = new PttMessage(pttId.ptt, true, false, SettingsStore.getUserId(), pttInfo);
                        if (listFragment != null) {
                            ((itrunkPttListFragment) listFragment).addItem(message, false);
                        }
                    } else {
                        Logger.log(100, TAG, "no pttInfo in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.ptt);
                    }
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_LISTEN:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_SPEAK:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_PREEMPTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_REJECTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_SPEAK:
                    Logger.log(TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.ptt);

                    ConfigBase pttInfo2 = MyApplication.getDataManager().getPttInfo(talkGroupId, pttId.ptt);
                    if (pttInfo2 != null) {
                        PttMessage message = new PttMessage(pttId.ptt, true, false, SettingsStore.getUserId(), pttInfo2);
                        if (listFragment != null) {
                            ((itrunkPttListFragment) listFragment).addItem(message, false);
                        }
                    } else {
                        Logger.log(100, TAG, "no pttInfo in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.ptt);
                    }
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_REJECTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_PREEMPTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_REQUESTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_REQUESTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_CANCELING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_NRT_CANCELING for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                default:
                    Logger.log(100, TAG, "get fail RSP_NRT_OFF in procEvent_N_OK_RSP_NRT_OFF()'s unknown state for pttID " + pttId.ptt);
                    break;
            }
        }

    }

    private void handleNrtOffFailed(PttId pttId, int errorCode) {
        // In NRT_SPEAK the own item gets a network or generic failure warning. In every state
        // counterD is cleared when it matches.
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.ptt == 0) {
                Logger.log(40, TAG, "get fail RSP_NRT_OFF eventId with invalid caller or pttid");
                return;
            }
            switch (pttState) {
                case PTT_UI_STATE_IDLE:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_LISTEN:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_SPEAK:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_PREEMPTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_REJECTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_SPEAK:
                    Logger.log(TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.ptt);
                    PttMessage message2 = new PttMessage(pttId.ptt, true, true, SettingsStore.getUserId(), null);
                    if (errorCode == 108001) {
                        message2.setWarningInfo(getString(R.string.ptt_state_leave_msg_failed_net));
                    }  else if (errorCode == 108003) {
                        message2.setWarningInfo(getString(R.string.ptt_state_leave_msg_failed_net));
                    } else {
                        message2.setWarningInfo(getString(R.string.ptt_state_leave_msg_failed));
                    }
                    if (listFragment != null) {
                        ((itrunkPttListFragment) listFragment).addItem(message2, false);
                    }
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_REJECTED:
                    Logger.log(40, TAG, "get RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_PREEMPTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_REQUESTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_REQUESTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_CANCELING:
                    Logger.log(40, TAG, "get RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    if (pttId.ptt == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                default:
                    Logger.log(100, TAG, "get RSP_NRT_OFF in procEvent_RSP_NRT_OFF()'s unknown state for pttID " + pttId.ptt);
                    break;
            }
        }
    }

    private void handleRspNrtCancel(PttId pttId) {
        // Cancel replies are only logged.
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.ptt == 0) {
                Logger.log(40, TAG, "get fail RSP_NRT_CANCEL eventId with invalid caller or pttid");
                return;
            }
            switch (pttState) {
                case PTT_UI_STATE_IDLE:
                    Logger.log(TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_LISTEN:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_RTV_SPEAK:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_RTV_PREEMPTED:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_RTV_REJECTED:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_NRT_SPEAK:
                    Logger.log(TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_NRT_REJECTED:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_NRT_REJECTED for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_RTV_PREEMPTING:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_RTV_REQUESTING:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_NRT_REQUESTING:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.ptt);
                    break;
                case PTT_UI_STATE_NRT_CANCELING:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_NRT_CANCELING for pttID " + pttId.ptt);
                    break;
                default:
                    Logger.log(100, TAG, "get RSP_NRT_CANCEL in procEvent_RSP_NRT_CANCEL()'s unknown state for pttID " + pttId.ptt);
                    break;
            }
        }
    }

    private void handleAudioPlayResponse(PttId pttId) {
        // Playback ended: the entry leaves the replaying state and the list redraws.
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.ptt == 0) {
                Logger.log(40, TAG, "get RSP_AUDIO_PLAY eventId with invalid caller or pttid");
                return;
            }
            if (listFragment != null) {
                PttMessage message= ((itrunkPttListFragment) listFragment).findItemById(pttId.ptt);
                if (message != null) {
                    message.replaying =false;
                    itrunkPttListFragment fragment = (itrunkPttListFragment) listFragment;
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                    if (counterE == pttId.ptt) {
                        counterE = 0;
                    }
                } else {
                    Logger.log(80, TAG, "not found AUDIO_PLAY pttID: " + pttId.ptt + " in ptt list");
                }
            }
        }
    }

    private void handleNrtResendResponse(PttId pttId, int errorCode) {
        // Resend result. A completed own item is added, with a failure warning when errorCode is
        // not 0.
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.ptt == 0) {
                Logger.log(40, TAG, "get RSP_NRT_RESEND eventId with invalid caller or pttid");
                return;
            }
            ConfigBase pttInfo2 = MyApplication.getDataManager().getPttInfo(talkGroupId, pttId.ptt);
            if (pttInfo2 != null) {
                PttMessage message = new PttMessage(pttId.ptt, true, false, SettingsStore.getUserId(), pttInfo2);
                if (errorCode != 0) { //fail case
                    if (errorCode == 108001) {
                        message.setWarningInfo(getString(R.string.ptt_state_leave_msg_failed_net));
                    } else if (errorCode == 108003) {
                        message.setWarningInfo(getString(R.string.ptt_state_leave_msg_failed_net));
                    } else {
                        message.setWarningInfo(getString(R.string.ptt_state_leave_msg_failed));
                    }
                }
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).addItem(message, false);
                }
            } else {
                Logger.log(100, TAG, "no pttInfo in RSP_NRT_RESEND for pttID " + pttId.ptt);
            }
        }
    }

    private void showIncomingCall(ServiceRequestMsg incomingCall) {
        // Wakes the screen and shows who is calling, by user id when there is no profile. It
        // vibrates in a loop and arms the 30 s dismiss. The caller is acked with 0x42 (66).
        DeviceUtils.wakeScreen(this);
        ConfigData user = MyApplication.getDataManager().getUser(incomingCall.caller);
        if (null == user)
            actionRadioCalledHint.setText(getString(R.string.text_user) + " " + incomingCall.caller + " " + getString(R.string.user_state_is_calling_you));
        else
            actionRadioCalledHint.setText(user.summary + " " + getString(R.string.user_state_is_calling_you));

        actionRadioCalledContainer.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        actionRadioCalledContainer.startAnimation(anim);
        vibrateFeedback(3);

        handler.removeMessages(CALL_ALERT_DISPLAY_DISMISSED);
        handler.sendMessageDelayed(handler.obtainMessage(CALL_ALERT_DISPLAY_DISMISSED), ACTION_RADIO_CALL_ALERT_DISMISS_TIME);

        // notify incoming call
        if (BMSShortDataEngine.getInstance() != null) {
            BMSShortDataEngine.sendServiceAck(incomingCall.tg, (byte) 0x42, incomingCall.caller, incomingCall.callerRank);
        }

        // Brings this screen to the front when another app is on top.
        if (DeviceUtils.isOtherAppInForeground(getApplicationContext())) {//Transfer to the Top
            Intent intent = new Intent(getApplicationContext(), itrunkPttActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    }

    final void hideIncomingCall() {
        // Slides the banner out if it is shown and stops the vibration.
        if (actionRadioCalledContainer.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            anim.setAnimationListener(new HideAnimationListener(this));
            actionRadioCalledContainer.startAnimation(anim);
            vibrateFeedback(2);
        }
    }

    private void updateTalkingState(PttId id) {
        // Broadcasts PTT_STATE with value 1, then draws either another user's talk or the own
        // grant.
        if (id != null) {
            Intent intent = new Intent("COM.ZOM.ITRUNK.PTT_STATE");
            intent.putExtra("tg-name", 1);
            MyApplication.getInstance().sendBroadcast(intent);
            // Someone else is talking. The hint offers a takeover when the group allows it against
            // activeCaller's rank, and otherwise says who is talking. In PREEMPTED the hint names
            // who took over.
            if (id.caller != SettingsStore.getUserId()) {
                if (this.pttState != 3) {
                    if (this.talkGroup.isSignalStrengthAbove(MyApplication.getDataManager().getUserRank(this.activeCaller))) {
                        this.pttHint.setText(getString(R.string.ptt_state_push_to_grab_rights));
                    } else {
                        ConfigData callerInfo = MyApplication.getDataManager().getUser(id.caller);
                        String message = callerInfo != null ? callerInfo.summary + " " + getString(R.string.ptt_state_talking)
                                : getString(R.string.text_unknown_user) + " "
                                + getString(R.string.ptt_state_talking);
                        this.pttHint.setText(message);
                    }
                } else {
                    ConfigData callerInfo = MyApplication.getDataManager().getUser(id.caller);
                    String message = callerInfo != null ? callerInfo.summary + " " + getString(R.string.tg_state_grab_rights)
                            : getString(R.string.text_unknown_user) + " "
                            + getString(R.string.ptt_state_talking);
                    this.pttHint.setText(message);
                }
                this.pttButton.setImageResource(R.drawable.itrunk_ptt);
                if (!DeviceUtils.isAnyKnownDevice() && !DeviceUtils.isPrimaryDevice()) {
                    ViewGroup.LayoutParams layoutParams = this.pttButton.getLayoutParams();
                    layoutParams.height = DeviceUtils.dpToPx(this, 110);
                    layoutParams.width = DeviceUtils.dpToPx(this, 110);
                    this.pttButton.setLayoutParams(layoutParams);
                }
            } else {
                // Own grant: the granted button image and a short vibration replace the hint. In
                // simple mode, the action text gives the release prompt.
                if (this.pttState == 7) {
                    if (this.simpleMode) {
                        this.iconFifth.setVisibility(View.VISIBLE);
                        this.actionText.setVisibility(View.VISIBLE);
                        this.inputText.setVisibility(View.GONE);
                        this.iconSecond.setVisibility(View.GONE);
                        this.actionText.setText(getString(R.string.tg_state_grab_rights_release));
                    }
                } else if (this.simpleMode) {
                    this.iconFifth.setVisibility(View.VISIBLE);
                    this.actionText.setVisibility(View.VISIBLE);
                    this.inputText.setVisibility(View.GONE);
                    this.iconSecond.setVisibility(View.GONE);
                    this.actionText.setText(getString(R.string.tg_state_get_rights_release));
                }
                this.pttButton.setImageResource(R.drawable.itrunk_ptt_grant);
                vibrateFeedback(0);
                this.pttHint.setVisibility(View.GONE);
            }
        }
    }

    private void showRejectState(String reason) {
        // Reject: tone 15 for 1 s, a PTT_STATE broadcast with value 2, and the reason shown as the
        // hint.
        if (this.toneGenerator != null) {
            this.toneGenerator.startTone(15, 1000);
        }
        Intent intent = new Intent("COM.ZOM.ITRUNK.PTT_STATE");
        intent.putExtra("tg-name", 2);
        MyApplication.getInstance().sendBroadcast(intent);
        this.pttHint.setVisibility(View.VISIBLE);
        this.pttHint.setText(reason);
        if (reason == null) {
            if (!this.simpleMode) {
                this.iconFifth.setVisibility(View.VISIBLE);
                this.actionText.setVisibility(View.VISIBLE);
                this.inputText.setVisibility(View.GONE);
                this.iconSecond.setVisibility(View.GONE);
                this.actionText.setText(getString(R.string.tg_state_cant_get_rights));
            }
        } else if (!this.simpleMode) {
            this.iconFifth.setVisibility(View.VISIBLE);
            this.actionText.setVisibility(View.VISIBLE);
            this.inputText.setVisibility(View.GONE);
            this.iconSecond.setVisibility(View.GONE);
            this.actionText.setText(reason);
        }
        this.pttButton.setImageResource(R.drawable.itrunk_ptt_reject);
        vibrateFeedback(1);
        // Final reasons (no one online, timeout, network, busy, request failed) also let the lock
        // key go.
        if (reason != null && (reason.equals(getString(R.string.user_state_no_one_online)) ||
                reason.equals(getString(R.string.request_state_timeout)) ||
                reason.equals(getString(R.string.ptt_state_release_ptt_net)) ||
                reason.equals(getString(R.string.ptt_state_too_busy)) ||
                reason.equals(getString(R.string.ptt_state_ptt_request_failed)))) {
            this.onPttReleased();
        }
    }

    private void handlePreemptMsg(PttId id) {
        // Acts only in the own speak state: it shows who took over. An unknown caller is
        // requested, and a generic text is used meanwhile.
        if (id != null) {
            if (this.pttState == 2) {
                String reason = getString(R.string.tg_state_call_rights_in_use);
                ConfigData callerInfo = MyApplication.getDataManager().getUser(id.caller);
                if (callerInfo != null) {
                    reason = callerInfo.summary + " " + getString(R.string.tg_state_grab_rights);
                } else if (id.caller != 0) {
                    MyApplication.getDataManager().requestUser(id.caller, this.handler, (byte) 3);
                }
                this.showRejectState(reason);
            } else {
                Logger.log(100, TAG, "get preemt msg in wrong PTT_UI_STATE: " + this.pttState);
            }
        }
    }

    private void resetPttView() {
        // Restores the idle button and hides the hint; in simple mode the input field returns.
        this.pttButton.setImageResource(R.drawable.itrunk_ptt);
        if (!DeviceUtils.isAnyKnownDevice() && !DeviceUtils.isPrimaryDevice()) {
            ViewGroup.LayoutParams layoutParams = this.pttButton.getLayoutParams();
            layoutParams.height = DeviceUtils.dpToPx(this, 110);
            layoutParams.width = DeviceUtils.dpToPx(this, 110);
            this.pttButton.clearAnimation();
            this.pttButton.setLayoutParams(layoutParams);
        }
        this.pttHint.setVisibility(View.GONE);
        if (this.simpleMode) {
            this.iconFifth.setVisibility(View.GONE);
            this.actionText.setVisibility(View.GONE);
            this.inputText.setVisibility(View.VISIBLE);
            this.iconSecond.setVisibility(View.GONE);
        }
    }

    // 0: short, 1: long, 2: cancel, 3: repeating pattern
    private void vibrateFeedback(int style) {
        // No vibration while SCO audio is connected. Style 3 repeats from index 2, so after the
        // first cycle it keeps waiting 200 ms and vibrating 400 ms until cancelled.
        if (!BroadCastR_BlueTooth.getInstance().isScoConnected()) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (style == 0) {
                vibrator.vibrate(100L);
            } else if (style == 1) {
                vibrator.vibrate(2000L);
            } else if (style == 2) {
                vibrator.cancel();
            } else if (style == 3) {
                vibrator.vibrate(new long[]{200L, 400L, 200L, 400L}, 2);
            }
        }
    }

    /**
     * Takes D-pad keys before the views see them. On legacy devices left and right change the
     * page. On devices where isW303Device or isT298SDevice holds, up and down step the media
     * volume and the Bluetooth ptt's volume.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (DeviceUtils.isLegacyDevice()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && this.callMode > 0) {
                    switchFragment(this.callMode - 1);
                }
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && this.callMode < 2) {
                    switchFragment(this.callMode + 1);
                }
                return true;
            }
        }
        if (DeviceUtils.isW303Device() || DeviceUtils.isT298SDevice()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (this.audioManager == null) {
                        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    }
                    int cur = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur + 1, AudioManager.FLAG_SHOW_UI);
                    BluetoothPtt bluetoothPtt = MyApplication.getDeviceHandler(PrefUtils.getInt(ACTIVE_TGID, 0), null);
                    if (bluetoothPtt != null) {
                        bluetoothPtt.increaseVolume();
                    }
                }
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (this.audioManager == null) {
                        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    }
                    int cur = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur - 1, AudioManager.FLAG_SHOW_UI);
                    BluetoothPtt bluetoothPtt = MyApplication.getDeviceHandler(PrefUtils.getInt(ACTIVE_TGID, 0), null);
                    if (bluetoothPtt != null) {
                        bluetoothPtt.decreaseVolume();
                    }
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These devices swallow left and right here.
        if (DeviceUtils.isInricoDevice()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return true;
                default:
                    break;
            }
        }
        boolean isHandled;
        // Back is handled in this order: lock group toast, ui lock, call panel, incoming banner,
        // then leaving the screen or changing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            vibrateFeedback(2);
            if (MyApplication.isTgidMatch(this.talkGroup.id)) {
                this.cancelCall();
                isHandled = true;
            } else if (this.uiLocked) {
                isHandled = true;
            } else if (this.contentLayout.getVisibility() == View.VISIBLE) {
                this.hideBottomBar();
                isHandled = true;
            } else if (this.actionRadioCalledContainer.getVisibility() == View.VISIBLE) {
                this.hideIncomingCall();
                isHandled = true;
            } else {
                if (this.simpleMode) {
                    if (this.exitOnBack && !this.active) {
                        onResumeCall();
                    } else if (this.defaultPage == 0) {
                        switchFragment(0);
                    } else {
                        switchFragment(1);
                    }
                } else if (!this.mPostIntent) {
                    onResumeCall();
                }
                isHandled = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true);
            isHandled = true;
        } else {
            // Hardware ptt keys are matched by key code. On W303 and T298S devices, volume keys
            // are passed on as broadcasts while no other app is in front.
            if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                    && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                    && (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE)) {
                // 230 presses the key on primary devices unless it is disabled, and is consumed in
                // all cases.
                if (keyCode == 230) {
                    if (!this.pttKeyDisabled && DeviceUtils.isPrimaryDevice()) {
                        this.pressPtt();
                        Logger.debug(TAG, "f22 trigger ptt down");
                    }
                    return true;
                }
                // 266 and 136 are consumed here; onKeyUp handles their release.
                if (keyCode == 266) {
                    return DeviceUtils.isHct6753Device() ? true : true;
                }
                if (keyCode == 136) {
                    if (!this.pttKeyDisabled) {
                        Logger.debug(TAG, "G1+ trigger ptt down");
                    }
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (this.uiLocked) {
                        return true;
                    }
                } else if (keyCode == 135) {
                    if (DeviceUtils.isF32Device() && !this.pttKeyDisabled) {
                        this.pressPtt();
                    }
                } else {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (DeviceUtils.isW303Device() || DeviceUtils.isT298SDevice()) {
                            if (this.audioManager == null) {
                                this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                            }
                            int cur = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur + 1, AudioManager.FLAG_SHOW_UI);
                            BluetoothPtt bluetoothPtt = MyApplication.getDeviceHandler(PrefUtils.getInt(ACTIVE_TGID, 0), null);
                            if (bluetoothPtt != null) {
                                bluetoothPtt.increaseVolume();
                            }
                        }
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (DeviceUtils.isW303Device() || DeviceUtils.isT298SDevice()) {
                            if (this.audioManager == null) {
                                this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                            }
                            int cur = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur - 1, AudioManager.FLAG_SHOW_UI);
                            BluetoothPtt bluetoothPtt = MyApplication.getDeviceHandler(PrefUtils.getInt(ACTIVE_TGID, 0), null);
                            if (bluetoothPtt != null) {
                                bluetoothPtt.decreaseVolume();
                            }
                        }
                        return true;
                    }
                }
            } else if (DeviceUtils.isW303Device() || DeviceUtils.isT298SDevice()) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (!DeviceUtils.isOtherAppInForeground(MyApplication.getInstance())) {
                        MyApplication.getInstance().sendBroadcast(new Intent("android.intent.action.volumeDownKey.down"));
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !DeviceUtils.isOtherAppInForeground(MyApplication.getInstance())) {
                    MyApplication.getInstance().sendBroadcast(new Intent("android.intent.action.volumeUpKey.down"));
                }
                return true;
            }
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * Releases the hardware ptt keys consumed in onKeyDown; other keys go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                && (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE)) {
            if (keyCode == 230) {
                this.releasePtt();
                Logger.debug(TAG, "f22 trigger ptt up");
            } else if (keyCode == 266) {
                this.releasePtt();
                Logger.debug(TAG, "x10 trigger ptt up");
            } else if (keyCode == 136) {
                this.releasePtt();
                Logger.debug(TAG, "G1+ trigger ptt up");
            } else {
                if (keyCode == 135 && DeviceUtils.isF32Device()) {
                    this.releasePtt();
                }
                isHandled = false;
            }
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    private boolean hasFlag(int flag) {
        // flags is a bit set. hasFlag tests, clearFlag removes and setFlag adds one bit.
        return (this.flags & flag) != 0;
    }

    private void clearFlag(int flag) {
        this.flags &= ~flag;
    }

    private void setFlag(int flag) {
        this.flags |= flag;
    }

    /**
     * Returns 0 when the setting cannot be read.
     */
    private int getBrightnessMode() {
        int mode = 0;
        try {
            mode = Settings.System.getInt(getContentResolver(), "screen_brightness_mode");
        } catch (Exception localSettingNotFoundException) {
        }
        return mode;
    }

    /**
     * Returns 255 when the setting cannot be read.
     */
    private int getBrightness() {
        int brightness = 255;
        try {
            brightness = Settings.System.getInt(getContentResolver(), "screen_brightness");
        } catch (Exception localSettingNotFoundException) {
        }
        return brightness;
    }

    /**
     * Offline view. callPending blocks new requests in pressPtt, the button turns half
     * transparent, the title marks the network as off, and the lock key is let go.
     */
    private void showNetworkDisabled(String text) {
        this.callPending = true;
        this.pttButton.setAlpha(0.5f);
        if (DeviceUtils.isHct6753Device()) {
            setMapOverlay(false);
        }
        this.attachListContainer.setVisibility(View.GONE);
        this.disabledLayout.setVisibility(View.VISIBLE);
        this.closeImage.setVisibility(View.GONE);
        this.lockIcon.setVisibility(View.GONE);
        this.networkStatusText.setText(text);
        if (MyApplication.hasGeoFlag(this.talkGroup.id)) {
            this.updateTitle(this.talkGroup.getName() + " " + getString(R.string.text_network_disable));
        } else if (this.callerId != 0) {
            ConfigData ownerInfoTemp = MyApplication.getDataManager().getUser(this.callerId);
            if (ownerInfoTemp != null) {
                this.updateTitle(ownerInfoTemp.summary + " " + getString(R.string.text_network_disable));
            }
        } else {
            this.updateTitle(getString(R.string.text_network_disable));
        }
        if (MyApplication.isTgidMatch(this.talkGroup.id)) {
            this.onPttReleased();
        }
    }

    /**
     * Undoes showNetworkDisabled. On the lock group it also queues a fresh press 300 ms later.
     */
    private void restoreNetworkState() {
        this.callPending = false;
        this.pttButton.setAlpha(1.0f);
        if (DeviceUtils.isHct6753Device()) {
            setMapOverlay(true);
        }
        if (!this.active) {
            this.attachListContainer.setVisibility(View.VISIBLE);
        }
        if (DeviceUtils.isWaterproofDevice()) {
            this.attachListContainer.setVisibility(View.GONE);
        }
        this.disabledLayout.setVisibility(View.GONE);
        if (!this.active && !this.isConsole) {
            this.updateTitle(this.talkGroup.getName());
        } else {
            this.updateOwnerTitle();
        }
        if (this.mapMode) {
            MyMapView mapView = ((itrunkMapViewFragment) this.mapFragment).mapView;
            if (mapView != null) {
                mapView.setUidAsCaller(0);
            }
        }
        if (MyApplication.isTgidMatch(this.talkGroup.id)) {
            this.onPttReleased();
            this.handler.sendEmptyMessageDelayed(33751051, 300L);
        }
    }

    /**
     * Shows the given title only on the map, in simple mode, from a contact launch or on a
     * console; otherwise the group name stays.
     */
    private void updateTitle(String title) {
        if (this.mapMode || this.simpleMode || this.active || this.isConsole) {
            this.titleText.setText(title);
        } else if (this.talkGroup != null) {
            this.titleText.setText(this.talkGroup.getName());
        } else {
            Logger.log(100, TAG, "no tgInfo");
        }
    }

    /**
     * Peer's summary when callerId is set, with a fixed unknown-user text as fallback; otherwise
     * the group name.
     */
    private void updateOwnerTitle() {
        if (this.callerId != 0) {
            ConfigData ownerInfo = MyApplication.getDataManager().getUser(this.callerId);
            if (ownerInfo != null) {
                this.titleText.setText(ownerInfo.summary);
            } else {
                this.titleText.setText(getString(R.string.text_unknown_user));
                Logger.log(80, TAG, "no owner for tg " + this.talkGroup.id);
            }
        } else {
            this.titleText.setText(this.talkGroup.getName());
        }
    }

    private void handleCallDragged(ServiceRequestMsg callRequest) {
        if (callRequest != null) {
            // Lock group: a pressed key is let go first.
            if (MyApplication.isTgidMatch(this.talkGroup.id) && MyApplication.speakerMuted) {
                this.onPttReleased();
            }
            DeviceUtils.hideKeyboard(this);
            ConfigData callerInfo = MyApplication.getDataManager().getUser(callRequest.caller);
            ChannelState tg = MyApplication.getDataManager().getTg(callRequest.tg);
            // A drag needs both caller and group to be cached.
            if (callerInfo != null) {
                if (tg != null) {
                    this.pendingAlert = null;
                    if (BMSShortDataEngine.getInstance() != null) {
                        BMSShortDataEngine.sendServiceAck(callRequest.tg, (byte) 67, callRequest.caller, callRequest.callerRank);
                    }
                    Intent intent = new Intent(this, itrunkPttActivity.class);
                    intent.putExtra(INTENT_PARAM_TG_ID, callRequest.tg);
                    // Previous-group chain. If this screen is already temporary, the original
                    // previous group and its bundle are kept; otherwise the current group becomes
                    // the previous one.
                    if (this.talkGroup != null) {
                        Bundle tgBundle = new Bundle();
                        if (this.previousTgId != 0) {
                            intent.putExtra(INTENT_PARAM_PREVIOUS_TG_ID, this.previousTgId);
                            if (this.previousBundle != null) {
                                tgBundle.putBoolean(INTENT_PARAM_DCG, this.previousBundle.getBoolean(INTENT_PARAM_DCG, false));
                                tgBundle.putBoolean(INTENT_PARAM_CONSOLE, this.previousBundle.getBoolean(INTENT_PARAM_CONSOLE, false));
                                tgBundle.putInt(INTENT_PARAM_DCG_PEER, this.previousBundle.getInt(INTENT_PARAM_DCG_PEER));
                            } else {
                                Logger.log(80, TAG, "no previous_bundle when previous_tgid is not null");
                            }
                        } else {
                            intent.putExtra(INTENT_PARAM_PREVIOUS_TG_ID, this.talkGroup.id);
                            tgBundle.putBoolean(INTENT_PARAM_DCG, this.dcgMode);
                            tgBundle.putBoolean(INTENT_PARAM_CONSOLE, this.consoleMode);
                            tgBundle.putInt(INTENT_PARAM_DCG_PEER, this.callerId);
                        }
                        intent.putExtra(INTENT_PARAM_PREVIOUS_TG_BUNDLE, tgBundle);
                    }
                    // A request addressed to this user by a caller whose id equals the group id
                    // marks a direct call with that caller as peer.
                    if (callRequest.callee == SettingsStore.getUserId() && callRequest.caller == callRequest.tg) {
                        intent.putExtra(INTENT_PARAM_DCG_PEER, callRequest.caller);
                    }
                    String callDisplayName;
                    if (tg.isConsole()) {
                        intent.putExtra(INTENT_PARAM_CONSOLE, true);
                        callDisplayName = getString(R.string.text_console) + " " + callerInfo.summary + " " + getString(R.string.call_state_dragged_to_dcg);
                    } else if (tg.isDcg()) {
                        intent.putExtra(INTENT_PARAM_DCG, true);
                        callDisplayName = callerInfo.summary + " " + getString(R.string.call_state_dragged_to_dcg);
                    } else {
                        callDisplayName = callerInfo.summary + " " + getString(R.string.call_state_dragged_to_tg) + " " + tg.getName();
                    }
                    Toast.makeText(MyApplication.getInstance(), callDisplayName, Toast.LENGTH_LONG).show();
                    vibrateFeedback(0);
                    if (this.toneGenerator != null) {
                        // Duration -1 makes startTone behave like startTone(int).
                        this.toneGenerator.startTone(32, -1);
                    }
                    this.pendingIntent = intent;
                    setIntent(this.pendingIntent);
                    // No channel while the trunk path is on. The active group's channel receives
                    // 33882117 and its reference is taken, so that the detach below can run.
                    if (this.pttFsm == null && canVolumeUp()) {
                        this.pendingIntent.putExtra(INTENT_PARAM_FROM_MAIN_ACTIVITY, true);
                        int curTgid = PrefUtils.getInt(ACTIVE_TGID, 0);
                        if (curTgid != 0) {
                            try {
                                MyApplication.findPttFsm(curTgid).getHandler().obtainMessage(33882117, curTgid).sendToTarget();
                                this.pttFsm = MyApplication.getPttFsm(curTgid, this.handler);
                            } catch (Exception e) {
                                Logger.logError(80, TAG, e);
                            }
                        }
                    }
                    // Detach; RSP_DETACH then loads pendingIntent. Without a channel, that reply
                    // is posted now.
                    if (this.pttFsm != null) {
                        this.pttFsm.detach(false);
                        this.pttFsm = null;
                    } else if (this.handler != null) {
                        this.handler.sendEmptyMessage(536936714);
                    }
                    this.pendingRequest = null;
                    return;
                }
                // A missing group or caller is requested. CALL_DRAGGED makes the reply retry the
                // drag with pendingServiceRequest.
                MyApplication.getDataManager().requestTg(callRequest.tg, this.handler, (byte) 3);
            } else if (callRequest.caller != 0) {
                MyApplication.getDataManager().requestUser(callRequest.caller, this.handler, (byte) 3);
            }
            // keep the request until the missing user or talk group info arrives
            setFlag(CALL_DRAGGED);
            this.pendingRequest = callRequest;
        }
    }

    /**
     * Shows the call panel for pendingRequest once caller and group are cached. Missing data is
     * requested with flag 64 or 128, and the reply calls this method again.
     */
    private void showCallPanel() {
        if (pendingRequest != null) {
            DeviceUtils.hideKeyboard(this);
            attachListContainer.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setAnimationListener(new PttShowAnimListener(this));
            contentLayout.startAnimation(animation);
            ConfigData member = MyApplication.getDataManager().getUser(pendingRequest.caller);
            ChannelState tg = MyApplication.getDataManager().getTg(pendingRequest.tg);
            if (member != null) {
                if (tg != null) {
                    ConfigData user = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
                    // A group equal to the own user's width value is a direct call to this user;
                    // any other group is a call to all its members.
                    if (tg.id == user.width) {
                        callerName.setText(member.summary);
                        alertNotification.setText(getString(R.string.user_state_calling_you));
                    } else {
                        actionRadioCalledHint.setText(member.summary + " " + getString(R.string.user_state_is_calling_you) + "\n" + getString(R.string.text_talk_group) + ":" + tg.getName());
                        callerName.setText(member.summary);
                        alertNotification.setText(getString(R.string.text_call) + " [" + tg.getName() + "] " + getString(R.string.text_all_member));
                    }
                    vibrateFeedback(3);
                    if (toneGenerator != null) {
                        // Tone 22 plays until hideBottomBar stops it, and the panel is dismissed
                        // after 30 s.
                        toneGenerator.startTone(22, -1);
                    }

                    handler.removeMessages(33751046);
                    handler.sendMessageDelayed(handler.obtainMessage(33751046), 30000L);
                    if (DeviceUtils.isOtherAppInForeground(getApplicationContext())) {
                        Intent intent = new Intent(getApplicationContext(), itrunkPttActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }
                } else {
                    // talk group details are not cached yet: request them
                    MyApplication.getDataManager().requestTg(pendingRequest.tg, handler, (byte) 3);
                    setFlag(128);
                }
            } else {
                // caller details are not cached yet: request them
                if (pendingRequest.caller != 0) {
                    MyApplication.getDataManager().requestUser(pendingRequest.caller, handler, (byte) 3);
                }
                setFlag(64);
            }
        }
    }

    final void hideBottomBar() {
        // 0 is View.VISIBLE. Hiding also stops the ring tone and drops the request and the call.
        if (contentLayout.getVisibility() == 0) {
            vibrateFeedback(2);
            if (!dcgMode) {
                attachListContainer.setVisibility(View.VISIBLE);
            }
            if (DeviceUtils.isWaterproofDevice()) {
                attachListContainer.setVisibility(View.GONE);
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
            animation.setAnimationListener(new PttHideAnimListener(this));
            contentLayout.startAnimation(animation);
            pendingRequest = null;
            if (toneGenerator != null) {
                toneGenerator.stopTone();
            }
            currentCall = null;
        }
    }

    /**
     * Leaves the screen. finishing is set and a replay stops. Direct and console calls detach with
     * the timeout armed and end the service request with the peer; other groups exit at once.
     */
    public final void onResumeCall() {
        finishing = true;
        if (hasSelectedPeer && selectedPeerId != 0) {
            PttMessage peer = ((itrunkPttListFragment) listFragment).findItemById(selectedPeerId);
            if (peer != null) {
                onTgLongPress(peer);
            }
        }
        if (dcgMode || consoleMode) {
            if (pttFsm != null) {
                attachFailed = true;
                pttFsm.detach(false);
                handler.sendMessageDelayed(handler.obtainMessage(33751045), 1000L);
            } else
                exitPtt();
            BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
            if (engine != null) if (callerId != 0) {
                engine.stopServiceRequest(callerId, talkGroup.id);
            } else {
                Logger.log(80, "itrunkPttActivity", "no dcgPeer in a DCG call");
            }
        } else {
            attachFailed = true;
            exitPtt();
        }
    }

    /**
     * Leaves the current group. With a previous group and a channel, it detaches and returns; the
     * detach reply or timeout then calls exitPtt. Without a channel the previous group is reloaded
     * in place from pendingArgs. Otherwise the active group preference is cleared and the screen
     * finishes.
     */
    private void exitToPrevious() {
        if (previousTgId != 0) {
            if (pttFsm != null) {
                attachFailed = true;
                pttFsm.detach(false);
                handler.sendMessageDelayed(handler.obtainMessage(33751045), 1000L);
                return;
            }
            Intent intent = new Intent(this, itrunkPttActivity.class);
            intent.putExtra("INTENT_PARAM_TG_ID", previousTgId);
            if (pendingArgs != null) {
                intent.putExtra("INTENT_PARAM_DCG", pendingArgs.getBoolean("INTENT_PARAM_DCG"));
                intent.putExtra("INTENT_PARAM_CONSOLE", pendingArgs.getBoolean("INTENT_PARAM_CONSOLE"));
                intent.putExtra("INTENT_PARAM_DCG_PEER", pendingArgs.getInt("INTENT_PARAM_DCG_PEER"));
                if (readIntentExtras(intent)) {
                    PrefUtils.putInt("active_tgid", talkGroup.id);
                    refreshLayout();
                    initListeners();
                    pendingIntent = null;
                    return;
                }
            }
        }
        previousTgId = 0;
        if (talkGroup != null)
            Logger.log("itrunkPttActivity", "quit and dettach tg: " + talkGroup.id);
        PrefUtils.putInt("active_tgid", 0);
        if (returnToMain) {
            Intent intent = new Intent(this, itrunkMainActivity.class);
            intent.putExtra("INTENT_PARAM_FRAGMENT", 1);
            startActivity(intent);
        }
        unregisterListeners();
        MyApplication.unregisterActivity(pageName);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    /**
     * Final step of leaving. A previous plain group is reloaded in place (after a detach first, if
     * a channel is held). previousTgId is reset before the reload, so the next exit finishes.
     * Otherwise the main screen is refreshed or opened, and the screen finishes.
     */
    private void exitPtt() {
        finishing = false;
        if (previousTgId != 0) {
            if (pttFsm != null) {
                attachFailed = true;
                pttFsm.detach(false);
                handler.sendMessageDelayed(handler.obtainMessage(33751045), 1000L);
                return;
            }
            ChannelState tg = MyApplication.getDataManager().getTg(previousTgId);
            if (tg != null && !tg.isDcg()) {
                Intent intent = new Intent(this, itrunkPttActivity.class);
                intent.putExtra("INTENT_PARAM_TG_ID", previousTgId);
                previousTgId = 0;
                if (pendingArgs != null) {
                    intent.putExtra("INTENT_PARAM_DCG", pendingArgs.getBoolean("INTENT_PARAM_DCG"));
                    intent.putExtra("INTENT_PARAM_CONSOLE", pendingArgs.getBoolean("INTENT_PARAM_CONSOLE"));
                    intent.putExtra("INTENT_PARAM_DCG_PEER", pendingArgs.getInt("INTENT_PARAM_DCG_PEER"));
                    setIntent(intent);
                    if (readIntentExtras(intent)) {
                        PrefUtils.putInt("active_tgid", talkGroup.id);
                        refreshLayout();
                        initListeners();
                        pendingIntent = null;
                        return;
                    }
                }
            }
        }
        if (talkGroup != null)
            Logger.log("itrunkPttActivity", "quit tg: " + talkGroup.id);
        if (dcgMode || consoleMode) {
            PrefUtils.putInt("active_tgid", 0);
        }
        if (DeviceUtils.isMiniDevice()) {
            if (callerId != 0) {
                ConfigData member = MyApplication.getDataManager().getUser(callerId);
                if (member != null) {
                    // Mini devices show a fixed notice, naming the peer when callerId is set.
                    ToastHelper.showToast(this, "退出与 " + member.summary + " 的通话", 0);
                }
            } else {
                ToastHelper.showToast(this, "退出通话", 0);
            }
            itrunkMainActivityMini mainActivity = (itrunkMainActivityMini) MyApplication.getActivity("itrunkMainActivityMini");
            if (mainActivity != null) {
                if (mainActivity.tgListFragment != null) {
                    mainActivity.tgListFragment.refreshTgList();
                }
            }
        } else {
            // A direct call started outside a contact launch removes its temporary group.
            if (!active && callerId != 0) {
                MyApplication.getDataManager().removeTg(talkGroupId, null);
            }
            if (returnToMain) {
                Intent intent = new Intent(this, itrunkMainActivity.class);
                intent.putExtra("INTENT_PARAM_FRAGMENT", 1);
                startActivity(intent);
            } else {
                itrunkMainActivity mainActivity = (itrunkMainActivity) MyApplication.getActivity("itrunkMainActivity");
                if (mainActivity != null) {
                    if (mainActivity.tgListFragment != null) {
                        ((itrunkTgListFragment) mainActivity.tgListFragment).reattachLastTg();
                    }
                }
            }
        }
        unregisterListeners();
        MyApplication.unregisterActivity(pageName);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    /**
     * Drops every engine subscription made by registerEngineListeners and the GPS subscription,
     * and removes the headset listener.
     */
    private void unregisterListeners() {
        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
        if (engine != null) {
            for (int eventId : eventIds) {
                if (!DeviceUtils.isWaterproofDevice() || eventId != 18701) {
                    engine.unregisterHandler(eventId, handler);
                }
            }
            if (talkGroup != null) {
                BMSShortDataEngine.unregisterGlobalHandler(talkGroup.id, handler);
            }
        }
        BroadCastR_HeadSet.getInstance().removeListener(this);
    }

    /**
     * Asks for the headset proxy only when SCO can be used outside a phone call.
     */
    private void resetBluetoothSco() {
        if (audioManager != null && audioManager.isBluetoothScoAvailableOffCall()) {
            BroadCastR_BlueTooth.getInstance().requestHeadsetProxy();
        }
    }

    /**
     * Network state: 0 shows offline; 1 reattaches, or subscribes again when there is no channel.
     */
    @Override
    public final void onValue(final int val) {
        if (val == 0) {
            showNetworkDisabled(getString(R.string.text_network_disable_and_offline));
        } else if (val == 1) {
            if (pttFsm != null) {
                pttFsm.attach();
            } else {
                registerEngineListeners();
            }
        }
    }

    /**
     * 1 is the ptt key, with flag true on press. 2 and 3 change the page on key release, unless
     * switchLocked is set or the page is already at the edge.
     */
    @Override
    public final void onPttKey(final int val, final boolean flag) {
        if (val == 1) {
            if (flag) {
                Log.d("itrunkPttActivity", "ptt down");
                pressPtt();
            } else {
                Log.d("itrunkPttActivity", "ptt up");
                releasePtt();
            }
        } else if (val == 2) {
            if (switchLocked || flag || callMode <= 0) {
                return;
            }
            switchFragment(callMode - 1);
        } else if (val == 3) {
            if (switchLocked || flag || callMode >= 2) {
                return;
            }
            switchFragment(callMode + 1);
        }
    }

    /**
     * During a phone call, SCO is closed and the lock key let go. bluetoothScoOn remembers whether
     * SCO was open, so it can be reopened, and a press queued, when the call ends.
     */
    @Override
    public final void onState(final int phoneState) {
        switch (phoneState) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (bluetoothScoOn) {
                    BroadCastR_BlueTooth.getInstance().openSco();
                }
                if (MyApplication.isTgidMatch(talkGroup.id)) {
                    handler.sendEmptyMessageDelayed(33751051, 300L);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                wasRinging = true;
                if (BroadCastR_BlueTooth.getInstance().isScoConnected()) {
                    BroadCastR_BlueTooth.getInstance().closeSco();
                    bluetoothScoOn = true;
                } else {
                    bluetoothScoOn = false;
                }
                if (MyApplication.isTgidMatch(talkGroup.id) && MyApplication.speakerMuted) {
                    onPttReleased();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Outgoing calls skip ringing, so SCO is checked here only when no ringing came
                // first.
                if (!wasRinging) {
                    if (BroadCastR_BlueTooth.getInstance().isScoConnected()) {
                        BroadCastR_BlueTooth.getInstance().closeSco();
                        bluetoothScoOn = true;
                    } else {
                        bluetoothScoOn = false;
                    }
                }
                if (MyApplication.isTgidMatch(talkGroup.id) && MyApplication.speakerMuted) {
                    onPttReleased();
                }
                break;
            default:
                Logger.log(80, "itrunkPttActivity", "unknown phoneState: " + phoneState);

        }
    }

    @Override
    public final void syncData() {
        // Alarm done: attach again. Without a pending alarm it only logs.
        if (alarmPending) {
            alarmPending = false;
            if (pttFsm != null) {
                pttFsm.attach();
            }
        } else {
            Logger.log(80, "itrunkPttActivity", "unknown alarmState: 2");
        }
    }

    /**
     * Recreates the tone generator on the stream that fits: 0 is STREAM_VOICE_CALL for SCO, 3 is
     * STREAM_MUSIC otherwise. A failure leaves it null.
     */
    @Override
    public final void onScoConnectionChanged(final boolean connected) {
        if (connected) {
            bluetoothIcon.setVisibility(View.VISIBLE);
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            try {
                toneGenerator = new ToneGenerator(0, 100);
            } catch (Exception ignored) {
                ;
            }
        } else {
            bluetoothIcon.setVisibility(View.GONE);
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            try {
                toneGenerator = new ToneGenerator(3, 100);
            } catch (Exception ignored) {
                ;
            }

        }
    }

    /**
     * Each step removes its own pending message before posting, so only the latest is kept. 1
     * closes SCO at once, 0 opens it after 500 ms, 2 resets after 1 s, and 3 reconnects after 2 s.
     */
    @Override
    public final void onScoState(final int state) {
        if (handler != null) {
            if (state == 1) {
                handler.removeMessages(33751054);
                handler.sendEmptyMessage(33751054);
            } else if (state == 0) {
                handler.removeMessages(33751053);
                handler.sendEmptyMessageDelayed(33751053, 500L);
            } else if (state == 2) {
                handler.removeMessages(33751056);
                handler.sendEmptyMessageDelayed(33751056, 1000L);
            } else if (state == 3) {
                handler.removeMessages(33751055);
                handler.sendEmptyMessageDelayed(33751055, 2000L);
            }
        }
    }

    /**
     * On devices that are neither known nor primary, each true result toggles between talking and
     * idle. Known and primary devices press on true and release on false.
     */
    @Override
    public final void onResult(final boolean result) {
        if (result) {
            if (!(DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice())) {
                // toggle mode: each press switches between talking and idle
                if (talking) {
                    releasePtt();
                } else {
                    pressPtt();
                }
            } else {
                pressPtt();
            }
        } else if ((DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice())) {
            releasePtt();
        }
    }

    /**
     * memberId -1 stands for the own user.
     */
    private void showGpsPoints(final int memberId, final GpsPoint[] gpsPoints) {
        if (mapMode) {
            ConfigData member;
            MapMemberItem mapMemberItem;
            for (int i = 0; i < gpsPoints.length; ++i) {
                if (memberId == -1) {
                    member = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
                } else {
                    member = MyApplication.getDataManager().getUser(memberId);
                    if (member == null) {
                        member = MyApplication.getDataManager().getUser(memberId);
                    }
                }
                if (mapMode && ((itrunkMapViewFragment) mapFragment).mapView != null) {
                    mapMemberItem = new MapMemberItem(memberId, member, new LatLng(gpsPoints[i].lat, gpsPoints[i].lng));
                    // The marker is drawn with -1 when the own user is talking, and with the
                    // talker's id otherwise.
                    if (activeCaller == SettingsStore.getUserId()) {
                        ((itrunkMapViewFragment) mapFragment).mapView.addOrUpdateLocation(mapMemberItem, -1);
                    } else {
                        ((itrunkMapViewFragment) mapFragment).mapView.addOrUpdateLocation(mapMemberItem, activeCaller);
                    }
                    if (MyApplication.debugGpsc) {
                        if (memberId == -1) {
                            Logger.log("GPS_INFO", "show my location: lat " + gpsPoints[i].lat + " lng " + gpsPoints[i].lng);
                        } else {
                            Logger.log("GPS_INFO", "show BMS " + memberId + "'s location: lat " + gpsPoints[i].lat + " lng " + gpsPoints[i].lng);
                        }
                    }
                }
            }
        }
    }

    /**
     * A knob turn closes the screen unless the user is talking; onDestroy then tells the group
     * list which page was open.
     */
    @Override
    public final void onKnobTurn(final boolean start) {
        if (!talking) {
            exitRequested = true;
            unregisterListeners();
            MyApplication.unregisterActivity(pageName);
            finish();
        }
    }

    /**
     * The trunk label dims to 0.3 when the trunk path is off, and the member row hides but keeps
     * its space.
     */
    private void setMapOverlay(boolean active) {
        if (active) {
            itrunkState.setAlpha(1.0F);
            attachLayout.setVisibility(View.VISIBLE);
        } else {
            itrunkState.setAlpha(0.3F);
            attachLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Exclusive mode (secondary 5) shows only the gateway label. Otherwise the DMR label is dimmed
     * or lit and the trunk label shows.
     */
    private void setVideoOverlay(boolean active) {
        if (isVolumeMax()) {
            gatewayState.setVisibility(View.VISIBLE);
            dmrState.setVisibility(View.GONE);
            itrunkState.setVisibility(View.GONE);
        } else {
            if (active) {
                dmrState.setAlpha(1.0F);
            } else {
                dmrState.setAlpha(0.3F);
            }
            gatewayState.setVisibility(View.GONE);
            dmrState.setVisibility(View.VISIBLE);
            itrunkState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trunk path on unless either mode is 1. Example: callState 0 and lastSecondaryState 2 give
     * true; callState 1 gives false.
     */
    private boolean canVolumeUp() {
        return callState != 1 && lastSecondaryState != 1;
    }

    /**
     * Media path on unless either mode is 0. Example: modes 1 and 2 give true; 0 and 2 give false.
     */
    private boolean canVolumeDown() {
        return callState != 0 && lastSecondaryState != 0;
    }

    /**
     * Secondary mode 5 selects the exclusive display.
     */
    private boolean isVolumeMax() {
        return lastSecondaryState == 5;
    }

    @Override
    public void onBackPressed() {
        // Mini devices announce going back aloud before the default handling.
        if (DeviceUtils.isMiniDevice()) {
            Notifier.speak(getString(R.string.text_go_back));
        }
        super.onBackPressed();
    }

    static void disableAutoBrightness(itrunkPttActivity activity) {
        try {
            // Mode 0 is manual brightness, so the level set below takes effect.
            Settings.System.putInt(activity.getContentResolver(), "screen_brightness_mode", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void setMinimumBrightness(itrunkPttActivity activity) {
        // 10 on the 0 to 255 scale.
        try {
            Settings.System.putInt(activity.getContentResolver(), "screen_brightness", 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean onPttButtonTouch(itrunkPttActivity activity, MotionEvent event) {
        boolean handled;
        // 0 is ACTION_DOWN and 1 is ACTION_UP. The list is flagged while the key is held, and
        // other actions are not consumed.
        switch (event.getAction()) {
            case 0:
                if (activity.listFragment != null) {
                    ((itrunkPttListFragment) activity.listFragment).pendingUpdate = true;
                }
                handled = activity.pressPtt();
                break;
            case 1:
                if (activity.listFragment != null) {
                    ((itrunkPttListFragment) activity.listFragment).pendingUpdate = false;
                }
                handled = activity.releasePtt();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /** Shows page {@code page} (0 map, 1 voice, 2 messages) as the pager and the tab bar select it. */
    final void selectPage(int page) {
        switchFragment(page);
    }
}
