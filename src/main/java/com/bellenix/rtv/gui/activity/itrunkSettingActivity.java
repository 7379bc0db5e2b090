/*
 * Runs a settings screen that shows the user's head picture and nickname, audio feature and codec
 * states, sound mode options, the app version with an upgrade check, and a hidden debug entry, and
 * wires a listener object to each control. Slide-up panels open through showMenu and close through
 * hideMenu, and currentMenu records which panel is open. While a panel is open, the other rows in
 * menuItems are dimmed and disabled. Profile updates and version checks reply through handler into
 * handleMessage, and the pendingTasks bit mask tells which profile update a reply belongs to. A
 * new head picture goes from onActivityResult through startCrop, then is decoded, saved, and sent
 * with updateProfile.
 */
package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.remote.HttpCheckVer;
import com.bellenix.rtv.data.upgrade.UpgradeManager;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.support.voice.SoundManager;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_NetStatus;
import com.bellenix.rtv.support.streaming.audio.StreamingController;
import com.bellenix.rtv.utils.BitmapWorkerTask;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

/**
 * Implements Handler.Callback so the activity's own handler hands every message to handleMessage.
 */
public class itrunkSettingActivity
        extends BaseActivity
        implements Handler.Callback {

    /**
     * Log tag passed to Logger calls in this class.
     */
    private static final String TAG = "itrunkSettingActivity";

    /**
     * Panel identifiers stored in currentMenu and passed to showMenu; TYPE_DEFAULT below means no
     * panel is open.
     */
    private static final int TYPE_CHANGE_HEAD = 1;
    private static final int TYPE_CHANGE_NAME = 2;
    private static final int TYPE_CHANGE_PSW = 3;
    private static final int TYPE_FEATURE_ON = 4;
    private static final int TYPE_VERSION_CHECK = 5;
    private static final int TYPE_SOUND_MOD = 6;
    private static final int TYPE_DEFAULT = 0;

    /**
     * Message.what codes matched in handleMessage, one for version check replies and one for
     * profile update replies.
     */
    private static final int MSG_CHECK_VERSION_RESULT = 268435476;
    private static final int MSG_UPDATE_PROFILE_RESULT = 268435717;

    /**
     * Bit flags for pendingTasks; the values 2 and 4 use separate bits, so both tasks can be
     * pending at once.
     */
    static final int TASK_CHANGE_NAME = 2;
    private static final int TASK_CHANGE_HEAD = 4;

    /**
     * Request codes compared in onActivityResult; REQUEST_CROP is also the code startCrop launches
     * with.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    /**
     * Holds the open panel's TYPE_ value; showMenu acts only while it is TYPE_DEFAULT, and
     * hideMenu and onResume reset it.
     */
    int currentMenu = TYPE_DEFAULT;
    /**
     * Source image for cropping, from the camera or the gallery; the crop step decodes it again as
     * a fallback.
     */
    Uri cameraImageUri = null;
    /**
     * Target URI handed to the crop activity, then read back in onActivityResult for REQUEST_CROP.
     */
    Uri cropOutputUri = null;
    /**
     * Last successful version check result, with isLatest filled in locally before it is shown.
     */
    HttpCheckVer.VerInfo verInfo;

    /**
     * Name row controls: the indicator and title show while idle, and the ok and cancel buttons
     * show only while the name panel is open.
     */
    ImageView changeNameIndicator, changeNameOk, changeNameCancel;
    EditText changeName;

    /* taps needed before the debug menu is shown */
    private int tapCount = 0;
    /**
     * Set in onDestroy so that handleMessage ignores late replies instead of touching released
     * views.
     */
    private boolean destroyed = false;
    /**
     * Set in onPause and cleared in onResume, so the immersive flags are applied again only after
     * a real pause.
     */
    private boolean wasPaused;

    /**
     * Counts taps; from the fifteenth on it turns debug mode on for the whole app and shows the
     * debug row. Below that count it only mirrors the current flag. For example, with debugMode
     * false the fourteenth tap still hides the row and the fifteenth shows it. Once debugMode is
     * true, every later call shows the row.
     */
    final void revealDebugMenu() {
        this.tapCount++;
        if (this.tapCount >= 15) {
            if (!MyApplication.debugMode) {
                MyApplication.debugMode = true;
                this.debugSetting.setVisibility(View.VISIBLE);
            } else {
                this.debugSetting.setVisibility(View.VISIBLE);
            }
        } else {
            if (MyApplication.debugMode) {
                this.debugSetting.setVisibility(View.VISIBLE);
            } else {
                this.debugSetting.setVisibility(View.GONE);
            }
        }
    }

    void showUpgradeInfo(HttpCheckVer.VerInfo info) {

        // A null argument means either no result yet or a failed check, and which container is
        // visible decides the next step.
        if (info == null) {
            // With the ok container visible, a fresh check starts. The ok container is hidden
            // while the progress container shows. If that check fails, handleMessage calls back
            // here with null, the ok container is no longer visible, and the else branch shows the
            // already-newest text.
            if (versionCheckOkContainer.getVisibility() == View.VISIBLE) {
                // no version info yet, check again
                versionCheckOkContainer.setVisibility(View.GONE);
                versionCheckPbContainer.setVisibility(View.VISIBLE);
                versionCheckCancelContainer.setVisibility(View.GONE);
                // Passes this activity's handler; handleMessage routes MSG_CHECK_VERSION_RESULT
                // back into showUpgradeInfo.
                MyApplication.getDataManager().checkVersion(handler);
            } else {
                versionCheckOkContainer.setVisibility(View.VISIBLE);
                versionCheckText.setVisibility(View.VISIBLE);
                versionCheckText.setText(getString(R.string.ui_notice_upgrade_already_newest));
                versionCheckPbContainer.setVisibility(View.GONE);
                versionCheckCancelContainer.setVisibility(View.GONE);
            }
        } else {
            // isLatest was set in handleMessage by comparing lastVer with the running version.
            if (info.isLatest) {
                versionCheckOkContainer.setVisibility(View.VISIBLE);
                versionCheckText.setText(getString(R.string.ui_notice_upgrade_already_newest));
                // INVISIBLE rather than GONE keeps the progress area's space in the layout on this
                // path.
                versionCheckPbContainer.setVisibility(View.INVISIBLE);
                versionCheckCancelContainer.setVisibility(View.GONE);
            } else {
                // got latest version info
                versionCheckOkContainer.setVisibility(View.VISIBLE);
                versionCheckPbContainer.setVisibility(View.GONE);

                // Mini devices get a dialog instead of the inline panel; the second argument is
                // true when the new version is not compatible.
                if (DeviceUtils.isMiniDevice()) {
                    UpgradeManager.getInstance().showUpgradeDialog(this, !info.compatible);

                } else {
                    // A compatible update shows the clickable cancel button, which
                    // ReloadClickListener handles. An incompatible one hides it and shows the
                    // need-download text.
                    if (info.compatible) {
                        menuVersionCheck.setVisibility(View.VISIBLE);
                        versionCheckCancelContainer.setVisibility(View.VISIBLE);
                        versionCheckCancel.setClickable(true);
                        versionCheckText.setText(getString(R.string.ui_notice_upgrade_found_new));
                    } else {
                        menuVersionCheck.setVisibility(View.VISIBLE);
                        versionCheckCancelContainer.setVisibility(View.GONE);
                        versionCheckCancel.setClickable(false);
                        versionCheckText.setText(getString(R.string.ui_notice_upgrade_need_download));
                    }

                    // Builds the version line from lastVer. For example, lastVer "2.1" with the
                    // description "Fixes" gives "V2.1" and "Fixes" on two lines, and a null
                    // description gives just "V2.1".
                    if (info.lastVerDesc != null) {
                        updateInfo.setVisibility(View.VISIBLE);
                        updateInfo.setText("V" + info.lastVer + "\n" + info.lastVerDesc);
                    } else {
                        updateInfo.setText("V" + info.lastVer);
                        updateInfo.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /*
     * GUI views
     */

    RelativeLayout menuContainer;
    RelativeLayout codecHigh, codecMiddle, codecLow;
    private RelativeLayout versionCheckPbContainer;
    private LinearLayout settingContainer;
    LinearLayout changeHeadSetting, changeNameSetting;
    LinearLayout menuHead, menuReset;

    LinearLayout menuFeatureOn, menuVersionCheck;

    LinearLayout menuSound;
    RelativeLayout speakerGainContainer;
    TextView speakerGainText;
    SeekBar speakerSeekBar;
    RadioGroup gpsOptionGroup;
    RadioButton silentRadio, normalRadio, emergencyRadio;
    RadioButton gpsHighAccuracyRadio, gpsPowerSavingRadio;
    private LinearLayout soundSettingContainer;
    LinearLayout soundModSetting;
    private LinearLayout voiceGainSetting;
    CheckBox gpsReportCheckBox, gpsQueryCheckBox, ttsMsgCheckBox;

    TextView enableGpsReport;
    TextView settingType;
    TextView settingActivity;
    TextView impoliteFeatureName;
    TextView hdAudioCodec;

    private ImageView soundModBack;

    TextView ecFeatureName;
    TextView nsFeatureName;

    TextView useExternalCamera;
    TextView enableRemotePushing;
    TextView voiceGainTitle;
    private TextView headMenuPhoto;
    private TextView headMenuGallery;
    private TextView headMenuCancel;
    private TextView resetMenuOk;
    private TextView resetMenuCancel;
    private TextView versionCheckText;
    private TextView updateInfo;

    private View rootView;
    private LinearLayout resetPswSetting;
    LinearLayout featureOnSetting;
    private LinearLayout systemSetting;
    private LinearLayout systemNotice;
    LinearLayout versionCheckSetting;
    private LinearLayout debugSetting;
    private LinearLayout gpsReportSetting;

    private View[] menuItems;
    private ImageView changeHeadImage;
    ImageView impoliteFeatureOn;
    private ImageView backButton;
    private ImageView featureOnBack;
    private ImageView versionCheckOk;
    private ImageView versionCheckCancel;
    private LinearLayout codecHighContainer;
    private LinearLayout codecMiddleContainer;
    private LinearLayout codecLowContainer;
    private TextView versionText;

    ImageView ecFeatureOn;
    ImageView nsFeatureOn;
    private RelativeLayout versionCheckOkContainer;
    private RelativeLayout versionCheckCancelContainer;
    boolean initializing = false;
    private Bitmap defaultHeadBitmap;

    private LinearLayout useExternalCameraContainer;

    ImageView hdAudioCodecFeatureOn;
    ImageView gpsReportFeatureOn;
    ImageView useExternalCameraFeatureOn;
    ImageView remotePushingFeatureOn;
    ImageView voiceGainFeatureOn;
    /**
     * Modes read by the GPS panel; applyGpsPanelLayout shows the accuracy options only when
     * gpsReportMode is 1.
     */
    int remotePushMode, gpsReportMode, initialRemotePushMode, initialGpsReportMode;

    /**
     * Created during construction, so it is bound to the main thread's Looper and delivers to
     * handleMessage there.
     */
    public Handler handler = new Handler(this);
    /**
     * Bit mask of TASK_ flags for profile updates awaiting a reply; changed only through
     * tryBeginTask and clearTask.
     */
    public int pendingTasks = 0;
    TextView changeNameTitle;

    int prevSoundMode = -1;
    int prevGpsReportSound = -1;
    int prevGpsQuerySound = -1;
    int prevTtsMsgSound = -1;

    //set alpha to all views to indicate which one is pressed
    private void disableOtherViews(View pressedOne) {
        // Disables and dims every menu row except the pressed one. When the name row is pressed,
        // the changeName field is disabled but keeps full alpha, so the name being edited stays
        // readable. For example, pressing featureOnSetting sets all nine other entries, including
        // changeName, to alpha 0.3.
        for (View item : menuItems) {
            if (item != pressedOne) {
                item.setEnabled(false);

                if (pressedOne != changeNameSetting || item != changeName) {
                    item.setAlpha(0.3f);
                }

            }
        }

    }

    /**
     * The sound checkboxes are usable only in normal mode; showMenu calls this with false for the
     * silent and emergency modes.
     */
    void setSoundModEnabled(boolean enabled) {
        if (enabled) {
            soundSettingContainer.setAlpha(1.0f);
        } else {
            soundSettingContainer.setAlpha(0.5f);
        }
        gpsReportCheckBox.setEnabled(enabled);
        gpsQueryCheckBox.setEnabled(enabled);
        ttsMsgCheckBox.setEnabled(enabled);
    }

    /*
     * slide the menu panel out and enable all setting items again
     */
    final void hideMenu() {
        // PanelAnimationListener receives the end of the slide-out animation.
        Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        animationOut.setAnimationListener(new PanelAnimationListener(this));
        this.menuContainer.startAnimation(animationOut);

        // Puts the name field back to its idle look: right-aligned, cursor at the start, and title
        // and indicator shown instead of ok and cancel.
        if (this.currentMenu == TYPE_CHANGE_NAME) {
            this.changeName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            this.changeName.setSelection(0);

            this.changeNameTitle.setVisibility(View.VISIBLE);
            this.changeNameIndicator.setVisibility(View.VISIBLE);
            this.changeNameOk.setVisibility(View.GONE);
            this.changeNameCancel.setVisibility(View.GONE);
        }

        // turn off alpha
        for (View item : menuItems) {
            item.setAlpha(1.0f);
            if (item == changeName) {
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
        }
        // Resetting here lets showMenu open the next panel, since it does nothing while another
        // panel is recorded.
        this.currentMenu = TYPE_DEFAULT;
    }

    // the gps accuracy options are only offered while gps report is on
    final void applyGpsPanelLayout() {
        // Voice prompt devices never show the accuracy options, whatever gpsReportMode is.
        if (this.gpsReportMode == 1 && !DeviceUtils.isVoicePromptDevice()) {
            this.gpsOptionGroup.setVisibility(View.VISIBLE);
        } else {
            this.gpsOptionGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the panel for menuType, dims the other rows, and fills the panel from stored settings.
     * Nothing happens while another panel is open. A recognized type is stored in currentMenu at
     * the end; an unknown type is logged and leaves currentMenu as it was.
     */
    final void showMenu(int menuType) {
        if (this.currentMenu == TYPE_DEFAULT) {
            this.menuContainer.setVisibility(View.VISIBLE);
            Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            this.menuContainer.startAnimation(animationIn);
            this.settingActivity.setVisibility(View.INVISIBLE);
            switch (menuType) {
                case TYPE_CHANGE_HEAD:
                    // A network type of 0 stops the head panel with a toast; this return comes
                    // before currentMenu is set.
                    if (BroadCastR_NetStatus.getInstance().getNetworkType() == 0) {
                        Toast.makeText(this, getString(R.string.request_state_network_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    this.disableOtherViews(changeHeadSetting);
                    this.menuHead.setVisibility(View.VISIBLE);
                    this.settingType.setText(getString(R.string.text_head_change_title));
                    break;
                // The password case opens a separate activity instead of a panel, but currentMenu
                // is still set; onResume puts it back to TYPE_DEFAULT when this screen returns.
                case TYPE_CHANGE_PSW:
                    Intent resetIntent = new Intent(this, itrunkResetPswActivity.class);
                    resetIntent.putExtra("from_log_in_activity", false);
                    startActivity(resetIntent);
                    break;
                case TYPE_FEATURE_ON:
                    this.disableOtherViews(featureOnSetting);
                    this.menuFeatureOn.setVisibility(View.VISIBLE);

                    // Each check mark shows icon_ok when the stored flag is on, and resource 0
                    // clears the image when it is off.
                    if (SettingsStore.isImpoliteMode()) {
                        this.impoliteFeatureOn.setImageResource(R.drawable.icon_ok);
                    } else {
                        this.impoliteFeatureOn.setImageResource(0);
                    }

                    if (SettingsStore.isAcousticEchoCanceler()) {
                        this.ecFeatureOn.setImageResource(R.drawable.icon_ok);
                    } else {
                        this.ecFeatureOn.setImageResource(0);
                    }

                    if (SettingsStore.isNoiseSuppressor()) {
                        this.nsFeatureOn.setImageResource(R.drawable.icon_ok);
                    } else {
                        this.nsFeatureOn.setImageResource(0);
                    }

                    // Shows one mark for the stored codec type: 0 and 2 mark low, 1 marks middle,
                    // 3 marks high. Any other value also marks high; for example, a stored 5 falls
                    // to default and shows the high mark.
                    switch (SettingsStore.getCodecType()) {
                        case 0:
                        case 2:
                            this.codecHigh.setVisibility(View.INVISIBLE);
                            this.codecMiddle.setVisibility(View.INVISIBLE);
                            this.codecLow.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            this.codecHigh.setVisibility(View.INVISIBLE);
                            this.codecMiddle.setVisibility(View.VISIBLE);
                            this.codecLow.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            this.codecHigh.setVisibility(View.VISIBLE);
                            this.codecMiddle.setVisibility(View.INVISIBLE);
                            this.codecLow.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            this.codecHigh.setVisibility(View.VISIBLE);
                            this.codecMiddle.setVisibility(View.INVISIBLE);
                            this.codecLow.setVisibility(View.INVISIBLE);
                            break;
                    }

                    this.settingType.setText(getString(R.string.text_function_setting));
                    break;
                case TYPE_VERSION_CHECK:
                    disableOtherViews(versionCheckSetting);
                    this.menuVersionCheck.setVisibility(View.VISIBLE);

                    this.settingType.setText(getString(R.string.text_version_check));
                    break;
                case TYPE_CHANGE_NAME:
                    this.disableOtherViews(changeNameSetting);
                    this.changeNameTitle.setVisibility(View.GONE);
                    this.changeNameIndicator.setVisibility(View.GONE);
                    this.changeNameOk.setVisibility(View.VISIBLE);
                    this.changeNameCancel.setVisibility(View.VISIBLE);

                    // Left alignment, cursor, focus and select-all let a new name overwrite the
                    // old one; the keyboard is opened for changeName.
                    this.changeName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    this.changeName.setEnabled(true);
                    this.changeName.setCursorVisible(true);
                    this.changeName.requestFocus();
                    this.changeName.setFocusable(true);


                    this.changeName.selectAll();
                    DeviceUtils.showKeyboard(this, this.changeName);

                    this.settingType.setText(getString(R.string.text_nick_change_title));
                    break;
                case TYPE_SOUND_MOD:
                    this.disableOtherViews(soundModSetting);
                    this.menuSound.setVisibility(View.VISIBLE);

                    this.settingType.setText(getString(R.string.text_sound_mod_setting));

                    // Reads the current mode and sound flags from the SoundManager singleton, so
                    // the panel reflects live state rather than stored preferences.
                    SoundManager sm = SoundManager.getInstance();
                    // Mode 0 checks silent and mode 2 checks emergency, both disabling the
                    // checkboxes. Mode 1 and any unknown value check normal and enable them.
                    switch (sm.mode) {
                        case 0:
                            this.silentRadio.setChecked(true);
                            setSoundModEnabled(false);
                            break;
                        case 1:
                            this.normalRadio.setChecked(true);
                            setSoundModEnabled(true);
                            break;
                        case 2:
                            this.emergencyRadio.setChecked(true);
                            setSoundModEnabled(false);
                            break;
                        default:
                            this.normalRadio.setChecked(true);
                            setSoundModEnabled(true);
                            break;
                    }
                    this.gpsReportCheckBox.setChecked(sm.gpsReportSound);
                    this.gpsQueryCheckBox.setChecked(sm.gpsQuerySound);
                    this.ttsMsgCheckBox.setChecked(sm.imTtsSound);

                    break;
                default:
                    com.bellenix.rtv.utils.Logger.log(100, TAG, "unknown menu: " + menuType);
                    return;
            }

            this.currentMenu = menuType;
        }
    }

    /*
     * override methods
     */
    @Override
    public boolean handleMessage(Message msg) {

        // After onDestroy every message is dropped, but true is still returned to mark it handled.
        if (!this.destroyed) {
            switch (msg.what) {
                case MSG_CHECK_VERSION_RESULT:
                    // arg1 of 0 means success and obj carries the VerInfo; any other arg1 is shown
                    // as the null case.
                    if (msg.arg1 == 0) {
                        // success
                        this.verInfo = (HttpCheckVer.VerInfo) msg.obj;
                        this.verInfo.isLatest = MyApplication.getInstance().isVersionNotOlder(this.verInfo.lastVer);

                        // save it
                        UpgradeManager.getInstance().setVerInfo(this.verInfo);

                        showUpgradeInfo(this.verInfo);
                    } else {
                        showUpgradeInfo((HttpCheckVer.VerInfo) null);
                    }
                    break;

                case MSG_UPDATE_PROFILE_RESULT:
                    // The name task is checked first, so if both bits are set, one reply clears
                    // only TASK_CHANGE_NAME and the head task waits for another message.
                    if (this.isTaskPending(TASK_CHANGE_NAME)) {
                        this.clearTask(TASK_CHANGE_NAME);
                        ConfigData user = (ConfigData) msg.obj;
                        // A nonzero arg1 or a missing user counts as failure. The field goes back
                        // to the stored user's summary, or to an empty string when no stored user
                        // exists.
                        if (msg.arg1 != 0 || user == null) {
                            // failed
                            Toast.makeText(getApplicationContext(), getString(R.string.text_nick_change_failed), Toast.LENGTH_LONG)
                                    .show();

                            com.bellenix.rtv.data.model.ConfigData cdl = MyApplication.getDataManager()
                                    .getUser(com.bellenix.rtv.data.model.SettingsStore.getUserId());

                            if (cdl != null) {
                                this.changeName.setText(cdl.summary);
                            } else {
                                this.changeName.setText("");
                            }

                        } else {
                            // success
                            Toast.makeText(getApplicationContext(), getString(R.string.text_nick_change_success), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else if (this.isTaskPending(TASK_CHANGE_HEAD)) {
                        this.clearTask(TASK_CHANGE_HEAD);
                        // The instanceof test alone already rejects null; a reply without a
                        // ConfigData clears the task with no toast.
                        if (msg.obj != null && msg.obj instanceof ConfigData) {
                            ConfigData user = (ConfigData) msg.obj;

                            // On failure, the stored picture is reloaded into the head image only
                            // while a panel is still open; the error toast shows either way.
                            if (msg.arg1 != 0) {
                                try {
                                    if (this.currentMenu != TYPE_DEFAULT) {
                                        BitmapWorkerTask.loadInto(
                                                SettingsStore.getUserId(),
                                                this.defaultHeadBitmap,
                                                this.changeHeadImage,
                                                user.getPicFile());
                                    }

                                    Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.text_head_change_failed),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } catch (Exception e) {
                                    // Any exception from reloading or the toast is logged and the
                                    // reply is dropped.
                                    com.bellenix.rtv.utils.Logger.logError(60, TAG, e);
                                }
                            } else {
                                // success
                                Toast.makeText(getApplicationContext(), getString(R.string.text_head_change_success), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the layout by hand so rootView can be kept for the immersive flags set here and
        // again in onResume.
        this.rootView = getLayoutInflater().inflate(R.layout.activity_setting_itrunk, null);

        if (DeviceUtils.isHct6753Device()) {
            this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(rootView);

        // Touches on the root view go to SettingHideKeyboardTouchListener.
        this.rootView.setOnTouchListener(new SettingHideKeyboardTouchListener(this));
        if (DeviceUtils.isHardKeyDevice()) {
            // keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        this.changeNameCancel = (ImageView) this.findViewById(R.id.change_name_cancel);
        this.changeNameOk = (ImageView) this.findViewById(R.id.change_name_ok);
        this.changeNameIndicator = (ImageView) this.findViewById(R.id.change_name_indicator);
        this.backButton = (ImageView) this.findViewById(R.id.btn_setting_back);
        this.changeNameTitle = (TextView) this.findViewById(R.id.change_name_title);
        this.settingType = (TextView) this.findViewById(R.id.setting_type);
        this.impoliteFeatureName = (TextView) this.findViewById(R.id.impolite_feature_name);
        this.hdAudioCodec = (TextView) this.findViewById(R.id.hd_audio_codec);
        this.enableGpsReport = (TextView) this.findViewById(R.id.enable_gps_report);
        this.ecFeatureName = (TextView) this.findViewById(R.id.ec_feature_name);
        this.nsFeatureName = (TextView) this.findViewById(R.id.ns_feature_name);
        this.useExternalCamera = (TextView) this.findViewById(R.id.use_external_camera);
        this.enableRemotePushing = (TextView) this.findViewById(R.id.enable_remote_pushing);

        this.settingActivity = (TextView) this.findViewById(R.id.setting_activity);
        this.settingContainer = (LinearLayout) this.findViewById(R.id.setting_container);
        this.changeHeadSetting = (LinearLayout) this.findViewById(R.id.setting_change_head);
        this.changeNameSetting = (LinearLayout) this.findViewById(R.id.setting_change_name);
        this.resetPswSetting = (LinearLayout) this.findViewById(R.id.setting_reset_psw);
        this.featureOnSetting = (LinearLayout) this.findViewById(R.id.setting_feature_on);
        this.versionCheckSetting = (LinearLayout) this.findViewById(R.id.setting_version_check);
        this.debugSetting = (LinearLayout) this.findViewById(R.id.setting_debug);
        this.systemSetting = (LinearLayout) this.findViewById(R.id.system_setting);
        this.systemNotice = (LinearLayout) this.findViewById(R.id.system_notice);
        this.soundModSetting = (LinearLayout) this.findViewById(R.id.setting_sound_mod);
        this.gpsReportSetting = (LinearLayout) this.findViewById(R.id.gps_report_setting);

        this.changeHeadImage = (ImageView) this.findViewById(R.id.change_head);
        this.impoliteFeatureOn = (ImageView) this.findViewById(R.id.impolite_feature_on);
        this.hdAudioCodecFeatureOn = (ImageView) this.findViewById(R.id.hd_audio_codec_feature_on);
        this.gpsReportFeatureOn = (ImageView) this.findViewById(R.id.enable_gps_report_feature_on);
        this.remotePushingFeatureOn = (ImageView) this.findViewById(R.id.enable_remote_pushing_feature_on);

        this.ecFeatureOn = (ImageView) this.findViewById(R.id.ec_feature_on);
        this.nsFeatureOn = (ImageView) this.findViewById(R.id.ns_feature_on);
        this.featureOnBack = (ImageView) this.findViewById(R.id.feature_on_back);

        this.versionCheckOk = (ImageView) this.findViewById(R.id.version_check_ok);
        this.versionCheckCancel = (ImageView) this.findViewById(R.id.version_check_cancel);

        this.changeName = (EditText) this.findViewById(R.id.change_name);
        this.versionText = (TextView) this.findViewById(R.id.version);
        this.menuContainer = (RelativeLayout) this.findViewById(R.id.menu_container);

        this.codecHigh = (RelativeLayout) this.findViewById(R.id.codec_high);
        this.codecMiddle = (RelativeLayout) this.findViewById(R.id.codec_middle);
        this.codecLow = (RelativeLayout) this.findViewById(R.id.codec_low);
        this.versionCheckPbContainer = (RelativeLayout) this.findViewById(R.id.version_check_pb_container);

        this.menuHead = (LinearLayout) this.findViewById(R.id.menu_head);
        this.menuReset = (LinearLayout) this.findViewById(R.id.menu_reset);

        this.menuFeatureOn = (LinearLayout) this.findViewById(R.id.menu_feature_on);
        this.menuVersionCheck = (LinearLayout) this.findViewById(R.id.menu_version_check);
        this.headMenuPhoto = (TextView) this.findViewById(R.id.head_menu_photo);
        this.headMenuGallery = (TextView) this.findViewById(R.id.head_menu_gallery);
        this.headMenuCancel = (TextView) this.findViewById(R.id.head_menu_cancel);
        this.resetMenuOk = (TextView) this.findViewById(R.id.reset_menu_ok);
        this.resetMenuCancel = (TextView) this.findViewById(R.id.reset_menu_cancel);
        this.versionCheckText = (TextView) this.findViewById(R.id.version_check);
        this.updateInfo = (TextView) this.findViewById(R.id.update_info);
        this.codecHighContainer = (LinearLayout) findViewById(R.id.codec_high_container);
        this.codecMiddleContainer = (LinearLayout) findViewById(R.id.codec_middle_container);
        this.codecLowContainer = (LinearLayout) findViewById(R.id.codec_low_container);
        this.versionCheckOkContainer = (RelativeLayout) findViewById(R.id.version_check_ok_container);
        this.versionCheckCancelContainer = (RelativeLayout) findViewById(R.id.version_check_cancel_container);

        this.useExternalCameraContainer = (LinearLayout) findViewById(R.id.linearLayout_use_external_camera);
        this.useExternalCameraFeatureOn = (ImageView) this.findViewById(R.id.use_external_camera_feature_on);

        this.gpsOptionGroup = (RadioGroup) this.findViewById(R.id.gpsOptionContainer);
        this.gpsHighAccuracyRadio = (RadioButton) this.findViewById(R.id.radioGpsHighAccuracy);
        this.gpsPowerSavingRadio = (RadioButton) this.findViewById(R.id.radioGpsPowerSaving);

        this.menuSound = (LinearLayout) this.findViewById(R.id.menu_sound);
        this.silentRadio = (RadioButton) this.findViewById(R.id.radioSilent);
        this.normalRadio = (RadioButton) this.findViewById(R.id.radioNormal);
        this.emergencyRadio = (RadioButton) this.findViewById(R.id.radioEmergency);


        this.soundSettingContainer = (LinearLayout) findViewById(R.id.soundSettingContainer);
        this.gpsReportCheckBox = (CheckBox) this.findViewById(R.id.checkBoxGpsReport);
        this.gpsQueryCheckBox = (CheckBox) this.findViewById(R.id.checkBoxGpsQuery);
        this.ttsMsgCheckBox = (CheckBox) this.findViewById(R.id.checkBoxTTSMsg);

        this.soundModBack = (ImageView) this.findViewById(R.id.sound_mod_back);

        this.voiceGainSetting = (LinearLayout) this.findViewById(R.id.voice_gain_setting);
        this.voiceGainFeatureOn = (ImageView) this.findViewById(R.id.voice_gain_feature_on);

        this.voiceGainTitle = (TextView) this.findViewById(R.id.voice_gain_title);
        this.speakerGainContainer = (RelativeLayout) this.findViewById(R.id.speaker_gain_container);
        this.speakerSeekBar = (SeekBar) this.findViewById(R.id.seekbarSpeaker);
        this.speakerGainText = (TextView) this.findViewById(R.id.textSpeakerGain);

        // Rows dimmed by disableOtherViews and restored by hideMenu. changeName is included so it
        // can be disabled along with the rows.
        this.menuItems = new View[]{
                this.changeHeadSetting,
                this.changeNameSetting,
                this.resetPswSetting,
                this.featureOnSetting,
                this.systemSetting,
                this.systemNotice,
                this.versionCheckSetting,
                this.changeName,
                this.debugSetting,
                this.soundModSetting,
        };

        this.initializing = true;

        // Placeholder bitmap for BitmapWorkerTask while the stored picture loads; it is recycled
        // in onDestroy.
        this.defaultHeadBitmap = DeviceUtils.decodeRawBitmap(this, R.drawable.itrunk_user);

        com.bellenix.rtv.data.model.ConfigData user = MyApplication.getDataManager()
                .getUser(com.bellenix.rtv.data.model.SettingsStore.getUserId());
        // With a stored profile, the picture loads into changeHeadImage and the nickname fills the
        // field. Without one, a built-in image and a generic label are shown.
        if (user != null) {
            BitmapWorkerTask.loadInto(
                    SettingsStore.getUserId(),
                    this.defaultHeadBitmap,
                    this.changeHeadImage,
                    user.getPicFile());
            this.changeName.setText(user.summary);
        } else {
            com.bellenix.rtv.utils.Logger.log(100, TAG, "not my profile!!!");
            // just a fake
            this.changeHeadImage.setImageResource(R.drawable.itrunk_user);
            this.changeName.setText(getString(R.string.text_me));
        }

        this.changeName.setCursorVisible(false);
        // Shows the version name with a "VER_" prefix; for example, a name of "3.0" displays as
        // "VER_3.0".
        this.versionText.setText("VER_" + MyApplication.getInstance().getVersionName(true));


        // The debug row follows the app-wide flag, which revealDebugMenu can turn on.
        if (MyApplication.debugMode) {
            this.debugSetting.setVisibility(View.VISIBLE);
        } else {
            this.debugSetting.setVisibility(View.GONE);
        }

        // Each feature title turns black with a check mark when on, and heavy gray with no mark
        // when off.
        if (SettingsStore.isImpoliteMode()) {
            this.impoliteFeatureName.setTextColor(getResources().getColor(R.color.black));
            this.impoliteFeatureOn.setImageResource(R.drawable.icon_ok);
        } else {
            this.impoliteFeatureName.setTextColor(getResources().getColor(R.color.gray_heavy));
            this.impoliteFeatureOn.setImageResource(0);
        }

        // The HD codec row counts as on only for codec type 3, which showMenu also maps to the
        // high mark.
        if (SettingsStore.getCodecType() == 3) {
            this.hdAudioCodec.setTextColor(getResources().getColor(R.color.black));
            this.hdAudioCodecFeatureOn.setImageResource(R.drawable.icon_ok);
        } else {
            this.hdAudioCodec.setTextColor(getResources().getColor(R.color.gray_heavy));
            this.hdAudioCodecFeatureOn.setImageResource(0);
        }

        // Called only for its effect on the singleton; the returned instance is discarded.
        StreamingController.getInstance();

        if (MyApplication.useDorleRex) {
            this.voiceGainSetting.setVisibility(View.VISIBLE);
        } else {
            this.voiceGainSetting.setVisibility(View.GONE);
        }

        // With voice gain on, the seek bar and its label show the current speaker gain. For
        // example, a gain of 12 sets progress 12 and the text "12". With it off, the gain area is
        // hidden.
        if (StreamingController.isVoiceGainEnabled()) {
            this.voiceGainTitle.setTextColor(getResources().getColor(R.color.black));
            this.voiceGainFeatureOn.setImageResource(R.drawable.icon_ok);

            this.speakerGainContainer.setVisibility(View.VISIBLE);
            this.speakerSeekBar.setProgress(StreamingController.getSpeakerGain());
            this.speakerGainText.setText("" + StreamingController.getSpeakerGain());
        } else {
            this.voiceGainTitle.setTextColor(getResources().getColor(R.color.gray_heavy));
            this.voiceGainFeatureOn.setImageResource(0);

            this.speakerGainContainer.setVisibility(View.GONE);

        }

        // refresh version status
        this.showUpgradeInfo((HttpCheckVer.VerInfo) null);


        // Only this device type offers the external camera row; the check mark follows the
        // app-wide flag.
        if (DeviceUtils.isHct6753Device()) {
            this.useExternalCameraContainer.setVisibility(View.VISIBLE);
        } else {
            this.useExternalCameraContainer.setVisibility(View.GONE);
        }

        if (MyApplication.useExternalCamera) {
            this.useExternalCameraFeatureOn.setImageResource(R.drawable.icon_ok);
            this.useExternalCamera.setTextColor(getResources().getColor(R.color.black));
        } else {
            this.useExternalCamera.setTextColor(getResources().getColor(R.color.gray_heavy));
            this.useExternalCameraFeatureOn.setImageResource(0);
        }

        // register listeners
        {
            // back
            this.backButton.setOnClickListener(new FinishClickListener(this));

            // change head
            this.changeHeadSetting.setOnClickListener(new SettingOption1ClickListener(this));

            // reset sys psw
            this.resetPswSetting.setOnClickListener(new SettingOption3ClickListener(this));

            // feature
            this.featureOnSetting.setOnClickListener(new SettingLoadClickListener(this));

            // version check
            this.versionCheckSetting.setOnClickListener(new SettingVersionCheckClickListener(this));
            // sound mod setting
            this.soundModSetting.setOnClickListener(new SettingSoundModClickListener(this));


            // change name
            this.changeNameSetting.setOnClickListener(new SettingAccountClickListener(this));
            // Touches on the name field go to SettingAccountTouchListener.
            this.changeName.setOnTouchListener(new SettingAccountTouchListener(this));

            // change name ok
            this.changeNameOk.setOnClickListener(new NickSaveClickListener(this));
            // cancel
            this.changeNameCancel.setOnClickListener(new NickResetClickListener(this));


            // change head menu
            {
                // gallery
                this.headMenuGallery.setOnClickListener(new GalleryClickListener(this));

                // photo
                this.headMenuPhoto.setOnClickListener(new PhotoClickListener(this));

                // cancel
                this.headMenuCancel.setOnClickListener(new SettingCancelClickListener(this));
            }

            // reset psw menu
            {
                // ok
                this.resetMenuOk.setOnClickListener(new SettingResetPswClickListener(this));

                // Cancel in the reset panel goes to SettingHideClickListener.
                this.resetMenuCancel.setOnClickListener(new SettingHideClickListener(this));
            }

            this.impoliteFeatureName.setOnClickListener(new SettingFastPttClickListener(this));
            this.impoliteFeatureOn.setOnClickListener(new SettingToggleListener(this));

            this.hdAudioCodecFeatureOn.setOnClickListener(new ModeToggleListener(this));

            this.ecFeatureOn.setOnClickListener(new EchoCancelToggleListener(this));

            this.nsFeatureOn.setOnClickListener(new NoiseSuppressToggleListener(this));

            this.codecHighContainer.setOnClickListener(new ModeThreeClickListener(this));

            this.codecMiddleContainer.setOnClickListener(new ModeOneClickListener(this));

            this.codecLowContainer.setOnClickListener(new ModeZeroClickListener(this));

            this.versionCheckOk.setOnClickListener(new UpgradeClickListener(this));

            this.versionCheckCancel.setOnClickListener(new ReloadClickListener(this));

            // Taps on the title go to RevealDebugMenuClickListener.
            this.settingActivity.setOnClickListener(new RevealDebugMenuClickListener(this));

            this.debugSetting.setOnClickListener(new OpenDebugClickListener(this));

            this.useExternalCameraFeatureOn.setOnClickListener(new CameraSwitchClickListener(this));

            this.remotePushingFeatureOn.setOnClickListener(new StreamPullClickListener(this));

            this.gpsReportFeatureOn.setOnClickListener(new GpsReportClickListener(this));

            this.gpsHighAccuracyRadio.setOnCheckedChangeListener(new GpsHighAccuracyCheckedListener(this));

            this.gpsPowerSavingRadio.setOnCheckedChangeListener(new GpsPowerSavingCheckedListener(this));

            this.voiceGainFeatureOn.setOnClickListener(new StreamingClickListener(this));

            this.speakerSeekBar.setOnSeekBarChangeListener(new StreamBitrateSeekBarListener(this));

            this.systemSetting.setOnClickListener(new OpenSystemSettingsClickListener(this));

            this.systemNotice.setOnClickListener(new OpenMsgRecordClickListener(this));

            this.featureOnBack.setOnClickListener(new SyncParamsClickListener(this));

            this.soundModBack.setOnClickListener(new SettingBackClickListener(this));

            //sound mod click
            this.silentRadio.setOnCheckedChangeListener(new ChannelZeroCheckedListener(this));
            this.normalRadio.setOnCheckedChangeListener(new ChannelOneCheckedListener(this));
            this.emergencyRadio.setOnCheckedChangeListener(new ChannelTwoCheckedListener(this));
            this.gpsReportCheckBox.setOnCheckedChangeListener(new GpsReportSoundCheckedListener(this));
            this.gpsQueryCheckBox.setOnCheckedChangeListener(new GpsQuerySoundCheckedListener(this));
            this.ttsMsgCheckBox.setOnCheckedChangeListener(new ImTtsSoundCheckedListener(this));

            // Runs after the listeners are set, so the name field starts disabled and unfocused
            // until the name panel enables it.
            this.changeName.setEnabled(false);
            this.changeName.clearFocus();


            // Mini devices hide the head, password and notice rows with their dividers, enlarge
            // text to 20, and set heights directly in pixels. For example, each row becomes 70
            // pixels high and the back button 45 by 45.
            if (DeviceUtils.isMiniDevice()) {
                //hide unused items
                changeHeadSetting.setVisibility(View.GONE);
                resetPswSetting.setVisibility(View.GONE);
                changeNameIndicator.setVisibility(View.GONE);
                systemNotice.setVisibility(View.GONE);
                this.findViewById(R.id.decorator_change_head).setVisibility(View.GONE);
                this.findViewById(R.id.decorator_change_psw).setVisibility(View.GONE);
                this.findViewById(R.id.decorator_sys_notice).setVisibility(View.GONE);

                changeNameTitle.setText(getString(R.string.text_nick_myname));
                //enlarge text
                changeNameTitle.setTextSize(20f);
                changeName.setTextSize(20f);
                changeName.setClickable(false);
                versionText.setTextSize(20f);
                ((TextView) findViewById(R.id.version_check_title)).setTextSize(20f);
                ((TextView) findViewById(R.id.system_setting_title)).setTextSize(20f);
                ((TextView) findViewById(R.id.setting_feature_on_title)).setTextSize(20f);
                ((TextView) findViewById(R.id.system_notice_title)).setTextSize(20f);
                ((TextView) findViewById(R.id.setting_sound_mod_title)).setTextSize(20f);
                ((TextView) findViewById(R.id.voice_gain_title)).setTextSize(20f);

                //shrink to fit ui
                RelativeLayout bar = (RelativeLayout) this.findViewById(R.id.action_bar);
                // The layout params are changed in place and then set again, so the new 50-pixel
                // height takes effect.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
                params.height = 50;
                bar.setLayoutParams(params);

                ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

                // Hard-key mini devices hide the action bar completely and clear focus from the
                // scroll view.
                if (DeviceUtils.isHardKeyDevice()) {
                    bar.setVisibility(View.GONE);
                    scrollView.clearFocus();
                }

                settingActivity.setTextSize(23f);

                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                imageParams.width = 45;
                imageParams.height = 45;
                backButton.setLayoutParams(imageParams);

                // These heights change the existing LayoutParams objects without calling
                // setLayoutParams; they apply at the next layout pass.
                changeNameSetting.getLayoutParams().height = 70;
                featureOnSetting.getLayoutParams().height = 70;
                versionCheckSetting.getLayoutParams().height = 70;
                debugSetting.getLayoutParams().height = 70;
                systemSetting.getLayoutParams().height = 70;
                systemNotice.getLayoutParams().height = 70;
                soundModSetting.getLayoutParams().height = 70;
                voiceGainSetting.getLayoutParams().height = 70;


            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as current and resets the hard-key helper's flags before its hint is
        // shown.
        MyApplication.setCurrentActivityName("itrunkSettingActivity");
        com.bellenix.rtv.support.broadcast_receiver.delegate.HardKeyHelper.resetFlags();
        com.bellenix.rtv.support.broadcast_receiver.delegate.HardKeyHelper.showActivityHint(this, this.pageName);
        // Clears panel state when coming back, for example from the password activity opened by
        // showMenu, which leaves currentMenu non-default.
        this.currentMenu = TYPE_DEFAULT;

        // The immersive flags from onCreate are applied again only after a pause, so the first
        // resume does not set them twice.
        if (this.wasPaused) {
            if (DeviceUtils.isHct6753Device()) {
                this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            this.wasPaused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells onResume that the immersive flags must be applied again.
        this.wasPaused = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {

            // A camera result is cropped from cameraImageUri; the image URI is expected to be set
            // before the camera is launched.
            if (requestCode == REQUEST_CAMERA) {
                try {
                    if (this.cameraImageUri != null) {
                        startCrop(this.cameraImageUri);
                    } else {
                        com.bellenix.rtv.utils.Logger.log(60, TAG,
                                String.format("no valid imageUri is got from camera"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    com.bellenix.rtv.utils.Logger.log(60, TAG,
                            "onActivityResult error from camera");
                }


            } else if (requestCode == REQUEST_GALLERY) {
                try {

                    // start crop, and wait for result
                    this.cameraImageUri = data.getData();
                    startCrop(this.cameraImageUri);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CROP) {

                // Nothing happens without a crop target URI.
                if (this.cropOutputUri != null) {

                    // read ret img
                    Bitmap ret_img = null;
                    try {
                        ret_img = BitmapFactory.decodeStream(this.getContentResolver()
                                .openInputStream(this.cropOutputUri));

                        // If the crop output cannot be decoded, the source image is decoded at
                        // reduced size. inSampleSize 10 is rounded down to 8, so a 4000 by 3000
                        // photo becomes 500 by 375 in RGB_565, which is 375000 bytes at two bytes
                        // per pixel.
                        if (ret_img == null) {

                            // use camera img as a failover
                            if (this.cameraImageUri != null) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inInputShareable = true;
                                opt.inPurgeable = true;
                                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                                opt.inSampleSize = 10;

                                ret_img = BitmapFactory.decodeStream(this.getContentResolver()
                                        .openInputStream(this.cameraImageUri), null, opt);
                            }
                        }

                        // The image is shown and the panel closed before the file is saved and the
                        // profile is sent.
                        if (ret_img != null) {

                            Logger.debug(TAG,
                                    "img size: " + ret_img.getAllocationByteCount());

                            this.changeHeadImage.setImageBitmap(ret_img);
                            this.hideMenu();

                            // save img
                            String fileName = com.bellenix.rtv.utils.PicFileUtils.generateFileName();
                            com.bellenix.rtv.utils.ImageSaver.save(fileName, ret_img);
                            // A missing stored user makes setThumbFile throw; the exception is
                            // caught below and only logged.
                            com.bellenix.rtv.data.model.ConfigData user =
                                    MyApplication.getDataManager()
                                            .getUser(com.bellenix.rtv.data.model.SettingsStore.getUserId());

                            // start sync. to net
                            user.setThumbFile(fileName);
                            // The reply comes through handler; tryBeginTask then sets the
                            // TASK_CHANGE_HEAD bit that handleMessage checks to handle it.
                            MyApplication.getDataManager().updateProfile(user, this.handler);
                            this.tryBeginTask(TASK_CHANGE_HEAD);

                        } else {
                            com.bellenix.rtv.utils.Logger.log(100, TAG, "change head ret_img is null");
                        }
                    } catch (Exception e) {
                        com.bellenix.rtv.utils.Logger.log(100, TAG, e.toString());
                    }
                }
            }
        }
    }


    /**
     * Asks a crop activity for a 1:1 crop scaled to 360 by 360. The result is written as JPEG to
     * cropOutputUri instead of being returned as bitmap data. The result comes back to
     * onActivityResult with REQUEST_CROP.
     */
    private void startCrop(Uri input) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);

        intent.putExtra("scale", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cropOutputUri);
        intent.putExtra("return-data", false); // NO BITMAP
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, REQUEST_CROP);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On hard-key devices, key code 134 counts as a debug tap. Any key the helper consumes is
        // finished here, before the back handling.
        if (DeviceUtils.isHardKeyDevice()) {
            if (keyCode == 134) {
                this.revealDebugMenu();

            }
            if (com.bellenix.rtv.support.broadcast_receiver.delegate.HardKeyHelper.handleKeyCode(keyCode)) {
                return true;
            }
        }

        switch (keyCode) {
            // Back closes an open panel first, and finishes the activity only when no panel is
            // open; hard-key devices also speak a prompt.
            case KeyEvent.KEYCODE_BACK:
                if (DeviceUtils.isHardKeyDevice()) {
                    Notifier.speak(getString(R.string.text_go_back));
                }
                if (currentMenu != TYPE_DEFAULT) {
                    hideMenu();
                } else {
                    finish();
                }
                break;
            default:
                // Other keys get the default handling; back and keys the helper consumed return
                // true.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // On hard-key devices, a key release the helper claims is consumed; otherwise the default
        // handling runs.
        if (DeviceUtils.isHardKeyDevice() &&
                com.bellenix.rtv.support.broadcast_receiver.delegate.HardKeyHelper.releaseKeyCode(keyCode)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set right after super, so any message delivered later is ignored by handleMessage.
        this.destroyed = true;

        // Recycles the placeholder bitmap and drops the reference, so it is recycled only once.
        if (this.defaultHeadBitmap != null) {
            this.defaultHeadBitmap.recycle();
            this.defaultHeadBitmap = null;
        }
    }

    /**
     * True when any bit of task is set; for example, pendingTasks 6 with task 2 gives 2, which is
     * nonzero.
     */
    private boolean isTaskPending(int task) {
        return (this.pendingTasks & task) != 0;
    }

    private void clearTask(int task) {
        // Clears only the given bits; for example, 6 with task 2 becomes 4, leaving the head task
        // pending.
        this.pendingTasks &= (~task);
    }

    /**
     * Sets the bit and returns true only if it was clear. A second call for the same task returns
     * false and leaves the mask unchanged.
     */
    final boolean tryBeginTask(int task) {
        boolean ret = false;
        if (!this.isTaskPending(task)) {
            this.pendingTasks |= task;
            ret = true;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Hard-key devices speak the go-back prompt before the default back handling runs.
        if (DeviceUtils.isHardKeyDevice()) {
            Notifier.speak(getString(R.string.text_go_back));
        }
        super.onBackPressed();
    }
}
