package com.bellenix.rtv.gui.activity;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.ConfigBase;
import com.bellenix.rtv.data.model.TalkGroup;
import com.bellenix.rtv.data.model.UserSession;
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
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.utils.Logger;

public class itrunkPttActivity extends BaseFragmentActivity implements android.os.Handler.Callback, HomeAidlControl, BooleanCallback, ScoListener, IntCallback, FragmentListener, KnobListener, StateCallback, PttListener
{
	private static final String TAG = "itrunkPttActivity";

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

	private ImageView pttIcon;
	public int talkGroupId;
	public TalkGroup talkGroup;
	Handler handler = new Handler(this);
	Fragment listFragment;

	public int pttState = PTT_UI_STATE_IDLE;

	private int rtvSpeakingId = 0;
	private int activeCaller = 0;
	private int counterC = 0;

	private final Object stateLock = new Object();

	private SparseArray pendingByIndex = new SparseArray();
	private boolean fakeMsgReset = false;

	private void procEvent_IND_RT_RELEASE(PttId pttId) {
		if(pttId == null) {
			return;
		}
		if (pttId.caller == 0 || pttId.ptt == 0) {
			Logger.log(40, "itrunkPttActivity", "get RELEASE eventId with invalid caller or pttid");
			return;
		}
		pendingByIndex.remove(pttId.ptt);
		synchronized (this.stateLock) {
			if ((this.counterC != 0) && (this.counterC == pttId.ptt)) {
				this.counterC = 0;
			}
		}
		switch (this.pttState) {
			case 0: {
				Log.w(TAG, "get IND_RT_RELEASE in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
			case 1: {
				Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
				if(pttInfo != null) {
					PttMessage msgListen = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgListen, true);
					}
				} else if(this.listFragment != null) {
					((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt,true);
					Logger.log(40, "itrunkPttActivity", "user " + UserSession.getUserId() + " tg " + this.talkGroup.id + " no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
				}
				if (this.rtvSpeakingId == pttId.ptt) {
					clearSpeakingIcon();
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
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
			case 3: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTED with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
				if (pttInfo != null) {
					PttMessage msgPreempted = new PttMessage(pttId.ptt, true, true, pttId.caller, pttInfo);
					if (this.listFragment != null) {
						((itrunkPttListFragment)this.listFragment).addItem(msgPreempted, true);
					}
				} else if (this.listFragment != null) {
					((itrunkPttListFragment)this.listFragment).removeItemById(pttId.ptt, true);
					Logger.log(40, "itrunkPttActivity", "no pttInfo in IND_RT_RELEASE for pttID " + pttId.ptt + ",abandon it");
				}
				clearSpeakingIcon();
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
			case 4: {
				if (this.rtvSpeakingId == pttId.ptt) {
					Logger.info("itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
				} else {
					Logger.log(40, "itrunkPttActivity", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REJECTED with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
				}
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
				ConfigBase pttInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, pttId.ptt);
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
		this.fakeMsgReset  = false;
		if(this.pttState == PTT_UI_STATE_RTV_SPEAK) {
			if(this.rtvSpeakingId != 0 && this.activeCaller == pttId.ptt) {
				if(this.listFragment != null) {
					PttMessage msg2 = ((itrunkPttListFragment)this.listFragment).findItemById(this.rtvSpeakingId);
					if(msg2 != null) {
						ConfigBase confInfo = MyApplication.getDataManager().getConfig(this.talkGroupId, this.rtvSpeakingId);
						if(confInfo != null) {
							msg2.hasInfo = true;
							msg2.pttInfo = confInfo;
						} else {
							msg2.infoMissing = true;
							msg2.hasInfo = false;
						}
						msg2.hasInfo = true;
						msg2.pttInfo = confInfo;
						((itrunkPttListFragment)this.listFragment).addItem(msg2, false);
					} else {
						Logger.log(100, "itrunkPttActivity", "get ind_interrupt eventId in PTT_UI_STATE_NRT_SPEAK but no rtvSpeaking ptt msg!!!");
					}
				}
				this.rtvSpeakingId = 0;
			}

			if(pttId.caller != 0) {
				handleInterruptPreempt(pttId);
				this.pttState = PTT_UI_STATE_RTV_PREEMPTED;
			} else {
				showMessage("通话权被中止");
				this.pttState = PTT_UI_STATE_RTV_REJECTED;
			}
		} else {
			Logger.info("itrunkPttActivity", "get ind_interrupt eventId NOT in PTT_UI_STATE_RTV_SPEAK but " + this.pttState);
			handleInterruptInListen(pttId);
			this.pttState = PTT_UI_STATE_LISTEN;
		}
	}
}
