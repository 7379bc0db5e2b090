/*
 * Rebuilds a TalkGroupAdapter's allGroups and displayList from a new list of GroupItems while
 * holding the adapter's lock. Displayed items that are still present keep their order, and new
 * ones are appended. Items with currentId go into allGroups but not into the display list. Radio
 * mode and frequencies are set on each group by device type, and LoadDoneRunnable is then posted
 * to the activity's UI thread.
 */
package com.bellenix.rtv.gui.adapter;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.ChannelConfig;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.utils.DeviceUtils;

import java.util.ArrayList;

final class LoadGroupsTask implements Runnable {
    final TalkGroupAdapter owner;
    final ArrayList newList;

    LoadGroupsTask(TalkGroupAdapter owner, ArrayList list) {
        this.owner = owner;
        this.newList = list;
    }

    @Override
    public final void run() {
        // Locking on owner.lock keeps this rebuild from interleaving with other code that locks
        // the same object.
        synchronized (owner.lock) {
            owner.allGroups.clear();
            ArrayList oldList = new ArrayList();

            // Keeps displayed items found in newList in their current order, except the one with
            // currentId. An empty newList leaves oldList empty, so the display is cleared.
            if (newList.size() > 0) {
                for (int i = 0; i < owner.displayList.size(); i++) {
                    int position = owner.indexOfItem((GroupItem) owner.displayList.get(i), newList);
                    if (position != -1 && ((GroupItem) owner.displayList.get(i)).group.id != owner.currentId) {
                        oldList.add(owner.displayList.get(i));
                    }
                }
            }

            ConfigData configData = MyApplication.getDataManager().getUser(SettingsStore.getUserId());

            for (int i = 0; i < newList.size(); i++) {
                GroupItem item = (GroupItem) newList.get(i);
                // 按设备类型设置组的频率模式
                if (item.group != null && DeviceUtils.hasDmr()) {
                    // On DMR devices the groups alternate by index: i=0 gets FLAG_A_OFF with the
                    // first frequency, i=1 gets FLAG_A_ON with the second, and i=2 is off again.
                    if (i % 2 == 0) {
                        item.group.getRadioStatus().setMode(ChannelConfig.FLAG_A_OFF);
                        item.group.getRadioStatus().setRxFrequency(
                                "409.025000");
                        item.group.getRadioStatus().setTxFrequency(
                                "409.025000");
                    } else {
                        item.group.getRadioStatus().setMode(ChannelConfig.FLAG_A_ON);
                        item.group.getRadioStatus().setRxFrequency(
                                "425.125000");
                        item.group.getRadioStatus().setTxFrequency(
                                "425.125000");
                    }
                } else if (item.group != null && DeviceUtils.isP3()) {
                    item.group.getRadioStatus().setMode(ChannelConfig.FLAG_A_ON);
                    item.group.getRadioStatus().setRxFrequency(
                            "425.125000");
                    item.group.getRadioStatus().setTxFrequency(
                            "425.125000");
                }

                // With no config for the user, nothing is added to allGroups or appended, so only
                // the retained items stay displayed.
                if (item.group != null && configData != null) {
                    // 排除自己
                    if (item.group.id != configData.width) {

                        if (item.group.id != owner.currentId) {
                            // 已在列表中的替换原位置，否则加到后面
                            int position = owner.indexOfItem(item, oldList);
                            // Replacing at the found index swaps in the new GroupItem object
                            // without moving it.
                            if (position != -1) {
                                oldList.set(position, item);
                            } else {
                                oldList.add(item);
                            }
                        }

                        // 加入可切换的组列表
                        owner.allGroups.add(item);
                    } else {
                        // 列表中包含本机
                        owner.selfInList = true;
                    }
                }
            }

            owner.displayList = oldList;

            // Without an activity the lists still change, but no refresh is posted.
            if (owner.activity != null) owner.activity.runOnUiThread(new LoadDoneRunnable(this));
        }
    }
}
