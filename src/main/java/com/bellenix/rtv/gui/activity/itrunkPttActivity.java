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

public class itrunkPttActivity extends BaseFragmentActivity implements Handler.Callback, HomeAidlControl, BooleanCallback, ScoListener, IntCallback, FragmentListener, KnobListener, StateCallback, PttListener {
    public static itrunkPttActivity instance;

    private LinearLayout contentLayout;
    LinearLayout callPanel;
    LinearLayout memberRootLayout;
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

    ServiceRequestMsg currentCall;
    TgAlertMsg pendingRequest;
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
    private MotionEvent downEvent;
    private MotionEvent upEvent;
    private ArrayList fragments;
    Fragment listFragment;
    Fragment pageFragment;
    private Timer timer;
    private TimerTask timerTask;

    WifiHelper callback;
    private int altMicMode;
    private int attachToken;
    private AnalogFsm audioSession;
    private BluetoothPtt audioController;

    public ChannelState talkGroup;
    public int talkGroupId;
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
    private RelativeLayout actionRadioCalledContainer;
    private RelativeLayout acceptContainer;
    private RelativeLayout listLayout;
    private RelativeLayout disabledLayout;
    private RelativeLayout attachListContainer;

    private LinearLayout callLayout;
    private LinearLayout controlLayout;
    private LinearLayout bottomLayout;

    private int[] eventIds = {17926, 17930, 17931, 17927, 17939, 18702, 18701, 18704, 18703, 17938, 34668554, 34668553,
            34668562, 34668561};
    Handler handler = new Handler(this);
    private SparseArray memberInfoById = new SparseArray<>();
    private SparseArray activeByCode = new SparseArray<>();
    private Set onlineIds = new HashSet<>();
    private Set listeningIds = new HashSet<>();
    private int lastSecondaryState = 0;
    public int callState = 0;
    private int speakingId = 0;
    private int activeCallerId = 0;
    private int tickCount = 0;
    private int retryCount = 0;
    private int pageIndex = 0;
    private final Object stateLock = new Object();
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

    private Bundle pendingExtras = null;
    int defaultPage = 0;
    private int currentPage = 1;
    private int previousTgId = 0;
    private int flags = 0;
    private Bundle pendingArgs = null;
    private PttId pendingItem = null;
    int callMode = 1;
    int talkMode = 1;
    Runnable progressRunnable = new PeriodicRunnable(this);
    private final TextWatcher inputWatcher = new MessageSendWatcher(this);
    private boolean textChanged = false;

    static void switchToStateTwo(itrunkPttActivity activity) {
        activity.switchState(2);
    }

    static ToneGenerator clearToneGenerator(itrunkPttActivity activity) {
        activity.toneGenerator = null;
        return null;
    }

    static ServiceRequestMsg clearCurrentCall(itrunkPttActivity activity) {
        activity.currentCall = null;
        return null;
    }

    static PttChannel clearPttChannel(itrunkPttActivity activity) {
        activity.pttFsm = null;
        return null;
    }

    static void setCallModeFor(itrunkPttActivity activity, int i) {
        activity.applyCallMode(i);
    }

    static void handleTgAlertFor(itrunkPttActivity activity, TgAlertMsg msg) {
        activity.handleTgAlert(msg);
    }

    /** Shows the full attach list and turns the more-button arrow up. */
    static void expandAttachList(itrunkPttActivity activity) {
        activity.attachList.setMaxLines(10);
        activity.expandHint.setVisibility(0);
        activity.attachListMoreButton.clearAnimation();
        RotateAnimation animation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        activity.attachListMoreButton.startAnimation(animation);
    }

    /** Folds the attach list back to two lines and turns the arrow down. */
    static void collapseAttachList(itrunkPttActivity activity) {
        activity.attachList.setMaxLines(2);
        activity.expandHint.setVisibility(8);
        activity.attachListMoreButton.clearAnimation();
        RotateAnimation animation = new RotateAnimation(180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        activity.attachListMoreButton.startAnimation(animation);
    }

    static TgAlertMsg clearPendingRequest(itrunkPttActivity activity) {
        activity.pendingRequest = null;
        return null;
    }
}
