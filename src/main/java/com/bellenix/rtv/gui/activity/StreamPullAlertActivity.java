package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_Phone;
import com.bellenix.rtv.support.broadcast_receiver.StateCallback;
import com.bellenix.rtv.support.protocol.OrderPullAck;
import com.bellenix.rtv.support.protocol.RequestPull;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.support.streaming.session.VideoSession;
import com.bellenix.rtv.support.videopush.i.ToastHelper;
import com.bellenix.rtv.utils.BitmapWorkerTask;
import com.bellenix.rtv.utils.DeviceUtils;

public class StreamPullAlertActivity extends BaseActivity implements StateCallback {
	
	public TextView sourceNameView, vsidView;
	
	private ImageView headView;
	
	public Bitmap headBitmap;
	
	public int pullVsid, sourceId;
	
	public StreamPullAlertHandler handler = new StreamPullAlertHandler(this);
	
	private RelativeLayout acceptContainer, refuseContainer;
	
	private String pullUrl;
	
	boolean paused;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window win = this.getWindow();
		
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		setContentView(R.layout.activity_stream_pull_alert);
		
		paused = false;
		
		this.headView = (ImageView) this.findViewById(R.id.head);
		this.sourceNameView = (TextView) this.findViewById(R.id.textViewNameSourceId);
		this.vsidView = (TextView) this.findViewById(R.id.textViewNameVsid);
		this.acceptContainer = (RelativeLayout) this.findViewById(R.id.accept_container);
		this.refuseContainer = (RelativeLayout) this.findViewById(R.id.refuse_container);
		//get params
		Intent i = getIntent();
		
		boolean b = (i.hasExtra("INTENT_PARAM_SOURCE_ID") &&
				i.hasExtra("INTENT_PARAM_PULL_VSID") && i.hasExtra("INTENT_PARAM_PULL_URL"));
		if (b) {
			sourceId = i.getIntExtra("INTENT_PARAM_SOURCE_ID", 0);
			pullVsid = i.getIntExtra("INTENT_PARAM_PULL_VSID", 0);
			pullUrl = i.getStringExtra("INTENT_PARAM_PULL_URL");
		}
		else {
			Toast.makeText(this,
					this.getString(R.string.video_notice_params_error),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		
		ConfigData source = MyApplication.getDataManager().getUser(sourceId);
		
		if(source != null){
			String name = source.summary;
			
			this.sourceNameView.setText(name);
		}else if(sourceId != 0){
			MyApplication.getDataManager().requestUser(sourceId, this.handler, (byte) 3);
		}
		
		ConfigData vsid = MyApplication.getDataManager().getUser(pullVsid);
		if(vsid != null){
			String name = vsid.summary;
			
			this.vsidView.setText(name);
		}else{
			if(pullVsid != 0){
				MyApplication.getDataManager().requestUser(pullVsid, this.handler, (byte) 3);
			}
			this.vsidView.setVisibility(View.GONE);
		}
		
		this.headBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.itrunk_user);
		
		if(vsid != null){
			BitmapWorkerTask.loadInto(vsid.id, this.headBitmap, this.headView, vsid.getPicFile());
		}
		
		this.handler.sendEmptyMessageDelayed(1, 30000L);
		
		BroadCastR_Phone.getInstance().addListener(this);
		
		Notifier.speak(this.getString(R.string.text_receive_new_stream));
		
		this.handler.postDelayed(new StreamPullAlertTimeoutTask(this), 1000L);
		
		this.acceptContainer.setOnClickListener(new StreamPullAcceptListener(this));
		this.refuseContainer.setOnClickListener(new StreamPullRefuseListener(this));
	}
	
	final void accept(){
		//if play speaker muted.
		if(MyApplication.speakerMuted){
			sendBroadcast(new Intent("com.zom.itrunk.ptt.up"));
			MyApplication.speakerMuted = false;
		}
		
		Notifier.stop();

		RequestPull rp = new RequestPull(pullVsid);
		
		MyApplication.getLinkManager().send(rp.getBytes());
		
		ToastHelper.showToast(this, this.getString(R.string.video_text_pull_preparing), Toast.LENGTH_SHORT);
		
		this.finish();
	}
	
	final void refuse(){
		Notifier.stop();
		
		VideoSession sm = VideoSession.getInstance();
		
		OrderPullAck order = new OrderPullAck(pullVsid, sourceId, (byte) 1);
		
		MyApplication.getLinkManager().send((order.getBytes()));
		sm.removePull(pullVsid);
		
		this.finish();
	}

	@Override
	public void onResume() {
		MyApplication.setCurrentActivityName("StreamPullAlertActivity");
		super.onResume();

		paused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		paused = true;
		
		Notifier.stop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(headBitmap != null && !headBitmap.isRecycled()){
			headBitmap.recycle();
			headBitmap = null;
		}
		
		Notifier.stop();

		BroadCastR_Phone.getInstance().removeListener(this);
		
		if(handler != null){
			handler.removeMessages(1);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			refuse();
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			refuse();
		}else if(keyCode == KeyEvent.KEYCODE_CALL){
			if(DeviceUtils.isHct6753Device()){
				accept();
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			if(DeviceUtils.isInricoDevice()){
				accept();
			}
		}
		
		return true;
	}
	
	@Override
	public final void onState(int state) {
		switch (state) {
		case 0:
			Notifier.stopSpeaking();
			break;
		case 1:
			Notifier.stop();
			break;
		case 2:
			Notifier.stop();
			break;
		}
	}
}
