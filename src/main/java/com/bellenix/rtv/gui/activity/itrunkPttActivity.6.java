package com.bellenix.rtv.gui.activity;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigBase;
import com.bellenix.rtv.gui.adapter.PttMessage;
import com.bellenix.rtv.gui.adapter.PttMsgAdapter;
import com.bellenix.rtv.gui.fragment.itrunkPttListFragment;
import com.bellenix.rtv.support.broadcast_receiver.BroadcastCallback;
import com.bellenix.rtv.support.broadcast_receiver.BroadcastListener;
import com.bellenix.rtv.support.broadcast_receiver.BroadcastObserver;
import com.bellenix.rtv.support.broadcast_receiver.BroadcastSubscriber;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.BluetoothListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.ContractCallback;
import com.bellenix.rtv.support.broadcast_receiver.contract.ContractListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.DelegateListener;
import com.bellenix.rtv.support.ptt.PttEvent;
import com.bellenix.rtv.utils.Logger;

public class itrunkPttActivity extends BaseFragmentActivity implements Handler.Callback, BroadcastListener, BroadcastCallback, BluetoothListener, BroadcastObserver, ContractListener, ContractCallback, BroadcastSubscriber, DelegateListener {

    Fragment listFragment;
    public ChannelState talkGroup;
    public int talkGroupId;
    Handler handler = new Handler(this);
    public int pttState = 0;
    private int rtvSpeakingId = 0;
    private int numberE = 0;
    private int counterE = 0;
    private final Object pttStateLock = new Object();
    private SparseArray pttMap = new SparseArray<>();

    /**
     * Handles a real-time talk grant (IND_RT_GRANT) for the given event, updating the
     * message list and the PTT UI state depending on the current state.
     */
    public final void onCallStateChanged(PttEvent pttId) {
        if (pttId != null) {
            if (pttId.caller == 0 || pttId.ptt == 0) {
                Logger.log(40, "itrunkPttActivity", "get GRANT eventId with invalid caller or pttid");
            } else {
                this.pttMap.put(pttId.ptt, pttId);
                if (this.rtvSpeakingId != 0) {
                    ConfigBase pttInfo = MyApplication.getDataManager().findPttInfo(this.talkGroupId, this.rtvSpeakingId);
                    if (pttInfo != null) {
                        PttMessage p_msg = new PttMessage(this.rtvSpeakingId, false, true, this.numberE, pttInfo);
                        if (this.listFragment != null) {
                            ((itrunkPttListFragment) this.listFragment).addItem(p_msg, true);
                        }
                        Logger.log(100, "itrunkPttActivity", "rtvSpeakingID: " + this.rtvSpeakingId + " is not null when getting Event_IND_RT_GRANT for pttid: " + pttId.ptt);
                    } else {
                        PttMessage pttMessage = new PttMessage(this.rtvSpeakingId, false, true, this.numberE, null);
                        pttMessage.playing = true;
                        if (this.listFragment != null) {
                            ((itrunkPttListFragment) this.listFragment).addItem(pttMessage, true);
                            if (this.rtvSpeakingId != 1) {
                                Logger.log(100, "itrunkPttActivity", "no rtvSpeakingID pttInfo for Event_IND_RT_GRANT with pttID " + this.rtvSpeakingId);
                            }
                        }
                    }
                }
                if (this.counterE != 0) {
                    this.handler.removeMessages(33751041);
                    if (this.listFragment != null) {
                        PttMessage endedPttMsg = ((itrunkPttListFragment) this.listFragment).getItemAt(this.counterE);
                        if (endedPttMsg != null) {
                            onTgLongPress(endedPttMsg);
                        }
                    }
                }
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
                switch (this.pttState) {
                    case 0:
                        Logger.log("itrunkPttActivity", "get GRANT eventId in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                        handleGrant(pttId);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.numberE = pttId.caller;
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
                        handleGrant(pttId);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.numberE = pttId.caller;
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
                        if (MyApplication.getDataManager().findPttInfo(this.talkGroupId, this.rtvSpeakingId) != null) {
                            PttMessage p_prevMsg = ((itrunkPttListFragment) this.listFragment).getItemAt(this.rtvSpeakingId);
                            p_prevMsg.playing = true;
                            if (this.listFragment != null) {
                                ((itrunkPttListFragment) this.listFragment).addItem(p_prevMsg, true);
                            }
                        } else if (this.rtvSpeakingId != 1) {
                            Logger.log(60, "itrunkPttActivity", "no ptt msg for " + this.rtvSpeakingId);
                        }
                        handleGrant(pttId);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.numberE = pttId.caller;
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
                            this.numberE = pttId.caller;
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
                            this.numberE = pttId.caller;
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
                            this.numberE = pttId.caller;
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
                            this.numberE = pttId.caller;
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
                        showHint(getString(R.string.ptt_state_cant_grab_rights));
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.numberE = pttId.caller;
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
                        handleGrant(pttId);
                        synchronized (this.pttStateLock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.numberE = pttId.caller;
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
                            this.numberE = pttId.caller;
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
                            this.numberE = pttId.caller;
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
}
