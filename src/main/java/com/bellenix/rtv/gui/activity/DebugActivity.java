/*
 * Runs a debug screen that shows an in-memory log and opens dialogs which edit global debug
 * switches held in MyApplication and SettingsStore. Log lines live in the static logLines list, so
 * they outlive any one activity instance; appendLog may be called from any thread and takes the
 * class lock. onResume takes the same lock, registers the instance as currentInstance and reloads
 * the adapter with the whole list. onPause and onDestroy unregister it, so only a resumed screen
 * gets live updates. Each dialog helper inflates a layout, preloads current values, hands the
 * views to its listeners, then shows the dialog.
 */
package com.bellenix.rtv.gui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.adapter.DebugLogAdapter;
import com.bellenix.rtv.gui.adapter.DebugLogRefreshRunnable;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

import java.util.ArrayList;

public class DebugActivity extends BaseActivity implements Handler.Callback {
    /**
     * Created in onCreate before any listener or onResume touches it; appendLog reaches it through
     * currentInstance.
     */
    DebugLogAdapter logAdapter;
    /**
     * Read only by appendLog, which posts a scroll-to-bottom whenever this is false.
     */
    public boolean isForeground;
    /**
     * Uses this activity as its callback, so messages sent here reach handleMessage on the main
     * thread.
     */
    Handler handler = new Handler(this);
    /**
     * Cap on logLines; once it is reached, each new line pushes out the oldest one.
     */
    private static int maxLogSize = 1000;
    /**
     * Shared by every instance and guarded by the DebugActivity class lock in appendLog and
     * onResume.
     */
    private static ArrayList logLines = new ArrayList();
    /**
     * Set in onResume and cleared by clearCurrent; null while no debug screen is resumed, and then
     * appended lines are only stored.
     */
    static DebugActivity currentInstance = null;
    private EditText logSearchInput;
    private ImageView clearLogButton;
    private ImageView debugParamButton;
    private ImageView uploadLogButton;
    private ImageView selectCodecsButton;
    ImageView robotTestButton;
    private ImageView moreMenuButton;
    private ImageView echoesButton;
    private ImageView runningThreadButton;
    private ImageView arIpPortButton;
    private ImageView externalCameraButton;
    private ImageView inDebugSwitchButton;
    private TextView videoStreamParamsText;
    private TextView videoStreamParamsGpsText;
    private TextView openFileManageText;
    private TextView dorleRexFeatureText;
    ListView logList;
    RelativeLayout moreMenuList;
    /**
     * Mirrors the visibility of moreMenuList so hideMoreMenu can skip work when the menu is
     * already hidden.
     */
    boolean moreMenuShown = false;

    /**
     * Hides the more-menu list (visibility 8 is View.GONE) and resets the flag; it does nothing if
     * the menu is not shown.
     */
    static void hideMoreMenu(DebugActivity activity) {
        if (activity.moreMenuShown) {
            activity.moreMenuList.setVisibility(8);
            activity.moreMenuShown = false;
        }
    }

