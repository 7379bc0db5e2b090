/*
 * One chat row: message data plus list type and send status. Status 0 marks an incoming row, and
 * time copies the local id, staying 0 without a message.
 */
package com.bellenix.rtv.gui.adapter;

import com.bellenix.rtv.data.im.IMData;

public final class ChatMessageItem {
    public int type;
    public IMData message;
    public boolean isSelf;
    public int status;
    public long time;
    public ChatMessageItem(int type, int status, IMData message) {
        this.type = type;
        this.message = message;
        this.isSelf = (status != 0);
        this.status = status;
        if (null != this.message) {
            this.time = this.message.getLocalId();
        }
    }
}
