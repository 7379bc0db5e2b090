package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.support.link.LinkManager;
import com.bellenix.rtv.support.protocol.OrderPullAck;
import com.bellenix.rtv.support.protocol.RequestPull;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.support.streaming.session.VideoSession;
import com.bellenix.rtv.support.videopush.i.ToastHelper;
import com.bellenix.rtv.support.videopush.player.CompoundStreamTextureView;
import com.bellenix.rtv.support.videopush.player.PlayerCallback;
import com.bellenix.rtv.support.videopush.player.PlayerManager;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

import java.util.ArrayList;

/**
 * 
 * 直播显示
 * 
 */
public class StreamPullDynamicActivity extends BaseActivity {

	private ImageView backButton;
	
	private ArrayList playerList;
	
	private CompoundStreamTextureView player1, player2, player3, player4;
	
	private PlayerManager playerManager;
	
	private int tileWidth, tileHeight, pairWidth, pairHeight;
	
	int singleSize;

	private RelativeLayout actionBar;
	
	VideoSession streamManager;
	
	SparseArray streamViews;
	
	long timestamp = 0;
	
	int counter = 0;
	
	private boolean fromFunctionBox = false;
	
	boolean soundOn = false;
	
	static void attachStream(StreamPullDynamicActivity activity, int streamId){
		CompoundStreamTextureView player = activity.findFreeView();
		player.setStreamId(streamId);
		player.play();
		activity.streamViews.put(streamId, player);
		player.setTag(Integer.valueOf(streamId));
		player.setOnTouchListener(activity.touchListener);
		activity.relayout();
	}
	
	static void acceptPull(StreamPullDynamicActivity activity){
		RequestPull rp = new RequestPull(activity.currentStreamId);
		MyApplication.getLinkManager().send(rp.getBytes());
		ToastHelper.showToast(activity, activity.getString(R.string.video_text_pull_preparing), Toast.LENGTH_SHORT);
		Notifier.stop();
	}
	
	static void refusePull(StreamPullDynamicActivity activity){
		OrderPullAck order = new OrderPullAck(activity.currentStreamId, activity.currentVsid, (byte) 1);
		MyApplication.getLinkManager().send(order.getBytes());
		activity.streamManager.removePull(activity.currentStreamId);
		Notifier.stop();
	}
	
	static void disableAudio(StreamPullDynamicActivity activity){
		if(activity.streamViews != null){
			for (int i = 0; i < activity.streamViews.size(); i++) {
				((CompoundStreamTextureView) activity.streamViews.valueAt(i)).setAudioEnable(false);
			}
		}
	}
	
