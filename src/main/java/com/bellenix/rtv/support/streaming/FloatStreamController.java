package com.bellenix.rtv.support.streaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.TextureView;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.ShareActivity;
import com.bellenix.rtv.support.protocol.RtspMessage;
import com.bellenix.rtv.support.streaming.session.VideoSession;
import com.bellenix.rtv.support.streaming.session.model.CallInfo;
import com.bellenix.rtv.support.streaming.session.model.PushTarget;
import com.bellenix.rtv.support.videopush.config.PushConfig;
import com.bellenix.rtv.support.videopush.config.VideoPushStrings;
import com.bellenix.rtv.support.videopush.control.DoneCallback;
import com.bellenix.rtv.support.videopush.control.PushController;
import com.bellenix.rtv.support.videopush.floatwindow.CameraStreamer;
import com.bellenix.rtv.support.videopush.orientation.OrientationSensor;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频推流悬浮窗: 摄像头预览、推流/录像控制按钮与状态显示
 */
public final class FloatStreamController implements PushController {

    public Context context;
    byte mode;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatView;
    TextureView textureView;
    public TextView statusText;
    TextView resolutionText;
    TextView durationText;
    TextView fpsText;
    ImageView startStopButton;
    public ImageView autoOrientationButton;
    public ImageView flashLightButton;
    public Bitmap flashOnBitmap;
    public Bitmap flashOffBitmap;
    List resolutionList;

    StreamController streamer;
    public Handler handler;
    DoneCallback callback;
    public OrientationSensor screenSwitcher;
    private BroadcastReceiver screenReceiver;

    public boolean autoOrientation;
    boolean torchAvailable;
    boolean lastTorchAvailable;
    public boolean recording;
    public boolean screenshotPending;

    // 拖动悬浮窗时按下点的偏移
    int resolutionIndex;
    int lastState;

    public File tempFile;

    // 缩小为悬浮小窗时的大小
    private int thumbWidth;
    private int thumbHeight;

    // 旧版悬浮窗(videopush.floatwindow)的本地推流界面与摄像头推流器
    public boolean localStreamFlag;
    public CameraStreamer pusher;
    public TextView addressText;
    public ImageView localStartStopButton;

    // 推流状态回调计数
    public long connectingCount;
    public long connectedCount;
    public long connectFailCount;
    public long connectBreakCount;
    public long pushingCount;
    public long connectAbortCount;

    public FloatStreamController(Context context, boolean localStream) {
        this(context, localStream ? (byte) 1 : (byte) 0);
        this.localStreamFlag = localStream;
    }

