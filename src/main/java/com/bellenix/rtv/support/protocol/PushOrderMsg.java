package com.bellenix.rtv.support.protocol;

import android.content.Context;
import android.content.Intent;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.gui.activity.StreamPushAlertActivity;
import com.bellenix.rtv.support.streaming.session.VideoSession;
import com.bellenix.rtv.support.streaming.session.model.PushTarget;
import com.bellenix.rtv.support.videopush.control.PushController;
import com.bellenix.rtv.utils.Logger;

import java.nio.ByteBuffer;

// D_ORDER_PUSH: 要求本机推流(等待用户确认); 也用作 D_REQUEST_PUSH_ACK 之后的推流参数
public final class PushOrderMsg extends RtspMessage {

	public int sourceUid;
	public int targetUid;
	public int session;
	public byte encoder;
	public byte resolution;
	public byte protocol;
	public byte framerate;
	public short urlLength;
	public String url = "";
	public byte channel;

	public PushOrderMsg(byte[] bytes) {
		ByteBuffer buffer = wrapBody(bytes);

		sourceUid = buffer.getInt();
		targetUid = buffer.getInt();
		session = buffer.getInt();
		encoder = buffer.get();
		resolution = buffer.get();
		protocol = buffer.get();
		framerate = buffer.get();
		urlLength = buffer.getShort();
		String text = readUrl(buffer, urlLength & 0xFFFF);
		if (text != null) {
			url = text;
			channel = buffer.get();
			parseRtspUrl(url);
		}
		if (MyApplication.debugSig)
			Logger.log("homeDL", "D_ORDER_PUSH sourceUid: " + sourceUid + " targetUid: " + targetUid
					+ " session: " + session + " channel: " + channel + " url: " + url);
	}

	public PushOrderMsg(String url, byte framerate, byte resolution, byte channel) {
		this.url = url;
		this.framerate = framerate;
		this.resolution = resolution;
		this.channel = channel;
	}

	// records the ordered push and asks the user to accept it (StreamPushAlertActivity replies U_ORDER_PUSH_ACK)
	public final void execute() {
		PushTarget record = new PushTarget(sourceUid, targetUid, session, encoder, resolution, protocol,
				framerate, channel, url, serverIp, serverPort, streamId);
		VideoSession.getInstance().addPush(channel, sourceUid, record);

		Context context = MyApplication.getInstance().getApplicationContext();
		Intent i = new Intent(context, StreamPushAlertActivity.class);
		i.putExtra("INTENT_PARAM_PUSH_SOURCE_ID", sourceUid);
		i.putExtra("INTENT_PARAM_PUSH_CHANNEL", (int) channel);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	// starts pushing with the granted settings on the running push controller
	public final void start() {
		applyResolution(resolution);
		PushController controller = MyApplication.getInstance().getVideoPushManager();
		if (controller != null) {
			controller.startRecord();
		} else {
			Logger.log("VideoMsg", "start push: no push controller, channel " + channel);
		}
	}
}
