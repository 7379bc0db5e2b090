package com.bellenix.rtv.support.streaming;

import android.view.View;
import android.widget.AdapterView;

import com.bellenix.rtv.support.videopush.config.PushConfig;

final class ResolutionSelectListener implements AdapterView.OnItemSelectedListener {

    final FloatStreamController controller;

    ResolutionSelectListener(FloatStreamController controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        String selected = (String) controller.resolutionList.get(position);
        String[] parts = selected.split("x");
        PushConfig.videoWidth = Integer.parseInt(parts[0]);
        PushConfig.videoHeight = Integer.parseInt(parts[1]);
        controller.streamer.setSize(PushConfig.videoWidth, PushConfig.videoHeight);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
