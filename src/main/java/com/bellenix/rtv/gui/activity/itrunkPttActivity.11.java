package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.fragment.itrunkMapViewFragment;
import com.bellenix.rtv.gui.widget.MyMapView;
import com.bellenix.rtv.gui.widget.MyViewPaper;
import com.bellenix.rtv.support.broadcast_receiver.BooleanCallback;
import com.bellenix.rtv.support.broadcast_receiver.HomeAidlControl;
import com.bellenix.rtv.support.broadcast_receiver.IntCallback;
import com.bellenix.rtv.support.broadcast_receiver.StateCallback;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.BroadCastR_BlueTooth;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.ScoListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.FragmentListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.KnobListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.PttListener;
import com.bellenix.rtv.support.dmr.BluetoothPtt;
import com.bellenix.rtv.support.message.ServiceRequestMsg;
import com.bellenix.rtv.support.message.TgAlertMsg;
import com.bellenix.rtv.support.state.PttChannel;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.LogUtil;
import com.bellenix.rtv.utils.PrefUtils;

public class itrunkPttActivity extends BaseFragmentActivity implements Handler.Callback, HomeAidlControl, BooleanCallback, ScoListener, IntCallback, FragmentListener, KnobListener, StateCallback, PttListener {
    private static final String TAG = "itrunkPttActivity";
    private static final String ACTIVE_TGID = "active_tgid";
    private static final int CALL_DRAGGED = 256;
    private static final String INTENT_PARAM_CONSOLE = "INTENT_PARAM_CONSOLE";
    private static final String INTENT_PARAM_DCG = "INTENT_PARAM_DCG";
    private static final String INTENT_PARAM_DCG_PEER = "INTENT_PARAM_DCG_PEER";
    private static final String INTENT_PARAM_FROM_MAIN_ACTIVITY = "INTENT_PARAM_FROM_MAIN_ACTIVITY";
    public static final String INTENT_PARAM_PREVIOUS_TG_BUNDLE = "INTENT_PARAM_PREVIOUS_TG_BUNDLE";
    private static final String INTENT_PARAM_PREVIOUS_TG_ID = "INTENT_PARAM_PREVIOUS_TG_ID";
    private static final String INTENT_PARAM_TG_ID = "INTENT_PARAM_TG_ID";

    LinearLayout contentLayout;
    LinearLayout actionRadioCalledContainer;
    private LinearLayout headLayout;
    private MyViewPaper mViewPage;
    private ImageView pttButton;
    private ImageView iconSecond;
    private ImageView iconFifth;
    EditText inputText;
    private TextView titleText;
    private TextView networkStatusText;
    private TextView pttHint;
    private TextView actionText;
    TgAlertMsg pendingAlert;
    ServiceRequestMsg pendingRequest;
    Intent pendingIntent;
    private TextView timeText;
    private AudioManager audioManager;
    ToneGenerator toneGenerator;
    public ChannelState tgInfo;
    public int tgid;
    public PttChannel pttFsm;
    public View rootView;
    public Fragment currentFragment;
    private ImageView mapIcon;
    private ImageView closeImage;
    private ImageView mPttLockIcon;
    private RelativeLayout contactRow;
    private RelativeLayout attachListContainer;
    private RelativeLayout disabledLayout;
    private RelativeLayout mCallLightLayout;
    private LinearLayout bottomLayout;
    private LinearLayout simpleLayout;
    private int[] messageIds = {17926, 17930, 17931, 17927, 17939, 18702, 18701, 18704, 18703, 17938, 34668554, 34668553,
            34668562, 34668561};
    Handler handler = new Handler(this);
    private int flags = 0;
    public int pttState = 0;
    private int activeCaller = 0;
    private final Object stateLock = new Object();
    boolean callPending = false;
    boolean exitOnBack = false;
    boolean active = false;
    boolean isConsole = false;
    boolean mPostIntent = false;
    public boolean uiLocked = false;
    private boolean pttKeyDisabled = false;
    private boolean mapMode = false;
    boolean simpleMode = false;
    int callerId = 0;
    private int previousTgId = 0;
    private Bundle previousBundle = null;
    int callMode = 1;
    int defaultPage = 1;

