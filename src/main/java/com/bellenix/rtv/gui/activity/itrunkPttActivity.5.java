package com.bellenix.rtv.gui.activity;

import android.media.ToneGenerator;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.bellenix.rtv.gui.adapter.PttMessage;
import com.bellenix.rtv.gui.fragment.itrunkPttListFragment;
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
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.support.state.PttChannel;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.support.videopush.manager.VideoPushManager;
import com.bellenix.rtv.support.wifi.WifiHelper;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.IdListBuilder;
import com.bellenix.rtv.utils.Logger;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class itrunkPttActivity extends BaseFragmentActivity implements Handler.Callback, HomeAidlControl, BooleanCallback, ScoListener, IntCallback,
		FragmentListener, KnobListener, StateCallback, PttListener {
	
	public ChannelState talkGroup;
	
	public PttChannel pttFsm;
	
	public View rootView;
	
	public Fragment mapFragment;

	private ImageView avatarView;

	private ImageView closeImage;

	EditText inputText;

	ImageView attachListMoreButton;

	TextView attachList;

	TextView expandHint;

	private RelativeLayout contactRow;

	private RelativeLayout attachListContainer;

	private ImageView pttButton;
	
	private ImageView lockIcon;
	
	private RelativeLayout acceptContainer;
	private RelativeLayout busyRow;
	private LinearLayout bottomLayout2;
	private LinearLayout controlLayout;
	
	private int[] eventIds = {17926, 17930, 17931, 17927, 17939, 18702, 18701, 18704, 18703, 17938, 34668554, 34668553,
			34668562, 34668561};
	
	Handler handler = new Handler(this);
	
	private SparseArray memberInfoById = new SparseArray<>();

	private SparseArray activeByCode = new SparseArray<>();
	
	private Set onlineIds = new HashSet<>();
	
	private Set listeningIds = new HashSet<>();

	public static itrunkPttActivity instance;
	
	public int pttState = 0;

	private int pendingCount = 0;
	
	private int replayPttId = 0;
	
	private final Object stateLock = new Object();
	
	private SparseArray pendingByIndex = new SparseArray<>();
	
	private String speakerNames;
	
	private String onlineNames;
	
	boolean callPending = false;
	
	boolean dcgMode = false;
	
	boolean consoleMode = false;
	
	private boolean consoleAttached = false;
	
	private boolean dcgAttached = false;
	
	public boolean talking = false;
	
	private boolean replaying = false;
	
	private int callState;

	private int micMode = 1;
	
	private int altMicMode;

	private ImageView pttIcon;

	private BluetoothPtt audioController;
	
	private AnalogFsm audioSession;
	
	private final TextWatcher inputWatcher = new MessageSendWatcher(this);
	
	ToneGenerator toneGenerator;
	
	private TextView pttHint;
	
	private TextView pttTouchView;
	
	int callMode = 1;
	
	Fragment listFragment;
	
	private Timer timer;
	
	private TimerTask timerTask;
	
	WifiHelper callback;
	
	private TextView actionRadioCalledYes;
	
	private TextView actionRadioCalledNo;

	private void registerKeyCodes(int[] ids) {
		if (ids != null) {
			speakerNames = "";
			onlineNames = "";
			onlineIds.clear();
			listeningIds.clear();
			memberInfoById.clear();
			activeByCode.clear();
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
				ConfigData config = MyApplication.getDataManager().getConfig(talkGroup.getActiveIndex());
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
			if (talkGroup.getMaskIndexes() == null) {
				for (int i = 0; i < ids.length; i++) {
					int id = ids[i];
					ConfigData config = MyApplication.getDataManager().getConfig(id);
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
				if (!talkGroup.isOffsetEnabled()) {
					Logger.log(100, "itrunkPttActivity", "tg " + talkGroup.tgId
							+ " has no memberlist");
				}
			} else {
				for (int i = 0; i < talkGroup.getMaskIndexes().length; i++) {
					int id = talkGroup.getMaskIndexes()[i];
					ConfigData config = MyApplication.getDataManager().getConfig(id);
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
								MyApplication.getDataManager().requestInfo(
										id, handler, (byte) 3);
							}
						} else {
							listeningIds.add(id);
							if (config != null) {
								activeByCode.put(id, config);
								onlineNames = config.summary + " " + onlineNames;
							} else if (id != 0) {
								MyApplication.getDataManager().requestInfo(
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
						ConfigData config = MyApplication.getDataManager().getConfig(ids[i]);
						onlineIds.add(ids[i]);
						if (config != null) {
							memberInfoById.put(ids[i], config);
							if (config.id == SettingsStore.getUserId()) {
								speakerNames = getString(R.string.text_me) + " " + speakerNames;
							} else {
								speakerNames = config.summary + " " + speakerNames;
							}
						} else if (ids[i] != 0) {
							MyApplication.getDataManager().requestInfo(
									ids[i], handler, (byte) 3);
						}
					}
				}
			}
			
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

	private boolean isPttAvailable() {
		int[] ids = MyApplication.getDataManager().getAttachIds(talkGroup.tgId);
		if (ids == null || ids.length == 0) {
			try {
				Log.w("itrunkPttActivity", "no attach id when update attach list for tg "
						+ talkGroup.tgId);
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

	private boolean isDcgActive() {
		int[] ids = MyApplication.getDataManager().getAttachIds(talkGroup.tgId);
		registerKeyCodes(ids);
		return true;
	}
	
	private void initListeners() {
		attachListMoreButton.setOnClickListener(new AttachListMoreClickListener(this));
		attachListContainer.setOnClickListener(new AttachListContainerClickListener(this));
		avatarView.setOnClickListener(new AvatarClickListener(this));
		closeImage.setOnClickListener(new CloseClickListener(this));
		pttButton.setOnTouchListener(new PttButtonTouchListener(this));
		pttTouchView.setOnTouchListener(new PttTouchViewTouchListener(this));
		micMode = readMicMode();
		altMicMode = readAltMicMode();
		rootView.setOnTouchListener(new RootTouchListener(this));
		busyRow.setOnClickListener(new BusyRowClickListener(this));
		acceptContainer.setOnClickListener(new AcceptClickListener(this));
		bottomLayout2.setOnClickListener(new BottomLayoutClickListener(this));
		controlLayout.setOnClickListener(new ControlLayoutClickListener(this));
		contactRow.setOnClickListener(new ContactRowClickListener(this));
		registerEngineListeners();
		if (MyApplication.simulatePttFlag) {
			long id = 0;
			if (MyApplication.randomIdFlag) {
				id = (int) (Math.random() * 100000.0) % 10000;
			} else {
				id = MyApplication.simulatePttDelay;
			}
			handler.sendMessageDelayed(
					handler.obtainMessage(33751043), id);
			pttTouchView.setVisibility(View.VISIBLE);
			pttHint.setVisibility(View.INVISIBLE);
			
			if (MyApplication.simulatePttFlag && MyApplication.simulatePttTimerFlag) {
				callback = WifiHelper.getInstance();
				timer = new Timer();
				timerTask = new SimulatedPttTask(this);
				timer.schedule(timerTask, MyApplication.simulatePttPeriod, MyApplication.simulatePttPeriod);
			}
		}
		
		inputText.setOnTouchListener(new InputTouchListener(this));
		inputText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		inputText.removeTextChangedListener(inputWatcher);
		inputText.addTextChangedListener(inputWatcher);
		
		actionRadioCalledYes.setOnClickListener(new RadioCalledYesClickListener(this));
		
		actionRadioCalledNo.setOnClickListener(new RadioCalledNoClickListener(this));
	}

	private void onPttPressed() {
		if (!MyApplication.speakerMuted && !talking) {
			MyApplication.speakerMuted = true;
			pressPtt();
		}
	}

	final void onPttReleased() {
		if (MyApplication.speakerMuted) {
			MyApplication.speakerMuted = false;
			releasePtt();
		}
	}

	public static Handler getHandler() {
		return instance.handler;
	}
	
	final void cancelCall() {
		if (MyApplication.isTgidMatch(talkGroup.tgId)) {
			Toast.makeText(this, getString(R.string.text_pls_close_ptt_lock), Toast.LENGTH_SHORT).show();
		}
	}
	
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

	public final boolean handleTgClick(PttMessage msg) {
		boolean isFinish = false;
		if (pttState == 0) {
			handler.removeMessages(33751041);
			if (pttFsm != null) {
				pttFsm.setVolume(msg.pttId, msg.senderId);
				isFinish = true;
				replayPttId = msg.pttId;
				replaying = true;
			}
		}
		return isFinish;
	}

	public final void onTgLongPress(PttMessage msg) {
		handler.removeMessages(33751041);
		if (pttFsm != null) {
			pttFsm.setCodec(msg.pttId, msg.senderId);
		} else {
			Logger.log(80, "itrunkPttActivity", "stopReplayPttMsg pttFsm is null");
		}
		replaying = false;
	}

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
	
	final boolean releasePtt() {
		handler.removeMessages(33751052);
		if (audioController != null) {
			audioController.stop();
		} else if (audioSession != null) {
			audioSession.stop();
		}
		// stays talking only while the ptt lock is on and the key is still held
		if ((!talking || !MyApplication.isTgidMatch(talkGroup.tgId) || !MyApplication.speakerMuted) && talking) {
			talking = false;
			if (MyApplication.isTgidMatch(talkGroup.tgId)) {
				handler.sendEmptyMessageDelayed(33751051, 300L);
			}
			setCallState(2);
			
			if (toneGenerator != null) {
				toneGenerator.stopTone();
			}
			
			pttHint.setVisibility(View.GONE);
			
			if (pendingByIndex.size() == 0) {
				clearActiveCall();
				synchronized (this.stateLock) {
					this.pttState = 0;
				}
			} else {
				handleLastCall((PttId) this.pendingByIndex.valueAt(this.pendingByIndex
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
				pttFsm.stop();
			}
		}
		return true;
	}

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
		if (!talking) {
			talking = true;
			if (!DeviceUtils.isEnabledDevice()) {
				VideoPushManager pttManager = MyApplication.getInstance().videoPushManager;
				if (pttManager != null && pttManager.isPushing()) {
					showMessage(getString(R.string.text_mic_is_used_by_video));
					return true;
				}
			}
			boolean flag = callState == 1
					|| callState == 2;
			if (flag) {
				if (audioController != null) {
					audioController.start();
				} else if (audioSession != null) {
					audioSession.start();
				}
			}
			if (canVolumeUp() && pttFsm != null) {
				int[] ids = MyApplication.getDataManager().getAttachIds(talkGroup.tgId);
				if (ids != null) {
					if (ids.length > 1) {
						if (!callPending && pttState != 3) {
							if (!DeviceUtils.isAnyKnownDevice() && !DeviceUtils.isPrimaryDevice()) {
								ViewGroup.LayoutParams params = pttButton.getLayoutParams();
								params.height = DeviceUtils.dpToPx(this, 99);
								params.width = DeviceUtils.dpToPx(this, 99);
								pttButton.setLayoutParams(params);	
							}
							if (pttFsm != null) {
								pttFsm.setEnabled(false);
								pttFsm.start();
							}
							synchronized (stateLock) {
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
						showMessage(getString(R.string.user_state_no_one_online));
					}
				}
			}
		}
		return true;
	}
}
