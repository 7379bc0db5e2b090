/*
 * Parses a GPS control body into an id, two type bytes, an ident, an IPv4 address rendered as
 * dotted text, and two ports widened to unsigned values.
 */
package com.bellenix.rtv.support.message;

import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * GPS控制消息
 */
public final class GpsControlMsg extends MessageBase {
    public GpsControlMsg(byte[] payload) {
        ByteBuffer buffer = wrapBody(payload);
        if (buffer == null) {
            return;
        }
        try {
            id = buffer.getInt();
            typeA = buffer.get();
            typeB = buffer.get();
            ident = buffer.getInt();
            int ip = buffer.getInt();
            address = String.format(Locale.US, "%d.%d.%d.%d",
                    Integer.valueOf(ip >> 24 & 0xFF),
                    Integer.valueOf(ip >> 16 & 0xFF),
                    Integer.valueOf(ip >> 8 & 0xFF),
                    Integer.valueOf(ip >> 0 & 0xFF));
            portA = buffer.getShort();
            if (portA < 0) {
                // Converts the signed short to its unsigned value: a raw -1 becomes 65535, so the
                // port stays in 0 to 65535.
                portA = portA + (0xFFFF + 1);
            }
            portB = buffer.getShort();
            if (portB < 0) {
                portB = portB + (0xFFFF + 1);
            }
            parsed = true;
        } catch (BufferUnderflowException e) {
            Logger.log(80, "MSG_D_GPS_CONTROL", "parse error: " + DeviceUtils.bytesToHexString(payload));
        }
    }

    public int id;
    public byte typeA;
    public byte typeB;
    public int ident;
    public String address; //IP地址
    public int portA; //A端口
    public int portB; //B端口
}
