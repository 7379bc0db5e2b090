package com.bellenix.rtv.gui.activity;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigBase;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.adapter.PttMessage;
import com.bellenix.rtv.gui.fragment.itrunkPttListFragment;
import com.bellenix.rtv.support.broadcast_receiver.BroadcastCallback;
import com.bellenix.rtv.support.broadcast_receiver.BroadcastHandler;
import com.bellenix.rtv.support.broadcast_receiver.BroadcastListener;
import com.bellenix.rtv.support.broadcast_receiver.BroadcastObserver;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.BluetoothListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.ContractCallback;
import com.bellenix.rtv.support.broadcast_receiver.contract.ContractListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.DelegateCallback;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.utils.Logger;

public class itrunkPttActivity extends BaseFragmentActivity
        implements Handler.Callback, BroadcastCallback, BroadcastListener, BluetoothListener, BroadcastObserver,
        ContractCallback, ContractListener, BroadcastHandler, DelegateCallback {

    public ChannelState talkGroup;
    public int talkGroupId;
    Fragment listFragment;
    Handler handler = new Handler(this);
    public int pttState = 0;
    private int rtvSpeakingId = 0;
    private int activeCaller = 0;

    private final Object stateLock = new Object();
    private SparseArray pendingByIndex = new SparseArray<>();
    private boolean fakeMsgReset = false;

    private boolean fakeImpolitePending = false;
    private boolean fakePttActive = false;


    private void handleRspRtOn(PttId pttId) {
        if (pttId == null) {
            Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON eventId with null callInfo");
            return;
        }

        if (pttId.ptt == 1) {
            fakeImpolitePending = true;
            if (fakePttActive) {
                if (listFragment != null) {
                    PttMessage lastMsg = ((itrunkPttListFragment) listFragment).getMessage(1);
                    if (lastMsg != null) {
                        lastMsg.talking = false;
                        ((itrunkPttListFragment) listFragment).updateMessage(lastMsg, false);
                    }
                }
                fakePttActive = false;
            } else {
                PttMessage pttMsg = new PttMessage(pttId.ptt, false, true, SettingsStore.getMyUserId(), null);
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).addMessage(pttMsg, true);
                }
            }
        } else {
            if (fakeImpolitePending) {
                Logger.log("itrunkPttActivity", "real ptt grant is coming, update the fake one");
                if (listFragment != null) {
                    PttMessage lastMsg = ((itrunkPttListFragment) listFragment).getMessage(1);
                    if (lastMsg != null) {
                        lastMsg.pttId = pttId.ptt;
                        lastMsg.talking = false;
                    }
                }
            } else {
                PttMessage pttMsg = new PttMessage(pttId.ptt, false, true, SettingsStore.getMyUserId(), null);
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).addMessage(pttMsg, true);
                }
            }

            fakeImpolitePending = false;
        }

        if (rtvSpeakingId != 0 && rtvSpeakingId != 1 && rtvSpeakingId != pttId.ptt) {
            // get RSP_RT_ON when not finished previous ptt session
            ConfigBase unitInfo = MyApplication.getInstance().getConfigBase(talkGroupId, rtvSpeakingId);
            PttMessage oldMsg;
            if (unitInfo != null) {
                oldMsg = new PttMessage(rtvSpeakingId, false, true, activeCaller, unitInfo);
                oldMsg.talking = true;
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).updateMessage(oldMsg, true);
                    Logger.log(60, "itrunkPttActivity", "rtvSpeakingID: " + rtvSpeakingId + " is not null when getting Event_IND_RT_ON for pttid: " + pttId.ptt);
                }
            } else {
                oldMsg = new PttMessage(rtvSpeakingId, false, true, activeCaller, null);
                oldMsg.talking = true;
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).updateMessage(oldMsg, true);
                }
                if (SettingsStore.useSystemLog()) {
                    Log.w("itrunkPttActivity", "no rtvSpeakingID pttInfo for Event_RSP_RT_ON with pttID " + rtvSpeakingId);
                } else {
                    Logger.log(100, "itrunkPttActivity", "no rtvSpeakingID pttInfo for Event_RSP_RT_ON with pttID " + rtvSpeakingId);
                }
            }
        }

        switch (pttState) {
            case 0: {
                Log.w("itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                showPttGranted(pttId);
                synchronized (stateLock) {
                    rtvSpeakingId = pttId.ptt;
                    activeCaller = pttId.caller;
                    pttState = 2;
                }
                break;
            }

            case 1: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                showPttGranted(pttId);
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
                showPttGranted(pttId);
                synchronized (stateLock) {
                    rtvSpeakingId = pttId.ptt;
                    activeCaller = pttId.caller;
                    pttState = 2;
                }
                break;
            }

            case 4: {
                Logger.log(40, "itrunkPttActivity", "get RSP_RT_ON in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                showPttGranted(pttId);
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
                showPttGranted(pttId);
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
                showPttGranted(pttId);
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
        if (fakeImpolitePending) {
            if (listFragment != null) {
                Logger.log("itrunkPttActivity", "PTT request is not grant, delete the talking ptt msg");
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).removeMessage(1, true);
                }
                PttMessage msg = new PttMessage(rtvSpeakingId, false, true, activeCaller, null);
                msg.talking = false;
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).updateMessage(msg, true);
                }
            }

            fakeImpolitePending = false;
        }

        switch (pttState) {
            case 0: {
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

            case 7: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTING for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_PREEMPTING for rejectCode " + rejectCode);

                if (ret == 0x8002) {
                    switch (rejectCode) {
                        case 1:showPttError(getString(R.string.tg_state_lost_connection));
                            break;
                        case 2:showPttError(getString(R.string.tg_state_call_rights_in_use));
                            break;
                        case 3:showPttError(getString(R.string.user_state_no_one_online));
                            break;
                        case 4:showPttError(getString(R.string.text_service_server_in_maintenance));
                            break;
                        case 5:showPttError(getString(R.string.user_state_offline));
                            break;
                        default:showPttError(getString(R.string.ptt_state_ptt_request_failed));
                    }
                } else if (ret == 0x1A5E1) {
                    showPttError(getString(R.string.ptt_state_release_ptt_net));
                } else if (ret == 0x1A5E3) {
                    showPttError(getString(R.string.ptt_state_request_timeout));
                } else if (ret == 0x1A5E4) {
                    showPttError(getString(R.string.ptt_state_too_busy));
                    // leaves the state unchanged
                    break;
                } else {
                    showPttError(getString(R.string.ptt_state_ptt_request_failed));
                }

                synchronized (stateLock) {
                    pttState = 4;
                }
                break;
            }

            case 8: {
                if (ret != 0x8002)
                    Logger.log("itrunkPttActivity", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_REQUESTING for ret " + retString);
                else
                    Logger.log("itrunkPttActivity", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_REQUESTING for rejectCode " + rejectCode);

                if (ret == 0x8002) {
                    switch (rejectCode) {
                        case 1:showPttError(getString(R.string.tg_state_lost_connection));
                            break;
                        case 2:showPttError(getString(R.string.tg_state_call_rights_in_use));
                            break;
                        case 3:showPttError(getString(R.string.user_state_no_one_online));
                            break;
                        case 4:showPttError(getString(R.string.text_service_server_in_maintenance));
                            break;
                        case 5:showPttError(getString(R.string.user_state_offline));
                            break;
                        default:showPttError(getString(R.string.ptt_state_ptt_request_failed));
                    }
                } else if (ret == 0x1A5E1) {
                    showPttError(getString(R.string.ptt_state_release_ptt_net));
                } else if (ret == 0x1A5E3) {
                    showPttError(getString(R.string.ptt_state_request_timeout));
                } else if (ret == 0x8003) {
                    showPttError(retString);
                } else if (ret == 0x1A5E4) {
                    showPttError(getString(R.string.ptt_state_too_busy));
                    // leaves the state unchanged
                    break;
                } else {
                    showPttError(getString(R.string.ptt_state_ptt_request_failed));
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

}
