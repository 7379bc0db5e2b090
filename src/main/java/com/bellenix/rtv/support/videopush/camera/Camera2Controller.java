package com.bellenix.rtv.support.videopush.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.gui.widget.AutoFitTextureView;
import com.bellenix.rtv.support.videopush.config.PushConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 拍照 (camera2 接口)
 */
public final class Camera2Controller {

    static final String TAG = "takephoto";

    static final int STATE_PREVIEW = 0;             // 预览中
    static final int STATE_WAITING_LOCK = 1;        // 等待对焦
    static final int STATE_WAITING_PRECAPTURE = 2;  // 等待曝光预处理
    static final int STATE_WAITING_NON_PRECAPTURE = 3;
    static final int STATE_PICTURE_TAKEN = 4;       // 已拍照

    static final int MSG_PHOTO_SAVED = 1;
    static final int MSG_PREVIEW_READY = 2;

    final Activity activity;
    final WindowManager windowManager;
    final CameraCallback listener;
    public AutoFitTextureView textureView;

    public boolean flashEnabled = true;
    public int state = STATE_PREVIEW;

    String cameraId;
    int sensorOrientation;
    Size previewSize;
    File outputFile;

    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder previewRequestBuilder;
    public ImageReader imageReader;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public Semaphore cameraOpenCloseLock = new Semaphore(1);

    public Camera2Controller(Activity activity, WindowManager windowManager, AutoFitTextureView view, CameraCallback listener) {
        this.activity = activity;
        this.windowManager = windowManager;
        this.textureView = view;
        this.listener = listener;
    }

    /**
     * 后台线程消息: 图片已保存 / 可以拍下一张
     */
    public Handler.Callback backgroundCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listener == null) {
                return true;
            }
            switch (msg.what) {
                case MSG_PHOTO_SAVED:
                    listener.onPhotoSaved((File) msg.obj, MyApplication.getGpscManager().getGpsInfo(),
                            MyApplication.getGpscManager().getGpsText());
                    break;
                case MSG_PREVIEW_READY:
                    listener.onPreviewReady();
                    break;
            }
            return true;
        }
    };

    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * 图片数据写入文件
     */
    final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            FileOutputStream output = null;
            try {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                File outputDir = new File(PushConfig.picturesDir);
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                outputFile = new File(outputDir, CameraController.buildFileName());
                output = new FileOutputStream(outputFile);
                output.write(bytes);
                output.close();
                output = null;
                if (backgroundHandler != null) {
                    backgroundHandler.obtainMessage(MSG_PHOTO_SAVED, outputFile).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "save picture failed: " + e);
            } finally {
                image.close();
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            cameraOpenCloseLock.release();
            cameraDevice = device;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            cameraOpenCloseLock.release();
            device.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice device, int error) {
            cameraOpenCloseLock.release();
            device.close();
            cameraDevice = null;
            Log.e(TAG, "camera error: " + error);
        }
    };

    /**
     * 对焦和曝光的状态变化
     */
    public CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        private void process(CaptureResult result) {
            switch (state) {
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState == null) {
                        state = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    } else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            state = STATE_PICTURE_TAKEN;
                            captureStillPicture();
                        } else {
                            runPrecaptureSequence();
                        }
                    }
                    break;
                }
                case STATE_WAITING_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                            || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        state = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                }
                case STATE_WAITING_NON_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        state = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }
    };

    /**
     * 打开后置相机
     */
    public final void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                Size largest = largestSize(map.getOutputSizes(ImageFormat.JPEG));
                if (largest == null) {
                    largest = new Size(width, height);
                }
                imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
                imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                sensorOrientation = orientation == null ? 0 : orientation;
                previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class), largest);
                if (previewSize == null) {
                    previewSize = new Size(width, height);
                }
                cameraId = id;
                break;
            }
            if (cameraId == null) {
                Log.e(TAG, "no back camera");
                return;
            }
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.e(TAG, "no camera permission: " + e);
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    static Size largestSize(Size[] sizes) {
        Size largest = null;
        if (sizes != null) {
            for (Size size : sizes) {
                if (largest == null || (long) size.getWidth() * size.getHeight()
                        > (long) largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
        }
        return largest;
    }

    /**
     * 与图片同宽高比、不超过 1920x1080 的最大预览尺寸
     */
    static Size choosePreviewSize(Size[] sizes, Size aspect) {
        Size best = null;
        if (sizes != null) {
            for (Size size : sizes) {
                if (size.getWidth() > 1920 || size.getHeight() > 1080) {
                    continue;
                }
                if ((long) size.getWidth() * aspect.getHeight() != (long) size.getHeight() * aspect.getWidth()) {
                    continue;
                }
                if (best == null || size.getWidth() > best.getWidth()) {
                    best = size;
                }
            }
            if (best == null) {
                for (Size size : sizes) {
                    if (size.getWidth() <= 1920 && size.getHeight() <= 1080
                            && (best == null || size.getWidth() > best.getWidth())) {
                        best = size;
                    }
                }
            }
        }
        return best;
    }

    void setFlash(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_AE_MODE, flashEnabled
                ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH : CaptureRequest.CONTROL_AE_MODE_ON);
    }

    /**
     * 开始预览
     */
    void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            if (texture == null || cameraDevice == null) {
                return;
            }
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                setFlash(previewRequestBuilder);
                                captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                                        captureCallback, backgroundHandler);
                                if (backgroundHandler != null) {
                                    backgroundHandler.sendEmptyMessage(MSG_PREVIEW_READY);
                                }
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "preview session configure failed");
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 曝光预处理
     */
    void runPrecaptureSequence() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            state = STATE_WAITING_PRECAPTURE;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     */
    void captureStillPicture() {
        try {
            if (cameraDevice == null || captureSession == null) {
                return;
            }
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            setFlash(builder);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            builder.set(CaptureRequest.JPEG_ORIENTATION, (sensorOrientation - rotation * 90 + 360) % 360);
            captureSession.stopRepeating();
            captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    unlockFocus();
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照后恢复预览, 1秒后可拍下一张
     */
    void unlockFocus() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            setFlash(previewRequestBuilder);
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            state = STATE_PREVIEW;
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            if (backgroundHandler != null) {
                backgroundHandler.sendEmptyMessageDelayed(MSG_PREVIEW_READY, 1000);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
