package com.bellenix.rtv.gui.activity;

import android.view.View;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.utils.DeviceUtils;

final class SettingLoadClickListener implements View.OnClickListener {
    final itrunkSettingActivity activity;

    SettingLoadClickListener(itrunkSettingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        boolean z;
        itrunkSettingActivity itrunksettingactivity = this.activity;
        this.activity.featureSetting = SettingsStore.getParamValue(15);
        itrunksettingactivity.featureSettingOriginal = itrunksettingactivity.featureSetting;
        switch (SettingsStore.getParamValue(15)) {
            case 1:
            case 2:
            case 3:
                z = true;
                break;
            case 4:
            case 5:
                z = false;
                break;
            default:
                z = true;
                break;
        }
        if (z) {
            this.activity.featureCheckIcon.setImageResource(R.drawable.icon_ok);
            this.activity.featureLabel.setTextColor(this.activity.getResources().getColor(R.color.black));
        } else {
            this.activity.featureCheckIcon.setImageResource(0);
            this.activity.featureLabel.setTextColor(this.activity.getResources().getColor(R.color.gray_heavy));
        }
        this.activity.gpsSetting = SettingsStore.getParamValue(1);
        this.activity.gpsSettingOriginal = this.activity.gpsSetting;
        if (this.activity.gpsSetting == 1) {
            this.activity.gpsLabel.setTextColor(this.activity.getResources().getColor(R.color.black));
            this.activity.gpsCheckIcon.setImageResource(R.drawable.icon_ok);
            if (!DeviceUtils.isVoicePromptDevice()) {
                this.activity.gpsOptionGroup.setVisibility(0);
            }
        } else {
            this.activity.gpsLabel.setTextColor(this.activity.getResources().getColor(R.color.gray_heavy));
            this.activity.gpsCheckIcon.setImageResource(0);
            this.activity.gpsOptionGroup.setVisibility(8);
        }
        if (MyApplication.gpsHighAccuracy) {
            this.activity.gpsHighAccuracyRadio.setChecked(true);
        } else {
            this.activity.gpsPowerSavingRadio.setChecked(true);
        }
        if (!SettingsStore.isParamFlagSet(1)) {
            this.activity.gpsCheckIcon.setBackgroundColor(this.activity.getResources().getColor(R.color.gray_heavy));
            this.activity.gpsCheckIcon.setEnabled(false);
        }
        if (!SettingsStore.isParamFlagSet(15)) {
            this.activity.featureCheckIcon.setBackgroundColor(this.activity.getResources().getColor(R.color.gray_heavy));
            this.activity.featureCheckIcon.setEnabled(false);
        }
        this.activity.italk_setting_enter_(4);
        if (DeviceUtils.isVoicePromptDevice()) {
            Notifier.announce(this.activity.getString(R.string.text_function_setting));
        }
    }
}