    public FloatStreamController(Context context, byte mode) {
        this.context = context.getApplicationContext();
        this.mode = mode;
        this.handler = new UiHandler(this);
        this.torchAvailable = true;
        this.lastTorchAvailable = true;
        this.autoOrientation = PrefUtils.getBoolean("auto-orientation-switch", false);

        this.streamer = new StreamController(this.context, mode);
        this.streamer.setFpsListener(new ProgressListener(this));

        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = 2002;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        thumbWidth = metrics.widthPixels / 4;
        thumbHeight = metrics.heightPixels / 4;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        floatView = LayoutInflater.from(this.context).inflate(R.layout.layout_float_stream, null);
        textureView = (TextureView) floatView.findViewById(R.id.textureView);
        statusText = (TextView) floatView.findViewById(R.id.textViewStreamStatus);
        resolutionText = (TextView) floatView.findViewById(R.id.textViewStreamResolution);
        durationText = (TextView) floatView.findViewById(R.id.textViewStreamDuration);
        fpsText = (TextView) floatView.findViewById(R.id.textViewStreamFps);
        startStopButton = (ImageView) floatView.findViewById(R.id.btn_start_stop);
        autoOrientationButton = (ImageView) floatView.findViewById(R.id.imageViewAutoOrientation);
        flashLightButton = (ImageView) floatView.findViewById(R.id.imageViewFlashLight);
        flashOnBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_flashlight_auto);
        flashOffBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_flashlight_off);

        View.OnClickListener clickListener = new ControlClickListener(this);
        int[] buttons = {R.id.btn_back, R.id.btn_switchCamera, R.id.btn_start_stop, R.id.imageViewAutoOrientation,
                R.id.imageViewShareStream, R.id.imageViewFlashLight, R.id.imageViewTakeScreen, R.id.textureView};
        for (int id : buttons) {
            floatView.findViewById(id).setOnClickListener(clickListener);
        }
        textureView.setSurfaceTextureListener(new SurfaceListener(this));
        floatView.setOnTouchListener(new DragTouchListener(this));
        autoOrientationButton.setImageResource(autoOrientation ? R.drawable.ic_auto_orientation_on
                : R.drawable.ic_auto_orientation_off);
        flashLightButton.setImageBitmap(flashOffBitmap);
        startStopButton.setImageResource(R.drawable.itrunk_video_cap_start);

        // 可选分辨率, 与推流参数中的分辨率编码一致
        resolutionList = new ArrayList();
        String[] sizes = {"320x240", "480x320", "640x480", "720x480", "800x480", "800x600", "1280x720", "1920x1080"};
        for (String size : sizes) {
            resolutionList.add(size);
        }
        Spinner spinner = (Spinner) floatView.findViewById(R.id.spinnerStreamResolution);
        spinner.setAdapter(new ArrayAdapter(this.context, android.R.layout.simple_spinner_item, resolutionList));
        int current = resolutionList.indexOf(PushConfig.videoWidth + "x" + PushConfig.videoHeight);
        if (current >= 0) {
            spinner.setSelection(current);
        }
        spinner.setOnItemSelectedListener(new ResolutionSelectListener(this));
        resolutionText.setText(PushConfig.videoWidth + "x" + PushConfig.videoHeight);

        windowManager.addView(floatView, layoutParams);
        if (autoOrientation) {
            registerScreenReceiver();
        }
        if (mode == 6) {
            // 视频通话: 本端画面为小窗
            resizeWindow(thumbWidth, thumbHeight);
        }
        startPreview();
        if (mode == 3 || mode == 6) {
            startRecord();
        }
    }

    static void updatePushStatus(FloatStreamController controller, String text) {
        Message msg = controller.handler.obtainMessage(1, text);
        controller.handler.sendMessage(msg);
    }

    // 截图上传成功, 本地临时截图不再需要
    static void onStreamStarted(FloatStreamController controller) {
        if (controller.tempFile != null) {
            controller.tempFile.delete();
            controller.tempFile = null;
        }
    }

    static void notifyStopped(FloatStreamController controller) {
        controller.callback = null;
    }

    static void clearLayoutState(FloatStreamController controller) {
        controller.floatView = null;
        controller.textureView = null;
        controller.layoutParams = null;
    }

    static void resetStatusViews(FloatStreamController controller) {
        controller.statusText = null;
        controller.resolutionText = null;
        controller.durationText = null;
        controller.fpsText = null;
        controller.startStopButton = null;
        controller.autoOrientationButton = null;
        controller.flashLightButton = null;
    }

    static void releaseWindowResources(FloatStreamController controller) {
        controller.stopScreenSwitch();
        controller.unregisterScreenReceiver();
        controller.windowManager = null;
        if (MyApplication.getInstance().videoPushManager == controller) {
            MyApplication.getInstance().videoPushManager = null;
        }
    }

    static void toggleStreaming(FloatStreamController controller) {
        if (controller.isRecording()) {
            controller.stopRecord();
            VideoSession.sendRefreshRequest();
            controller.startStopButton.setImageResource(R.drawable.itrunk_video_cap_start);
        } else {
            VideoSession.sendSyncRequest();
            controller.statusText.setVisibility(View.VISIBLE);
            controller.statusText.setText(VideoPushStrings.waitPermitText);
        }
    }

    public static void shareStream(FloatStreamController controller) {
        Intent intent = new Intent(controller.context, ShareActivity.class);
        intent.putExtra("intent-share-stream", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller.context.startActivity(intent);
    }

    static void releaseStream(FloatStreamController controller) {
        if (controller.streamer != null) {
            controller.streamer.release();
            controller.streamer = null;
        }
    }

    static void restartPreview(FloatStreamController controller) {
        if (controller.streamer != null && controller.textureView != null && controller.textureView.isAvailable()) {
            controller.streamer.setSurface(controller.textureView.getSurfaceTexture());
        }
    }

    // 本地录像开关
    final void toggleCapture() {
        if (isPreviewing()) {
            streamer.stop();
            startStopButton.setImageResource(R.drawable.itrunk_video_cap_start);
            statusText.setText(VideoPushStrings.stoppedText);
        } else {
            startPreview();
            handler.post(new ShowStopRunnable(this));
        }
    }

    public final void startScreenSwitch() {
        if (screenSwitcher == null) {
            screenSwitcher = new OrientationSensor(context, handler);
        }
        screenSwitcher.start();
    }

    public final void stopScreenSwitch() {
        if (screenSwitcher != null) {
            screenSwitcher.stop();
            screenSwitcher = null;
        }
    }

    final void registerScreenReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, filter);
        }
    }

    final void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    public final void showStatus(String text) {
        updatePushStatus(this, text);
    }

    public final void onPushCountLimit() {
        pushingCount = 0;
    }

    public final void runDelayedAction() {
        restartPreview(this);
    }

    public final void pause() {
        if (streamer != null) {
            streamer.pause();
        }
    }

    public final void resume() {
        if (streamer != null) {
            streamer.resume();
        }
    }

    public final void release() {
        stop();
        handler.post(new ReleaseRunnable(this));
        handler.post(new CleanupRunnable(this));
    }

    @Override
    public final void setCallback(DoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void setState(byte state) {
        this.mode = state;
    }

    @Override
    public final byte getState() {
        return mode;
    }

    // 界面退到后台: 缩成悬浮小窗, 推流与录像继续
    @Override
    public final void startPush() {
        resizeWindow(thumbWidth, thumbHeight);
    }

    // 本地预览与录像
    @Override
    public final void startPreview() {
        if (streamer != null) {
            streamer.start();
        }
    }

    // 按服务器下发的推流地址推出; 视频通话时推到通话会话的地址
    @Override
    public final void startRecord() {
        if (streamer == null || streamer.isPushing()) {
            return;
        }
        if (mode == 6) {
            CallInfo call = VideoSession.getInstance().getPendingSession();
            if (call != null) {
                Logger.log("FloatStream", "start call push to " + call.url);
                streamer.startPush(call.serverIp, call.serverPort, call.streamId, new PusherCallback(this));
            }
            return;
        }
        PushTarget target = VideoSession.getInstance().getPushInfo(0);
        if (target == null) {
            return;
        }
        RtspMessage address = new RtspMessage();
        address.parseRtspUrl(target.url);
        Logger.log("FloatStream", "start push to " + target.url);
        streamer.startPush(address.serverIp, address.serverPort, address.streamId, new PusherCallback(this));
        if (autoOrientation) {
            startScreenSwitch();
        }
    }

    // 界面回到前台: 悬浮窗恢复全屏
    @Override
    public final void stopPush() {
        resizeWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public final void stopRecord() {
        if (streamer != null && streamer.isPushing()) {
            streamer.stopPush();
            stopScreenSwitch();
            updatePushStatus(this, VideoPushStrings.connectAbortText);
        }
    }

    // 视频正在占用摄像头与话筒
    @Override
    public final boolean isPushing() {
        return streamer != null && (streamer.isPushing() || streamer.isRunning());
    }

    // 截图并上传
    @Override
    public final void setEnabled(boolean notifyUi) {
        if (textureView == null || !textureView.isAvailable()) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_8888);
        handler.post(new BitmapSaveTask(this, bitmap, notifyUi));
    }

    // 切换摄像头
    @Override
    public final boolean isModeAllowed(int camera) {
        if (streamer == null || MyApplication.flagU) {
            return false;
        }
        streamer.restart();
        return true;
    }

    // 关闭悬浮窗并结束推流
    @Override
    public final void switchCamera() {
        release();
    }

    @Override
    public final boolean isRecording() {
        return streamer != null && streamer.isPushing();
    }

    @Override
    public final boolean isMuted() {
        return !MyApplication.audioEnabled;
    }

    @Override
    public final void stop() {
        stopRecord();
        if (streamer != null) {
            streamer.stop();
        }
    }

    @Override
    public final void takeScreenshot() {
        setEnabled(true);
    }

    // 服务器已准许推流
    @Override
    public final boolean isReady() {
        return VideoSession.getInstance().getPushInfo(0) != null;
    }

    // 结束推流与录像, 回到单纯预览
    @Override
    public final void restart() {
        stop();
        startPreview();
    }

    @Override
    public final boolean isPreviewing() {
        return streamer != null && streamer.isRunning();
    }

    private void resizeWindow(int width, int height) {
        if (windowManager != null && floatView != null && layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }
}
