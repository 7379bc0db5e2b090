package com.bellenix.rtv.support.analog;

import android.os.Handler;

public interface AnalogFsm {
    void openTalkies();

    void closeTalkies();

    void doAttach();

    void increaseVolume();

    void decreaseVolume();

    void txOn();

    void txOff();

    void setHandler(Handler handler);
}