	static void enableAudio(StreamPullDynamicActivity activity){
		if(activity.streamViews != null){
			for (int i = 0; i < activity.streamViews.size(); i++) {
				((CompoundStreamTextureView) activity.streamViews.valueAt(i)).setAudioEnable(true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		setContentView(R.layout.activity_stream_player_dyn);
		
		player1 = (CompoundStreamTextureView) findViewById(R.id.textureViewStreamPlayer1);
		player2 = (CompoundStreamTextureView) findViewById(R.id.textureViewStreamPlayer2);
		player3 = (CompoundStreamTextureView) findViewById(R.id.textureViewStreamPlayer3);
		player4 = (CompoundStreamTextureView) findViewById(R.id.textureViewStreamPlayer4);
		
		this.playerList = new ArrayList();
		
		this.playerList.add(player1);
		this.playerList.add(player3);
		this.playerList.add(player2);
		this.playerList.add(player4);
		
		streamViews = new SparseArray();
		
		DisplayMetrics metric = new DisplayMetrics();

		this.getWindowManager().getDefaultDisplay().getMetrics(metric);

		tileWidth = metric.widthPixels / 2;
		tileHeight = (metric.heightPixels - 90) / 2;

		singleSize = -1;

		pairWidth = singleSize;
		pairHeight = tileHeight;
		
		if (!DeviceUtils.isVideoDevice()) {
			this.playerManager = new PlayerManager(this, playerCallback);
		}
		
		streamManager = VideoSession.getInstance();
		streamManager.pullActivity = this;

		Intent i = getIntent();
		if(i != null){
			if(i.hasExtra("pull-video-stream-url") && i.hasExtra("puller-uid")){
				String url = i.getStringExtra("pull-video-stream-url");
				int vsid = i.getIntExtra("puller-uid", 0);
				
				addStream(vsid, url);
			}
		}
		
		if(i != null){
			if(i.hasExtra("enter-activity-from-function-box")){
				fromFunctionBox = i.getBooleanExtra("enter-activity-from-function-box", false);
				
				if(fromFunctionBox){
					SparseArray pulls = streamManager.pullInfos;
					
					int count = pulls.size();
					
					if(count <= 4 && count > 0){
						LinkManager lm = MyApplication.getLinkManager();
						
						for (int j = 0; j < count; j++) {
							int vsid = pulls.keyAt(j);
							
							RequestPull rp = new RequestPull(vsid);
							
							lm.send(rp.getBytes());
						}
						
						ToastHelper.showToast(this, this.getString(R.string.video_text_pull_preparing), Toast.LENGTH_SHORT);
					}
				}
			}
		}
		
		this.backButton = (ImageView) this.findViewById(R.id.btn_activity_back);
		this.backButton.setOnClickListener(new StreamPullDynamicCloseListener(this));
		
		this.actionBar = (RelativeLayout) findViewById(R.id.action_bar);
		
		if(DeviceUtils.isInricoDevice()){
			this.actionBar.setVisibility(View.GONE);
		}
		
		EditText edit = (EditText) findViewById(R.id.editTextInputId);
		
		findViewById(R.id.add).setOnClickListener(new StreamPullDynamicAddListener(this, edit));
		
		findViewById(R.id.remove).setOnClickListener(new StreamPullDynamicStartListener(this, edit));
	}
	
	PlayerCallback playerCallback = new StreamPullPlayerCallback(this);
	
	public final void addStream(int id, String url){
		if(streamViews.get(id) == null){
			CompoundStreamTextureView player = this.findFreeView();
			player.setSource(id, url);
			player.play();
			streamViews.put(id, player);
			player.setTag(id);
			player.setOnTouchListener(touchListener);
			this.relayout();
		}else{
			Logger.log("pullstream", "already have one for id: " + id);
		}
	}
	
	public final void showStream(int id, String url){
		if(streamViews.get(id) == null){
			this.addStream(id, url);
		}else{
			removeStream(id);
			
			addStream(id, url);
		}
	}
	
	public final void removeStream(int id){
		if(streamViews != null){
			CompoundStreamTextureView player = (CompoundStreamTextureView) streamViews.get(id);

			if(player != null){
				player.stop();
				player.setVisibility(View.GONE);
				streamViews.remove(id);
			}
			
			this.relayout();
		}
		
		if(DeviceUtils.isInricoDevice()){
			//should finish here. 
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_UNKNOWN:
				if(DeviceUtils.isInricoDevice()){
					sendBroadcast(new Intent("com.zom.itrunk.sos.down"));
					
					consume = true;
					break;
				}
				// otherwise handled like any other key
			default:
				consume = super.onKeyDown(keyCode, event);
				break;
		}
		
		return consume;
	}
	
	View.OnTouchListener touchListener = new StreamPullTouchListener(this);
	
	int currentStreamId = 0, currentVsid = 0;
	
	final CompoundStreamTextureView findFreeView(){
		CompoundStreamTextureView ret = null;
		
		for (Object o : playerList) {
			CompoundStreamTextureView v = (CompoundStreamTextureView) o;
			
			if((v.streamPlayer != null ? !v.streamPlayer.active : !v.active) && (streamViews.size() == 4 || streamViews.indexOfValue(v) == -1)){
				ret = v;
				break;
			}
		}
		
		return ret;
	}
	
	//real scenery adjust. called when insert or remove. 
	final void relayout(){
		int size = streamViews.size();
		
		switch (size) {
		case 1:
			for (int i = 0; i < size; i++) {
				CompoundStreamTextureView v = (CompoundStreamTextureView) streamViews.valueAt(i);
				
				ViewGroup.LayoutParams param = v.getLayoutParams();
				
					param.width = singleSize;
					param.height = singleSize;
					
					v.setLayoutParams(param);
					
					v.setVisibility(View.VISIBLE);
			}
			
			break;
		case 2:
			for (int i = 0; i < size; i++) {
				CompoundStreamTextureView v = (CompoundStreamTextureView) streamViews.valueAt(i);
				
				ViewGroup.LayoutParams param = v.getLayoutParams();
				
				param.width = pairWidth;
				param.height = pairHeight;
				
				v.setLayoutParams(param);
				
				v.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			for (int i = 0; i < size; i++) {
				CompoundStreamTextureView v = (CompoundStreamTextureView) streamViews.valueAt(i);
				
				ViewGroup.LayoutParams param = v.getLayoutParams();
				
				param.width = tileWidth;
				param.height = tileHeight;
				
				v.setLayoutParams(param);
				
				v.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			for (int i = 0; i < size; i++) {
				CompoundStreamTextureView v = (CompoundStreamTextureView) streamViews.valueAt(i);

				ViewGroup.LayoutParams param = v.getLayoutParams();
				
				param.width = tileWidth;
				param.height = tileHeight;
				
				v.setLayoutParams(param);
				
				v.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(streamViews != null){
			for (int i = 0; i < streamViews.size(); i++) {
				((CompoundStreamTextureView) streamViews.valueAt(i)).setVisibility(View.VISIBLE);
			}
		}
		
		if(playerManager != null){
			playerManager.resume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(streamViews != null){
			for (int i = 0; i < streamViews.size(); i++) {
				((CompoundStreamTextureView) streamViews.valueAt(i)).setVisibility(View.GONE);
			}
		}
		
		if(playerManager != null){
			playerManager.pause();
		}
		
		Notifier.stop();
	}
	
	@Override
	protected void onDestroy() {
		//close all pulls.
		this.releaseAll();
		super.onDestroy();

		streamManager.pullActivity = null;
	}
	
	@Override
	public void onBackPressed() {
		this.releaseAll();
		//should show notice text here. 
		if(DeviceUtils.isInricoDevice()){
			Notifier.speak(this.getString(R.string.text_go_back));
		}
		super.onBackPressed();
	}
	
	public final void releaseAll(){
		if(streamViews != null){
			for (int i = 0; i < streamViews.size(); i++) {
				CompoundStreamTextureView v = (CompoundStreamTextureView) streamViews.valueAt(i);
				
				v.release();
			}
			streamViews.clear();
		}
		
		if(playerManager != null){
			playerManager.destroy();
			playerManager = null;
		}
		
		if(playerList != null){
			playerList.clear();
		}
	}
}
