/*
 * Fixed set holding the one device name classified as a headset.
 */
package com.bellenix.rtv.support.broadcast_receiver.bluetooth;

import java.util.HashSet;

final class HeadsetDeviceNames extends HashSet {
    HeadsetDeviceNames() {
        add("DellKing PTT Q0 Bper");
    }
}
