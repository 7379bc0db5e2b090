package com.bellenix.rtv.gui.activity;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigBase;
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
import com.bellenix.rtv.support.state.PushToTalk;
import com.bellenix.rtv.utils.Logger;

/**
 * Push-to-talk Activity
 */
public class itrunkPttActivity extends BaseFragmentActivity
        implements Handler.Callback, HomeAidlControl,
        BooleanCallback, ScoListener,
        IntCallback, FragmentListener, KnobListener,
        StateCallback, PttListener {

    /**
     * 呼叫列表
     */
    Fragment listFragment;
    /**
     * PTT图标
     */
    private ImageView pttIcon;

    //房间的状态
    public ChannelState talkGroup;
    /**
     * PTT车台当前所在通话组的ID
     */
    public int talkGroupId;
    public int pttState = 0;
    //当前正在发言的人的pttid
    private int rtvSpeakingId = 0;
    //当前正在发言的人的id
    private int activeCaller = 0;
    /**
     * 当前NRT发言的pttid
     */
    private int nrtSpeakingId = 0;

    /**
     * 锁（用于多线程）
     */
    private final Object stateLock = new Object();

    /**
     * 标识当前界面的Actionbar是否显示
     */
    public boolean actionBarShown = false;
    private boolean fakeMsgReset = false;

    private boolean fakeImpolitePending = false;



    private void procEvent_OK_RSP_RT_OFF(PushToTalk pushToTalk) {
        boolean recoverFake = false;
        if (null == pushToTalk) {
            Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF eventId with invalid caller or pttid");
            recoverFake = true;
        } else {
            if (pushToTalk.caller == 0 || pushToTalk.ptt == 0) {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF eventId with invalid caller or pttid");
                recoverFake = true;
            } else {
                if (pushToTalk.ptt == 1) {
                    Logger.print("itrunkPttActivity", "suspend the fake impolite ptt msg");
                    if (listFragment != null) {
                        //更新播报呼叫信息
                        PttMessage pttAudio = ((itrunkPttListFragment) listFragment).findMessage(1);
                        if (pttAudio != null) {
                            pttAudio.playing = true;
                            ((itrunkPttListFragment) listFragment).updateMessage(pttAudio, false);
                        }
                    }
                } else {
                    if (fakeImpolitePending) {
                        Logger.print("itrunkPttActivity", "update the fake impolite ptt id");
                        if (listFragment != null) {
                            //更新播报呼叫信息
                            PttMessage pttAudio = ((itrunkPttListFragment) listFragment).findMessage(1);
                            if (pttAudio != null) {
                                pttAudio.pttId = pushToTalk.ptt;
                            }
                        }
                        fakeImpolitePending = false;
                    }

                    ConfigBase mPttInfo = MyApplication.getDataManager().getPttInfo(talkGroupId, pushToTalk.ptt);
                    if (mPttInfo != null) {
                        PttMessage calloffMsg = new PttMessage(pushToTalk.ptt, true, true, SettingsStore.getUserId(), mPttInfo);
                        if (listFragment != null) {
                            ((itrunkPttListFragment) listFragment).updateMessage(calloffMsg, false);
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
                        ((itrunkPttListFragment) listFragment).updateMessage(calloffMsg, true);
                        Logger.log(100, "itrunkPttActivity", "rtvSpeakingID: " + rtvSpeakingId + " is not null when getting Event_IND_RT_OFF for pttid: " + (pushToTalk != null ? pushToTalk.ptt : 0));
                    }
                } else {
                    PttMessage calloffMsg = new PttMessage(rtvSpeakingId, false, true, activeCaller, null);
                    calloffMsg.playing = true;
                    if (listFragment != null) {
                        ((itrunkPttListFragment) listFragment).updateMessage(calloffMsg, true);
                        Logger.log(100, "itrunkPttActivity", "no rtvSpeakingID pttInfo for Event_RSP_RT_OFF with pttID " + rtvSpeakingId);
                    }
                }
            }
        } else {
            fakeMsgReset = false;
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
                    resetRtvSpeak();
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

    private void procEvent_N_OK_RSP_RT_OFF(PushToTalk pushToTalk, int reason) {
        fakeImpolitePending = false;
        if (null == pushToTalk) {
            Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF eventId with null callInfo");
        } else {
            if (pushToTalk.caller == 0 || pushToTalk.ptt == 0) {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_OFF eventId with invalid caller or pttid");
            } else {
                PttMessage calloffMsg = ((itrunkPttListFragment) listFragment).findMessage(pushToTalk.ptt);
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
                        ((itrunkPttListFragment) listFragment).updateMessage(calloffMsg, false);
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

    private void procEvent_OK_RSP_NRT_ON(PushToTalk pushToTalk) {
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
                            ((itrunkPttListFragment) listFragment).showNrtMessage(calloffMsg, true);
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
}
