/*
 * List entry wrapping a ChannelState in a public, reassignable field.
 */
package com.bellenix.rtv.gui.adapter;

import com.bellenix.rtv.data.model.ChannelState;

public final class GroupItem {

    public ChannelState group;

    public GroupItem(ChannelState group) {
        this.group = group;
    }
}
