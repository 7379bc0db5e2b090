/*
 * Fixed set holding the one device name classified as a mic.
 */
package com.bellenix.rtv.support.broadcast_receiver.bluetooth;

import java.util.HashSet;

final class MicDeviceNames extends HashSet {
    MicDeviceNames() {
        add("DellKing PTT Mic");
    }
}