    /**
     * Builds the automatic PTT test dialog from the current MyApplication test settings and wires
     * the toggles, inputs and buttons to their listeners.
     */
    static void showRobotTestDialog(DebugActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_robot_test, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.popupDialog).create();
        ToggleButton randomPttToggle = (ToggleButton) view.findViewById(R.id.toggle_simulate_ptt_random);
        RelativeLayout okButton = (RelativeLayout) view.findViewById(R.id.warning_ok);
        RelativeLayout cancelButton = (RelativeLayout) view.findViewById(R.id.warning_cancel);
        LinearLayout paramsLayout = (LinearLayout) view.findViewById(R.id.params);
        LinearLayout randomParamsLayout = (LinearLayout) view.findViewById(R.id.params_random);
        EditText waitTimeInput = (EditText) view.findViewById(R.id.editTextWaitTime);
        EditText downTimeInput = (EditText) view.findViewById(R.id.editTextDownTime);
        TextView warningText = (TextView) view.findViewById(R.id.warning_text);
        ToggleButton cutWifiToggle = (ToggleButton) view.findViewById(R.id.toggle_simulate_cut_wifi);
        LinearLayout cutWifiTimeLayout = (LinearLayout) view.findViewById(R.id.params_cut_wifi_time);
        EditText cutWifiTimeInput = (EditText) view.findViewById(R.id.editTextCutWifiTime);
        // While simulatePttFlag is set, only the prompt shows and all three parameter sections are
        // hidden. Otherwise the fixed and random sections show, prefilled from the current
        // interval and delay.
        if (MyApplication.simulatePttFlag) {
            warningText.setText("   \u5173\u95ed\u81ea\u52a8\u6d4b\u8bd5\u5417\uff1f   ");
            paramsLayout.setVisibility(8);
            randomParamsLayout.setVisibility(8);
            cutWifiTimeLayout.setVisibility(8);
        } else {
            warningText.setText("   \u5f00\u542f\u81ea\u52a8\u6d4b\u8bd5\u5417\uff1f   ");
            paramsLayout.setVisibility(0);
            randomParamsLayout.setVisibility(0);
            // The down-time field is filled from simulatePttInterval and the wait-time field from
            // simulatePttDelay.
            downTimeInput.setText("" + MyApplication.simulatePttInterval);
            waitTimeInput.setText("" + MyApplication.simulatePttDelay);
        }
        // Runs after the block above, so random mode hides the fixed-parameter section even when
        // the test is off.
        if (MyApplication.randomSimulatePtt) {
            randomPttToggle.setChecked(true);
            paramsLayout.setVisibility(8);
        } else {
            randomPttToggle.setChecked(false);
        }
        // The cut-wifi time field shows only when timedSwitchEnabled is set and simulatePttFlag is
        // not; for example, timed switching on with the test running leaves it hidden.
        if (MyApplication.timedSwitchEnabled) {
            cutWifiToggle.setChecked(true);
            cutWifiTimeLayout.setVisibility(0);
            if (MyApplication.simulatePttFlag) {
                cutWifiTimeLayout.setVisibility(8);
            }
        } else {
            cutWifiToggle.setChecked(false);
            cutWifiTimeLayout.setVisibility(8);
        }
        // Each listener gets the views it must show, hide or read, so it can update the dialog
        // without looking them up again.
        randomPttToggle.setOnCheckedChangeListener(new RandomPttCheckListener(activity, paramsLayout, downTimeInput, waitTimeInput));
        cutWifiToggle.setOnCheckedChangeListener(new TimedSwitchCheckListener(activity, cutWifiTimeLayout, cutWifiTimeInput));
        okButton.setOnClickListener(new SimulatePttConfirmListener(activity, waitTimeInput, downTimeInput, cutWifiTimeInput, dialog));
        cancelButton.setOnClickListener(new DebugCancelDialogListener(activity, dialog));
        // The content view is replaced only after show(), because AlertDialog installs its own
        // layout when first shown and would overwrite earlier content.
        dialog.show();
        dialog.getWindow().setContentView(view);
        // 131072 is FLAG_ALT_FOCUSABLE_IM; clearing it lets the EditText fields in this custom
        // dialog bring up the soft keyboard.
        dialog.getWindow().clearFlags(131072);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Shows the echo-cancel and noise-suppress switches as check images read from SettingsStore,
     * using the same show-then-replace window sequence as the robot test dialog.
     */
    static void showEchoesSettingDialog(DebugActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_echoes_setting, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.popupDialog).create();
        RelativeLayout okButton = (RelativeLayout) view.findViewById(R.id.warning_ok);
        view.findViewById(R.id.warning_cancel);
        ImageView echoCancelCheck = (ImageView) view.findViewById(R.id.ec_feature_on);
        ImageView noiseSuppressCheck = (ImageView) view.findViewById(R.id.ns_feature_on);
        // Resource id 0 clears the image, so an empty box means the feature is off and icon_ok
        // means it is on.
        if (SettingsStore.isAcousticEchoCanceler()) {
            echoCancelCheck.setImageResource(R.drawable.icon_ok);
        } else {
            echoCancelCheck.setImageResource(0);
        }
        if (SettingsStore.isNoiseSuppressor()) {
            noiseSuppressCheck.setImageResource(R.drawable.icon_ok);
        } else {
            noiseSuppressCheck.setImageResource(0);
        }
        // The listeners receive the check views so they can flip the icon along with the setting.
        echoCancelCheck.setOnClickListener(new EchoCancelToggleListener2(activity, echoCancelCheck));
        noiseSuppressCheck.setOnClickListener(new NoiseSuppressToggleListener2(activity, noiseSuppressCheck));
        okButton.setOnClickListener(new DebugCloseDialogListener(activity, dialog));
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(131072);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    // Reuses the echoes setting layout with a single switch for the external camera.
    static void showExternalCameraDialog(DebugActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_echoes_setting, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.popupDialog).create();
        TextView notesText = (TextView) view.findViewById(R.id.echoes_setting_notes_text);
        TextView featureNameText = (TextView) view.findViewById(R.id.ec_feature_name);
        RelativeLayout okButton = (RelativeLayout) view.findViewById(R.id.warning_ok);
        view.findViewById(R.id.warning_cancel);
        ImageView featureCheck = (ImageView) view.findViewById(R.id.ec_feature_on);
        ((LinearLayout) view.findViewById(R.id.ns_feature_layout)).setVisibility(8);
        notesText.setText("\u5916\u7f6e\u6444\u50cf\u5934\u8bbe\u7f6e");
        featureNameText.setText("\u4f7f\u7528\u5916\u7f6e\u6444\u50cf\u5934");
        // The single check reflects MyApplication.useExternalCamera, with icon_ok when set and no
        // image when clear.
        if (MyApplication.useExternalCamera) {
            featureCheck.setImageResource(R.drawable.icon_ok);
        } else {
            featureCheck.setImageResource(0);
        }
        // The remaining switches and the OK button are wired like the echoes dialog, but with
        // their own listener classes.
        featureCheck.setOnClickListener(new DebugExtraToggleListener(activity, featureCheck));
        okButton.setOnClickListener(new DebugDismissDialogListener(activity, dialog));
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(131072);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Shows nine debug switches, each a check image mirroring one MyApplication flag, and wires
     * each to its own toggle listener.
     */
    static void showInDebugSettingDialog(DebugActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_indebug_setting, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.popupDialog).create();
        RelativeLayout okButton = (RelativeLayout) view.findViewById(R.id.warning_ok);
        ImageView inDebugCheck = (ImageView) view.findViewById(R.id.inDebug_feature_on);
        ImageView debugAudioCheck = (ImageView) view.findViewById(R.id.debugAudio_feature_on);
        ImageView debugSigCheck = (ImageView) view.findViewById(R.id.debugSig_feature_on);
        ImageView debugSocketRawCheck = (ImageView) view.findViewById(R.id.debugSocketRaw_feature_on);
        ImageView debugCodecCheck = (ImageView) view.findViewById(R.id.debugCodec_feature_on);
        ImageView debugGpscCheck = (ImageView) view.findViewById(R.id.debugGpsc_feature_on);
        ImageView debugMdmCheck = (ImageView) view.findViewById(R.id.debugMDM_feature_on);
        ImageView debugCpuCheck = (ImageView) view.findViewById(R.id.debugCPU_feature_on);
        ImageView debugFenceCheck = (ImageView) view.findViewById(R.id.debugFence_feature_on);
        // Every flag below follows the same pattern: icon_ok when the flag is true, resource 0 (no
        // image) when false.
        if (MyApplication.debugInDebug) {
            inDebugCheck.setImageResource(R.drawable.icon_ok);
        } else {
            inDebugCheck.setImageResource(0);
        }
        if (MyApplication.debugAudio) {
            debugAudioCheck.setImageResource(R.drawable.icon_ok);
        } else {
            debugAudioCheck.setImageResource(0);
        }
        if (MyApplication.debugSig) {
            debugSigCheck.setImageResource(R.drawable.icon_ok);
        } else {
            debugSigCheck.setImageResource(0);
        }
        if (MyApplication.debugSocketRaw) {
            debugSocketRawCheck.setImageResource(R.drawable.icon_ok);
        } else {
            debugSocketRawCheck.setImageResource(0);
        }
        if (MyApplication.debugCodec) {
            debugCodecCheck.setImageResource(R.drawable.icon_ok);
        } else {
            debugCodecCheck.setImageResource(0);
        }
        if (MyApplication.debugGpsc) {
            debugGpscCheck.setImageResource(R.drawable.icon_ok);
        } else {
            debugGpscCheck.setImageResource(0);
        }
        if (MyApplication.debugMdm) {
            debugMdmCheck.setImageResource(R.drawable.icon_ok);
        } else {
            debugMdmCheck.setImageResource(0);
        }
        if (MyApplication.debugCpu) {
            debugCpuCheck.setImageResource(R.drawable.icon_ok);
        } else {
            debugCpuCheck.setImageResource(0);
        }
        if (MyApplication.debugGeoFence) {
            debugFenceCheck.setImageResource(R.drawable.icon_ok);
        } else {
            debugFenceCheck.setImageResource(0);
        }
        // Each toggle listener is built with its own check view so it can update that icon after
        // changing its flag.
        inDebugCheck.setOnClickListener(new DebugInDebugToggleListener(activity, inDebugCheck));
        debugAudioCheck.setOnClickListener(new DebugAudioToggleListener(activity, debugAudioCheck));
        debugSigCheck.setOnClickListener(new DebugSigLinkToggleListener(activity, debugSigCheck));
        debugSocketRawCheck.setOnClickListener(new DebugSocketRawToggleListener(activity, debugSocketRawCheck));
        debugCodecCheck.setOnClickListener(new DebugCodecToggleListener(activity, debugCodecCheck));
        debugGpscCheck.setOnClickListener(new DebugGpscMapToggleListener(activity, debugGpscCheck));
        debugMdmCheck.setOnClickListener(new DebugMdmToggleListener(activity, debugMdmCheck));
        debugCpuCheck.setOnClickListener(new DebugCpuToggleListener(activity, debugCpuCheck));
        debugFenceCheck.setOnClickListener(new DebugSwitchToggleListener(activity, debugFenceCheck));
        // The OK button is the only button wired here; its listener gets the dialog so it can
        // close it.
        okButton.setOnClickListener(new ClearCacheConfirmListener(activity, dialog));
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(131072);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    // Reuses the robot test layout as a video parameter editor.
    static void showVideoParamsDialog(DebugActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_robot_test, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.popupDialog).create();
        ToggleButton randomPttToggle = (ToggleButton) view.findViewById(R.id.toggle_simulate_ptt_random);
        ToggleButton cutWifiToggle = (ToggleButton) view.findViewById(R.id.toggle_simulate_cut_wifi);
        RelativeLayout cancelButton = (RelativeLayout) view.findViewById(R.id.warning_cancel);
        LinearLayout randomParamsLayout = (LinearLayout) view.findViewById(R.id.params_random);
        view.findViewById(R.id.params_cut_wifi_time);
        TextView fpsLabel = (TextView) view.findViewById(R.id.textViewCutWifiTime);
        EditText fpsInput = (EditText) view.findViewById(R.id.editTextCutWifiTime);
        TextView bitrateLabel = (TextView) view.findViewById(R.id.textViewWaitTime);
        TextView gopLabel = (TextView) view.findViewById(R.id.textViewDownTime);
        RelativeLayout okButton = (RelativeLayout) view.findViewById(R.id.warning_ok);
        EditText bitrateInput = (EditText) view.findViewById(R.id.editTextWaitTime);
        EditText gopInput = (EditText) view.findViewById(R.id.editTextDownTime);
        TextView warningText = (TextView) view.findViewById(R.id.warning_text);
        // The random-PTT and cut-wifi toggles, the random section and the cancel button are
        // hidden, which leaves three labelled number fields and the OK button.
        randomPttToggle.setVisibility(8);
        cutWifiToggle.setVisibility(8);
        randomParamsLayout.setVisibility(8);
        cancelButton.setVisibility(8);
        warningText.setText("\u89c6\u9891\u53c2\u6570\u8bbe\u7f6e");
        // The labels are reassigned: the wait-time field holds the bitrate level, the down-time
        // field the GOP and the cut-wifi field the FPS display mode.
        bitrateLabel.setText("bitrate level:");
        gopLabel.setText("    GOP    :");
        fpsLabel.setText("  \u663e\u793aFPS\u4e3a1:");
        bitrateInput.setHint("2");
        gopInput.setHint("" + MyApplication.iFrameInterval);
        // The fields start from the current bitrateFactor, iFrameInterval and fpsDisplayMode.
        bitrateInput.setText("" + MyApplication.bitrateFactor);
        gopInput.setText("" + MyApplication.iFrameInterval);
        fpsInput.setText("" + MyApplication.fpsDisplayMode);
        // The save listener reads the bitrate, GOP and FPS inputs in that order and gets the
        // dialog so it can close it.
        okButton.setOnClickListener(new SaveNumericSettingsListener(activity, bitrateInput, gopInput, fpsInput, dialog));
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(131072);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Runs GpsFileLoader off the main thread; each call starts a fresh thread.
     */
    static void startBackgroundTask(DebugActivity activity) {
        new Thread(new GpsFileLoader(activity)).start();
    }

