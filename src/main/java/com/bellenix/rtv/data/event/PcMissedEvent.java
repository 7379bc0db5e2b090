package com.bellenix.rtv.data.event;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;

import java.nio.ByteBuffer;
import java.util.Locale;

public final class PcMissedEvent extends BaseEvent {
    int pcId;

    public PcMissedEvent(long time, int id) {
        super(2);

        setTime(time);
        pcId = id;
    }

    public PcMissedEvent() {
        super(2);
    }

    @Override
    public final byte[] serialize() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);

        byteBuffer.putInt(pcId);
        return byteBuffer.array();
    }

    @Override
    public final int getLevel() {
        return pcId;
    }

    @Override
    public final void deserialize(byte[] value) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(value);
        pcId = byteBuffer.getInt();
    }

    @Override
    public final boolean isDuplicate(BaseEvent event) {
        return event != null
                && event.getType() == 2
                && event instanceof PcMissedEvent
                && pcId == ((PcMissedEvent) event).pcId;
    }

    @Override
    public final String getDescription() {
        if (text == null) {
            text = String.format(
                    Locale.US,
                    MyApplication.getInstance().getString(R.string.event_notice_pc_missed));
        }

        return text;
    }

    @Override
    public final Object getSource() {
        return null;
    }
}
