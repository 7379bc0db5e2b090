package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigBase;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.adapter.PttMessage;
import com.bellenix.rtv.gui.fragment.itrunkPttListFragment;
import com.bellenix.rtv.support.broadcast_receiver.BooleanCallback;
import com.bellenix.rtv.support.broadcast_receiver.HomeAidlControl;
import com.bellenix.rtv.support.broadcast_receiver.IntCallback;
import com.bellenix.rtv.support.broadcast_receiver.StateCallback;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.ScoListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.FragmentListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.KnobListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.PttListener;
import com.bellenix.rtv.support.message.ServiceRequestMsg;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.support.state.PttChannel;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

public class itrunkPttActivity extends BaseFragmentActivity
        implements Handler.Callback, HomeAidlControl, BooleanCallback,
        ScoListener, IntCallback, FragmentListener, KnobListener, StateCallback, PttListener {

    private static final int CALL_ALERT_DISPLAY_DISMISSED = 33751046;
    private static final int ACTION_RADIO_CALL_ALERT_DISMISS_TIME = 1000 * 30;
    private static final String TAG = "itrunkPttActivity";

    public  ChannelState talkGroup;
    public int talkGroupId;

    public  PttChannel fsm;

    // incoming call alert
    LinearLayout actionRadioCalledContainer;
    TextView actionRadioCalledHint;

    public View rootView;
    private TextView headerText;

    private LinearLayout bottomLayout;

    Fragment listFragment;

    public  Fragment mapFragment;

    private int[] eventIds = new int[]{
            17926,
            17930,
            17931,
            17927,
            17939,

            18702,
            18701,
            18704,
            18703,
            17938,

            34668554,
            34668553,
            34668562,
            34668561
    };

    Handler handler = new Handler(this);

    public int pttState = 0;

    private static final int PTT_UI_STATE_IDLE = 0;
    private static final int PTT_UI_STATE_LISTEN = 1;
    private static final int PTT_UI_STATE_RTV_SPEAK = 2;
    private static final int PTT_UI_STATE_RTV_PREEMPTED = 3;
    private static final int PTT_UI_STATE_RTV_REJECTED = 4;
    private static final int PTT_UI_STATE_NRT_SPEAK = 5;
    private static final int PTT_UI_STATE_NRT_REJECTED = 6;
    private static final int PTT_UI_STATE_RTV_PREEMPTING = 7;
    private static final int PTT_UI_STATE_RTV_REQUESTING = 8;
    private static final int PTT_UI_STATE_NRT_REQUESTING = 9;
    private static final int PTT_UI_STATE_NRT_CANCELING = 10;

    private int counterD = 0;
    private int counterE = 0;
    private final Object stateLock = new Object();

    public boolean flagM = false;


    private void handleRspNrtOff(PttId pttId) {
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.pttId == 0) {
                Logger.log(40, TAG, "get fail RSP_NRT_OFF eventId with invalid caller or pttid");
                return;
            }
            switch (pttState) {
                case PTT_UI_STATE_IDLE:
                    Logger.log(TAG, "get RSP_NRT_OFF in PTT_UI_STATE_IDLE for pttID " + pttId.pttId);
                    ConfigBase pttInfo = MyApplication.getInstance().getPttInfo(talkGroupId, pttId.pttId);
                    if (pttInfo != null) {
                        PttMessage message = new PttMessage(pttId.pttId, true, false, SettingsStore.current(), pttInfo);
                        if (listFragment != null) {
                            ((itrunkPttListFragment) listFragment).updateMessage(message, false);
                        }
                    } else {
                        Logger.log(100, TAG, "no pttInfo in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.pttId);
                    }
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_LISTEN:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_LISTEN for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_SPEAK:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_PREEMPTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_REJECTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_SPEAK:
                    Logger.log(TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.pttId);

                    ConfigBase pttInfo2 = MyApplication.getInstance().getPttInfo(talkGroupId, pttId.pttId);
                    if (pttInfo2 != null) {
                        PttMessage message = new PttMessage(pttId.pttId, true, false, SettingsStore.current(), pttInfo2);
                        if (listFragment != null) {
                            ((itrunkPttListFragment) listFragment).updateMessage(message, false);
                        }
                    } else {
                        Logger.log(100, TAG, "no pttInfo in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.pttId);
                    }
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_REJECTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_PREEMPTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_REQUESTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_REQUESTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_CANCELING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_NRT_CANCELING for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                default:
                    Logger.log(100, TAG, "get fail RSP_NRT_OFF in procEvent_N_OK_RSP_NRT_OFF()'s unknown state for pttID " + pttId.pttId);
                    break;
            }
        }

    }

    private void handleNrtOffFailed(PttId pttId, int errorCode) {
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.pttId == 0) {
                Logger.log(40, TAG, "get fail RSP_NRT_OFF eventId with invalid caller or pttid");
                return;
            }
            switch (pttState) {
                case PTT_UI_STATE_IDLE:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_IDLE for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_LISTEN:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_LISTEN for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_SPEAK:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_PREEMPTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_REJECTED:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_SPEAK:
                    Logger.log(TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.pttId);
                    PttMessage message2 = new PttMessage(pttId.pttId, true, true, SettingsStore.current(), null);
                    if (errorCode == 108001) {
                        message2.setStatusText(getString(R.string.ptt_state_leave_msg_failed_net));
                    }  else if (errorCode == 108003) {
                        message2.setStatusText(getString(R.string.ptt_state_leave_msg_failed_net));
                    } else {
                        message2.setStatusText(getString(R.string.ptt_state_leave_msg_failed));
                    }
                    if (listFragment != null) {
                        ((itrunkPttListFragment) listFragment).updateMessage(message2, false);
                    }
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_REJECTED:
                    Logger.log(40, TAG, "get RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_PREEMPTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_RTV_REQUESTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_REQUESTING:
                    Logger.log(40, TAG, "get fail RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                case PTT_UI_STATE_NRT_CANCELING:
                    Logger.log(40, TAG, "get RSP_NRT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.pttId);
                    if (pttId.pttId == counterD) {
                        synchronized (stateLock) {
                            counterD = 0;
                        }
                    }
                    break;
                default:
                    Logger.log(100, TAG, "get RSP_NRT_OFF in procEvent_RSP_NRT_OFF()'s unknown state for pttID " + pttId.pttId);
                    break;
            }
        }
    }

    private void handleRspNrtCancel(PttId pttId) {
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.pttId == 0) {
                Logger.log(40, TAG, "get fail RSP_NRT_CANCEL eventId with invalid caller or pttid");
                return;
            }
            switch (pttState) {
                case PTT_UI_STATE_IDLE:
                    Logger.log(TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_IDLE for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_LISTEN:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_LISTEN for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_RTV_SPEAK:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_RTV_PREEMPTED:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_RTV_REJECTED:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_NRT_SPEAK:
                    Logger.log(TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_NRT_SPEAK for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_NRT_REJECTED:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_NRT_REJECTED for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_RTV_PREEMPTING:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_RTV_REQUESTING:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_NRT_REQUESTING:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_NRT_REQUESTING for pttID " + pttId.pttId);
                    break;
                case PTT_UI_STATE_NRT_CANCELING:
                    Logger.log(40, TAG, "get RSP_NRT_CANCEL in PTT_UI_STATE_NRT_CANCELING for pttID " + pttId.pttId);
                    break;
                default:
                    Logger.log(100, TAG, "get RSP_NRT_CANCEL in procEvent_RSP_NRT_CANCEL()'s unknown state for pttID " + pttId.pttId);
                    break;
            }
        }
    }

    private void handleAudioPlayResponse(PttId pttId) {
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.pttId == 0) {
                Logger.log(40, TAG, "get RSP_AUDIO_PLAY eventId with invalid caller or pttid");
                return;
            }
            if (listFragment != null) {
                PttMessage message= ((itrunkPttListFragment) listFragment).findMessage(pttId.pttId);
                if (message != null) {
                    message.isPlaying =false;
                    itrunkPttListFragment fragment = (itrunkPttListFragment) listFragment;
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                    if (counterE == pttId.pttId) {
                        counterE = 0;
                    }
                } else {
                    Logger.log(80, TAG, "not found AUDIO_PLAY pttID: " + pttId.pttId + " in ptt list");
                }
            }
        }
    }

    private void handleNrtResendResponse(PttId pttId, int errorCode) {
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.pttId == 0) {
                Logger.log(40, TAG, "get RSP_NRT_RESEND eventId with invalid caller or pttid");
                return;
            }
            ConfigBase pttInfo2 = MyApplication.getInstance().getPttInfo(talkGroupId, pttId.pttId);
            if (pttInfo2 != null) {
                PttMessage message = new PttMessage(pttId.pttId, true, false, SettingsStore.current(), pttInfo2);
                if (errorCode != 0) { //fail case
                    if (errorCode == 108001) {
                        message.setStatusText(getString(R.string.ptt_state_leave_msg_failed_net));
                    } else if (errorCode == 108003) {
                        message.setStatusText(getString(R.string.ptt_state_leave_msg_failed_net));
                    } else {
                        message.setStatusText(getString(R.string.ptt_state_leave_msg_failed));
                    }
                }
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).updateMessage(message, false);
                }
            } else {
                Logger.log(100, TAG, "no pttInfo in RSP_NRT_RESEND for pttID " + pttId.pttId);
            }
        }
    }

    private void showIncomingCall(ServiceRequestMsg incomingCall) {
        DeviceUtils.wakeScreen(this);
        ConfigData user = MyApplication.getInstance().getUser(incomingCall.callerId);
        if (null == user)
            actionRadioCalledHint.setText(getString(R.string.text_user) + " " + incomingCall.callerId + " " + getString(R.string.user_state_is_calling_you));
        else
            actionRadioCalledHint.setText(user.name + " " + getString(R.string.user_state_is_calling_you));

        actionRadioCalledContainer.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        actionRadioCalledContainer.startAnimation(anim);
        updatePttUiStatus(3);

        handler.removeMessages(CALL_ALERT_DISPLAY_DISMISSED);
        handler.sendMessageDelayed(handler.obtainMessage(CALL_ALERT_DISPLAY_DISMISSED), ACTION_RADIO_CALL_ALERT_DISMISS_TIME);

        // notify incoming call
        if (BMSShortDataEngine.getInstance() != null) {
            BMSShortDataEngine.sendShortData(incomingCall.requestId, (byte) 0x42, incomingCall.callerId, incomingCall.payload);
        }

        if (DeviceUtils.isAppInBackground(getApplicationContext())) {//Transfer to the Top
            Intent intent = new Intent(getApplicationContext(), itrunkPttActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    }

    final void hideIncomingCall() {
        if (actionRadioCalledContainer.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            anim.setAnimationListener(new HideAnimationListener(this));
            actionRadioCalledContainer.startAnimation(anim);
            updatePttUiStatus(2);
        }
    }

}