    // Keeps at most maxLogSize lines, dropping the oldest one when full.
    public static synchronized void appendLog(String paramString) {
        // Copied once into a local, because clearCurrent may null the static field from onPause
        // without taking this lock.
        DebugActivity instance = currentInstance;
        // Full-list case: with 1000 lines, removing index 0 leaves 999 and the add brings it back
        // to 1000, after which the whole list is handed to the adapter.
        if (DebugActivity.logLines.size() >= maxLogSize) {
            DebugActivity.logLines.remove(0);
            DebugActivity.logLines.add(paramString);
            if (instance != null) {
                instance.logAdapter.setLines(DebugActivity.logLines);
                if (instance.isForeground == false) {
                    instance.runOnUiThread(new DebugScrollToBottomTask());
                }
            }
        } else {
            DebugActivity.logLines.add(paramString);
            if (instance != null) {
                DebugLogAdapter adapter = instance.logAdapter;
                // Under the cap, only the new line is posted to the adapter on the UI thread; a
                // null line is stored in logLines but not posted.
                if (paramString != null) {
                    adapter.activity.runOnUiThread(new DebugLogRefreshRunnable(adapter, paramString));
                }
                if (instance.isForeground == false) {
                    instance.runOnUiThread(new ScrollToBottomRunnable());
                }
            }
        }
    }

