package com.bellenix.rtv.support.voice;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.utils.PrefUtils;

/**
 * 声音模式(0 静音, 1 普通, 2 紧急)和提示音开关, 保存在 PrefUtils 中
 */
public final class SoundManager {

    private static SoundManager instance;

    public int mode;
    public boolean gpsReportSound;
    public boolean gpsQuerySound;
    public boolean imTtsSound;
    private ToneGenerator toneGenerator;

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundManager() {
        mode = PrefUtils.getInt("prefix_int_sound_mode", 1);
        gpsReportSound = PrefUtils.getBoolean("prefix_boolean_gps_report_sound", true);
        gpsQuerySound = PrefUtils.getBoolean("prefix_boolean_gps_query_sound", true);
        imTtsSound = PrefUtils.getBoolean("prefix_boolean_im_tts_sound", true);
    }

    public final void setSoundMode(int mode) {
        this.mode = mode;
        PrefUtils.putInt("prefix_int_sound_mode", mode);
    }

    /**
     * 256 新消息/事件, 514 GPS上报已确认, 515 GPS查询已回复; 只在普通模式下响
     */
    public final synchronized void play(int type) {
        if (mode != 1) {
            return;
        }
        switch (type) {
            case 256:
                Ringtone ringtone = RingtoneManager.getRingtone(MyApplication.getInstance(),
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) { // 没有设置通知铃声时不响
                    ringtone.play();
                }
                return;
            case 514:
                if (!gpsReportSound) {
                    return;
                }
                break;
            case 515:
                if (!gpsQuerySound) {
                    return;
                }
                break;
            default:
                return;
        }
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 150);
    }
}
