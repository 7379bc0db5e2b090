package com.bellenix.rtv.data.event;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.im.IMDataFile;
import com.bellenix.rtv.utils.Logger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class GpsEvent extends BaseEvent {
    private int pointId;
    private long pointTime;
    private int pointLevel;
    private IMDataFile source = null;

    public GpsEvent() {
        super(3);
    }

    public GpsEvent(IMDataFile pointFile) {
        super(3, pointFile.getRecvTime());

        pointId = pointFile.state;
        pointTime = pointFile.getLocalId();
        source = pointFile;
        pointLevel = pointFile.getSubtype();
    }

    @Override
    public final byte[] serialize() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);

        byteBuffer.putInt(pointId);
        byteBuffer.putLong(pointTime);
        byteBuffer.putInt(pointLevel);
        return byteBuffer.array();
    }

    @Override
    public final void deserialize(byte[] value) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(value);
            pointId = byteBuffer.getInt();
            pointTime = byteBuffer.getLong();
            if (byteBuffer.hasRemaining()) {
                pointLevel = byteBuffer.getInt();
            }
        } catch (BufferUnderflowException e) {
            Logger.log(100, "EventIMGps", "deserialize error");
        }
    }

    @Override
    public final boolean isDuplicate(BaseEvent event) {
        return event != null
                && event.getType() == 3
                && event instanceof GpsEvent
                && ((GpsEvent) event).pointLevel == pointLevel;
    }

    @Override
    public final String getDescription() {
        if (text == null) {
            text = String.format(
                    Locale.US,
                    MyApplication.getInstance().getString(R.string.event_notice_gps));
        }

        return text;
    }

    @Override
    public final Object getSource() {
        if (source == null) {
            source = (IMDataFile) MyApplication.getDataManager().findImData(pointId, pointTime);
        }

        return source;
    }

    @Override
    public final int getLevel() {
        return getSource() != null ? source.getSubtype() : 0;
    }
}