    /**
     * Clears the field only when it still points at the given instance, so pausing or destroying
     * an older screen never unregisters a newer one that has already resumed.
     */
    private static void clearCurrent(DebugActivity paramDebugActivity) {
        if (DebugActivity.currentInstance == paramDebugActivity) {
            DebugActivity.currentInstance = null;
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_debug);
        logSearchInput = (EditText) findViewById(R.id.debug_log_search);
        clearLogButton = (ImageView) findViewById(R.id.clear_all_log);
        debugParamButton = (ImageView) findViewById(R.id.debug_param);
        uploadLogButton = (ImageView) findViewById(R.id.upload_log);
        logList = (ListView) findViewById(R.id.log_list);
        selectCodecsButton = (ImageView) findViewById(R.id.sel_codecs);
        robotTestButton = (ImageView) findViewById(R.id.robot_test);
        echoesButton = (ImageView) findViewById(R.id.echoes);
        runningThreadButton = (ImageView) findViewById(R.id.running_thread);
        externalCameraButton = (ImageView) findViewById(R.id.external_camera);
        inDebugSwitchButton = (ImageView) findViewById(R.id.indebug_switch);
        moreMenuButton = (ImageView) findViewById(R.id.more_menu);
        moreMenuList = (RelativeLayout) findViewById(R.id.more_menu_list);
        moreMenuList.setVisibility(8);
        moreMenuShown = false;
        videoStreamParamsText = (TextView) findViewById(R.id.video_stream_params);
        videoStreamParamsGpsText = (TextView) findViewById(R.id.video_stream_params_gps);
        openFileManageText = (TextView) findViewById(R.id.open_file_manage);
        dorleRexFeatureText = (TextView) findViewById(R.id.qtt_audio_feature);
        arIpPortButton = (ImageView) findViewById(R.id.ar_ip_port);
        // The robot button image shows whether the automatic PTT test is currently running.
        if (MyApplication.simulatePttFlag) {
            robotTestButton.setImageResource(R.drawable.icon_no_robot);
        } else {
            robotTestButton.setImageResource(R.drawable.icon_robot);
        }
        // The adapter starts empty here; onResume fills it with the stored lines.
        logAdapter = new DebugLogAdapter(this);
        logList.setAdapter(logAdapter);
        selectCodecsButton.setOnClickListener(new CodecPickerClickListener(this));
        clearLogButton.setOnClickListener(new ClearLogClickListener(this));
        robotTestButton.setOnClickListener(new RobotTestClickListener(this));
        debugParamButton.setOnClickListener(new DebugParamClickListener(this));
        uploadLogButton.setOnClickListener(new UploadLogClickListener(this));
        logSearchInput.addTextChangedListener(new DebugFilterTextWatcher(this));
        moreMenuButton.setOnClickListener(new ToggleVisibilityClickListener(this));
        echoesButton.setOnClickListener(new EchoesSettingClickListener(this));
        runningThreadButton.setOnClickListener(new RefreshClickListener(this));
        arIpPortButton.setOnClickListener(new ArSettingsClickListener(this));
        externalCameraButton.setOnClickListener(new ExternalCameraClickListener(this));
        inDebugSwitchButton.setOnClickListener(new InDebugSettingClickListener(this));
        videoStreamParamsText.setOnClickListener(new VideoParamsClickListener(this));
        videoStreamParamsGpsText.setOnClickListener(new BackgroundTaskClickListener(this));
        openFileManageText.setOnClickListener(new OpenFileManagerClickListener(this));
        dorleRexFeatureText.setOnClickListener(new VideoPushToggleListener(this));
        Logger.log("SHA1", DeviceUtils.getSignatureSha1());
    }

    @Override
    public boolean handleMessage(Message paramMessage) {
        switch (paramMessage.what) {
            default:
                break;
            case 33816577:
                Toast.makeText(getApplicationContext(), "Log上传成功", 0).show();
        }
        return false;
    }

    public void onResume() {
        // Registers this screen and reloads the adapter under the class lock, so lines appended
        // while it was paused appear; it then moves the list selection to the end.
        super.onResume();
        synchronized (DebugActivity.class) {
            currentInstance = this;
            logAdapter.setLines(logLines);
        }
        logList.setSelection(logAdapter.getCount());
    }

    public void onPause() {
        super.onPause();
        clearCurrent(this);
    }

    public void onDestroy() {
        super.onDestroy();
        clearCurrent(this);
    }

}