    private void updateTalkingState(PttId id) {
        if (id != null) {
            Intent intent = new Intent("COM.ZOM.ITRUNK.PTT_STATE");
            intent.putExtra("tg-name", 1);
            MyApplication.getInstance().sendBroadcast(intent);
            if (id.caller != SettingsStore.getUserId()) {
                if (this.pttState != 3) {
                    if (this.tgInfo.isSignalStrengthAbove(MyApplication.getDataManager().getUserRank(this.activeCaller))) {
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
        if (reason != null && (reason.equals(getString(R.string.user_state_no_one_online)) ||
                reason.equals(getString(R.string.request_state_timeout)) ||
                reason.equals(getString(R.string.ptt_state_release_ptt_net)) ||
                reason.equals(getString(R.string.ptt_state_too_busy)) ||
                reason.equals(getString(R.string.ptt_state_ptt_request_failed)))) {
            this.onPttReleased();
        }
    }

    private void handlePreemptMsg(PttId id) {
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
                LogUtil.log(100, TAG, "get preemt msg in wrong PTT_UI_STATE: " + this.pttState);
            }
        }
    }

    private void resetPttView() {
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
                    BluetoothPtt bluetoothPtt = MyApplication.getDeviceHandler(PrefUtils.getInt2(ACTIVE_TGID, 0), null);
                    if (bluetoothPtt != null) {
                        bluetoothPtt.volumeUp();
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
                    BluetoothPtt bluetoothPtt = MyApplication.getDeviceHandler(PrefUtils.getInt2(ACTIVE_TGID, 0), null);
                    if (bluetoothPtt != null) {
                        bluetoothPtt.volumeDown();
                    }
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            vibrateFeedback(2);
            if (MyApplication.isTgidMatch(this.tgInfo.tgid)) {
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
                        goBack();
                    } else if (this.defaultPage == 0) {
                        switchFragment(0);
                    } else {
                        switchFragment(1);
                    }
                } else if (!this.mPostIntent) {
                    goBack();
                }
                isHandled = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true);
            isHandled = true;
        } else {
            if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                    && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                    && (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE)) {
                if (keyCode == 230) {
                    if (!this.pttKeyDisabled && DeviceUtils.isPrimaryDevice()) {
                        this.pressPtt();
                        LogUtil.debug(TAG, "f22 trigger ptt down");
                    }
                    return true;
                }
                if (keyCode == 266) {
                    return DeviceUtils.isHct6753Device() ? true : true;
                }
                if (keyCode == 136) {
                    if (!this.pttKeyDisabled) {
                        LogUtil.debug(TAG, "G1+ trigger ptt down");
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
                            BluetoothPtt bluetoothPtt = MyApplication.getDeviceHandler(PrefUtils.getInt2(ACTIVE_TGID, 0), null);
                            if (bluetoothPtt != null) {
                                bluetoothPtt.volumeUp();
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
                            BluetoothPtt bluetoothPtt = MyApplication.getDeviceHandler(PrefUtils.getInt2(ACTIVE_TGID, 0), null);
                            if (bluetoothPtt != null) {
                                bluetoothPtt.volumeDown();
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                && (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE)) {
            if (keyCode == 230) {
                this.releasePtt();
                LogUtil.debug(TAG, "f22 trigger ptt up");
            } else if (keyCode == 266) {
                this.releasePtt();
                LogUtil.debug(TAG, "x10 trigger ptt up");
            } else if (keyCode == 136) {
                this.releasePtt();
                LogUtil.debug(TAG, "G1+ trigger ptt up");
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
        return (this.flags & flag) != 0;
    }

    private void clearFlag(int flag) {
        this.flags &= ~flag;
    }

    private void setFlag(int flag) {
        this.flags |= flag;
    }

    private int getBrightnessMode() {
        int mode = 0;
        try {
            mode = Settings.System.getInt(getContentResolver(), "screen_brightness_mode");
        } catch (Exception localSettingNotFoundException) {
        }
        return mode;
    }

    private int getBrightness() {
        int brightness = 255;
        try {
            brightness = Settings.System.getInt(getContentResolver(), "screen_brightness");
        } catch (Exception localSettingNotFoundException) {
        }
        return brightness;
    }

    private void showNetworkDisabled(String text) {
        this.callPending = true;
        this.pttButton.setAlpha(0.5f);
        if (DeviceUtils.isHct6753Device()) {
            setMapOverlay(false);
        }
        this.attachListContainer.setVisibility(View.GONE);
        this.disabledLayout.setVisibility(View.VISIBLE);
        this.closeImage.setVisibility(View.GONE);
        this.mPttLockIcon.setVisibility(View.GONE);
        this.networkStatusText.setText(text);
        if (MyApplication.hasGeoFlag(this.tgInfo.tgid)) {
            this.updateTitle(this.tgInfo.getName() + " " + getString(R.string.text_network_disable));
        } else if (this.callerId != 0) {
            ConfigData ownerInfoTemp = MyApplication.getDataManager().getUser(this.callerId);
            if (ownerInfoTemp != null) {
                this.updateTitle(ownerInfoTemp.summary + " " + getString(R.string.text_network_disable));
            }
        } else {
            this.updateTitle(getString(R.string.text_network_disable));
        }
        if (MyApplication.isTgidMatch(this.tgInfo.tgid)) {
            this.onPttReleased();
        }
    }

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
            this.updateTitle(this.tgInfo.getName());
        } else {
            this.updateOwnerTitle();
        }
        if (this.mapMode) {
            MyMapView mapView = ((itrunkMapViewFragment) this.currentFragment).mapView;
            if (mapView != null) {
                mapView.setUidAsCaller(0);
            }
        }
        if (MyApplication.isTgidMatch(this.tgInfo.tgid)) {
            this.onPttReleased();
            this.handler.sendEmptyMessageDelayed(33751051, 300L);
        }
    }

    private void updateTitle(String title) {
        if (this.mapMode || this.simpleMode || this.active || this.isConsole) {
            this.titleText.setText(title);
        } else if (this.tgInfo != null) {
            this.titleText.setText(this.tgInfo.getName());
        } else {
            LogUtil.log(100, TAG, "no tgInfo");
        }
    }

    private void updateOwnerTitle() {
        if (this.callerId != 0) {
            ConfigData ownerInfo = MyApplication.getDataManager().getUser(this.callerId);
            if (ownerInfo != null) {
                this.titleText.setText(ownerInfo.summary);
            } else {
                this.titleText.setText(getString(R.string.text_unknown_user));
                LogUtil.log(80, TAG, "no owner for tg " + this.tgInfo.tgid);
            }
        } else {
            this.titleText.setText(this.tgInfo.getName());
        }
    }

    private void handleCallDragged(ServiceRequestMsg callRequest) {
        if (callRequest != null) {
            if (MyApplication.isTgidMatch(this.tgInfo.tgid) && MyApplication.speakerMuted) {
                this.onPttReleased();
            }
            DeviceUtils.hideKeyboard(this);
            ConfigData callerInfo = MyApplication.getDataManager().getUser(callRequest.caller);
            ChannelState tg = MyApplication.getDataManager().getTalkGroup(callRequest.tg);
            if (callerInfo != null) {
                if (tg != null) {
                    this.pendingAlert = null;
                    if (BMSShortDataEngine.getInstance() != null) {
                        BMSShortDataEngine.sendServiceAck(callRequest.tg, (byte) 67, callRequest.caller, callRequest.callerRank);
                    }
                    Intent intent = new Intent(this, itrunkPttActivity.class);
                    intent.putExtra(INTENT_PARAM_TG_ID, callRequest.tg);
                    if (this.tgInfo != null) {
                        Bundle tgBundle = new Bundle();
                        if (this.previousTgId != 0) {
                            intent.putExtra(INTENT_PARAM_PREVIOUS_TG_ID, this.previousTgId);
                            if (this.previousBundle != null) {
                                tgBundle.putBoolean(INTENT_PARAM_DCG, this.previousBundle.getBoolean(INTENT_PARAM_DCG, false));
                                tgBundle.putBoolean(INTENT_PARAM_CONSOLE, this.previousBundle.getBoolean(INTENT_PARAM_CONSOLE, false));
                                tgBundle.putInt(INTENT_PARAM_DCG_PEER, this.previousBundle.getInt(INTENT_PARAM_DCG_PEER));
                            } else {
                                LogUtil.log(80, TAG, "no previous_bundle when previous_tgid is not null");
                            }
                        } else {
                            intent.putExtra(INTENT_PARAM_PREVIOUS_TG_ID, this.tgInfo.tgid);
                            tgBundle.putBoolean(INTENT_PARAM_DCG, this.active);
                            tgBundle.putBoolean(INTENT_PARAM_CONSOLE, this.isConsole);
                            tgBundle.putInt(INTENT_PARAM_DCG_PEER, this.callerId);
                        }
                        intent.putExtra(INTENT_PARAM_PREVIOUS_TG_BUNDLE, tgBundle);
                    }
                    if (callRequest.callee == SettingsStore.getUserId() && callRequest.caller == callRequest.tg) {
                        intent.putExtra(INTENT_PARAM_DCG_PEER, callRequest.caller);
                    }
                    String callDisplayName;
                    if (tg.hasValidOffset()) {
                        intent.putExtra(INTENT_PARAM_CONSOLE, true);
                        callDisplayName = getString(R.string.text_console) + " " + callerInfo.summary + " " + getString(R.string.call_state_dragged_to_dcg);
                    } else if (tg.isOffsetEnabled()) {
                        intent.putExtra(INTENT_PARAM_DCG, true);
                        callDisplayName = callerInfo.summary + " " + getString(R.string.call_state_dragged_to_dcg);
                    } else {
                        callDisplayName = callerInfo.summary + " " + getString(R.string.call_state_dragged_to_tg) + " " + tg.getName();
                    }
                    Toast.makeText(MyApplication.getInstance(), callDisplayName, Toast.LENGTH_LONG).show();
                    vibrateFeedback(0);
                    if (this.toneGenerator != null) {
                        this.toneGenerator.startTone(32, -1);
                    }
                    this.pendingIntent = intent;
                    setIntent(this.pendingIntent);
                    if (this.pttFsm == null && canVolumeUp()) {
                        this.pendingIntent.putExtra(INTENT_PARAM_FROM_MAIN_ACTIVITY, true);
                        int curTgid = PrefUtils.getInt2(ACTIVE_TGID, 0);
                        if (curTgid != 0) {
                            try {
                                MyApplication.findPttFsm(curTgid).getHandler().obtainMessage(33882117, curTgid).sendToTarget();
                                this.pttFsm = MyApplication.getPttFsm(curTgid, this.handler);
                            } catch (Exception e) {
                                LogUtil.logError(80, TAG, e);
                            }
                        }
                    }
                    if (this.pttFsm != null) {
                        this.pttFsm.setMuted(false);
                        this.pttFsm = null;
                    } else if (this.handler != null) {
                        this.handler.sendEmptyMessage(536936714);
                    }
                    this.pendingRequest = null;
                    return;
                }
                MyApplication.getDataManager().requestTalkGroup(callRequest.tg, this.handler, (byte) 3);
            } else if (callRequest.caller != 0) {
                MyApplication.getDataManager().requestUser(callRequest.caller, this.handler, (byte) 3);
            }
            // keep the request until the missing user or talk group info arrives
            setFlag(CALL_DRAGGED);
            this.pendingRequest = callRequest;
        }
    }
}
