package com.bellenix.rtv.data.event;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.im.IMDataSysNotice;
import com.bellenix.rtv.utils.Logger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class SysNoticeEvent extends BaseEvent {
    private int sourceId;
    private long sourceTime;
    private int sourceLevel;
    private IMDataSysNotice source = null;

    public SysNoticeEvent() {
        super(4);
    }

    public SysNoticeEvent(IMDataSysNotice sysNotice) {
        super(4, sysNotice.getRecvTime());

        sourceId = sysNotice.state;
        sourceTime = sysNotice.getLocalId();
        source = sysNotice;
        sourceLevel = sysNotice.getSubtype();
    }

    @Override
    public final byte[] serialize() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);

        byteBuffer.putInt(sourceId);
        byteBuffer.putLong(sourceTime);
        byteBuffer.putInt(sourceLevel);
        return byteBuffer.array();
    }

    @Override
    public final void deserialize(byte[] value) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(value);
            sourceId = byteBuffer.getInt();
            sourceTime = byteBuffer.getLong();
            if (byteBuffer.hasRemaining()) {
                sourceLevel = byteBuffer.getInt();
            }
        } catch (BufferUnderflowException e) {
            Logger.log(100, "EventIMSysNotice", "deserialize error");
        }
    }

    @Override
    public final boolean isDuplicate(BaseEvent event) {

        return false;
    }

    @Override
    public final String getDescription() {
        if (text == null) {
            text = String.format(
                    Locale.US,
                    MyApplication.getInstance().getString(R.string.event_notice_sys_notice));
        }

        return text;
    }

    @Override
    public final Object getSource() {
        if (source == null) {
            source = (IMDataSysNotice) MyApplication.getDataManager().findImData(sourceId, sourceTime);
        }

        return source;
    }

    @Override
    public final int getLevel() {
        return getSource() != null ? source.getSubtype() : 0;
    }
}
