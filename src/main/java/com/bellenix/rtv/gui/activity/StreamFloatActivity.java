package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.support.streaming.FloatStreamController;
import com.bellenix.rtv.support.videopush.control.DoneCallback;
import com.bellenix.rtv.support.videopush.control.PushController;
import com.bellenix.rtv.utils.DeviceUtils;

/**
 * 
 * 视频直播Activity
 * 
 */
public class StreamFloatActivity extends BaseActivity implements DoneCallback{
	
	private PushController streamController = null;

	private byte streamMode = 0;
	
	private boolean keepAlive = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View v = new View(this);
		v.setBackgroundColor(Color.parseColor("#1e2f37"));
		setContentView(v);//no content
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		Intent intent = getIntent();
		
		boolean isExternalLaunchStop = false;
		if(intent.hasExtra("itrunk-external-launch-stream-off")){
			isExternalLaunchStop = intent.getBooleanExtra("itrunk-external-launch-stream-off", false);
			if(isExternalLaunchStop){
				streamController = MyApplication.getInstance().videoPushManager;
				if(streamController != null){
					streamController.switchCamera();
				}
				this.finish();
				return;
			}
		}
		
		if(intent.hasExtra("itrunk-external-launch-stream")
				&& intent.getBooleanExtra("itrunk-external-launch-stream", false)){
			streamMode = 5;
		}else{
			streamMode = this.getIntent().getByteExtra("stream_mode", (byte) 0);
		}

		//is there a stream on?
		streamController = MyApplication.getInstance().videoPushManager;

		if (streamController != null) {
			streamController.setState(streamMode);
		} else {
			keepAlive = DeviceUtils.isScreenOn(this);
			streamController = new FloatStreamController(this, streamMode);
			MyApplication.getInstance().videoPushManager = streamController;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.finishActivity("TakePhotoActivity");
		MyApplication.finishActivity("VideoPlayActivity");
		
		if(DeviceUtils.isHct6753Device() || DeviceUtils.isWaterproofS1Device()){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
		
		if (streamController != null) {
			streamController.stopPush();
			streamController.setCallback(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if (streamController != null && keepAlive) {
			streamController.startPush();
		}
		
		if(!keepAlive){
			keepAlive = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(streamController != null){
			streamController.setCallback(null);
			if(!streamController.isPushing() && streamController.getState() != 4){
				streamController.switchCamera();
			}
		}
	}

	@Override
	public final void onDone() {
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		if(!DeviceUtils.isWaterproofS1Device()){
			super.onBackPressed();
		}
	}
}
