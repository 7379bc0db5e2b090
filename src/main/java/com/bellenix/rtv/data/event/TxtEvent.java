package com.bellenix.rtv.data.event;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.im.IMDataText;
import com.bellenix.rtv.utils.Logger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class TxtEvent extends BaseEvent {
    private int textId;
    private long textTime;
    private int textLevel;
    private IMDataText source = null;

    public TxtEvent() {
        super(1);
    }

    public TxtEvent(IMDataText textFile) {
        super(1, textFile.getRecvTime());

        textId = textFile.state;
        textTime = textFile.getLocalId();
        source = textFile;
        textLevel = textFile.getSubtype();
    }

    @Override
    public final byte[] serialize() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);

        byteBuffer.putInt(textId);
        byteBuffer.putLong(textTime);
        byteBuffer.putInt(textLevel);
        return byteBuffer.array();
    }

    @Override
    public final void deserialize(byte[] value) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(value);
            textId = byteBuffer.getInt();
            textTime = byteBuffer.getLong();
            if (byteBuffer.hasRemaining()) {
                textLevel = byteBuffer.getInt();
            }
        } catch (BufferUnderflowException e) {
            Logger.log(100, "EventIMTxt", "deserialize error");
        }
    }

    @Override
    public final boolean isDuplicate(BaseEvent event) {
        return event != null
                && event.getType() == 1
                && event instanceof TxtEvent
                && ((TxtEvent) event).textLevel == textLevel;
    }

    @Override
    public final String getDescription() {

        if (text == null) {
            text = String.format(
                    Locale.US,
                    MyApplication.getInstance().getString(R.string.event_notice_txt));
        }

        return text;
    }

    @Override
    public final Object getSource() {
        if (source == null) {
            source = (IMDataText) MyApplication.getDataManager().findImData(textId, textTime);
        }

        return source;
    }

    @Override
    public final int getLevel() {
        return getSource() != null ? source.getSubtype() : 0;
    }
}
