package com.bellenix.rtv.data;

import android.os.Handler;

import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.data.model.ChannelConfig2;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigBase;
import com.bellenix.rtv.data.model.ConfigData;

import java.io.File;
import java.util.ArrayList;

public interface DataRepository {

    public int addChannel(final String groudId, final String name, final Handler handler);

    public ConfigData getChannelTep(int index);
    public IMData getChannelTep(int groupId,long lastQueryTime);

    public void resetChannels();
    public void reorderChannels(int fromPos,int [] indexes,Handler handler);
    public void moveChannels(int fromPos, int toPos);
    public void moveChannels(int fromPos, int toPos, Handler handler);
    public void moveChannels(int fromPos, int toPos,Handler handler, byte status);

    public void deleteChannels(int pos,Handler handler, byte position);
    public void deleteChannels(int pos,Handler handler);

    public void updateChannelConfig(int pos, ChannelConfig2 config);
    public void setChannelEnabled(int pos, boolean enabled);

    public void loadChannels(Handler handler);
    public void loadChannels(Handler handler, byte type);
    public void exportChannels(final Handler handler, final int ntype, final String groupName, final File file);
    public void importChannels(final Handler handler, final String filePath);
    public void importChannelGroups(Handler handler, String filePath);

    public void updateChannelState(ChannelState data, Handler handler);
    public void updateChannelTep(final ConfigData data, final Handler handler);
    public void updateChannelTep(IMData data);
    public void updateChannelTep(ConfigData data);

    public void findChannelGroups(String str, Handler handler);
    public void addChannelGroup(String value1, String value2, String value3, Handler handler);
    public void addChannelGroup(String value1, int[] indexes, Handler handler);
    public void addChannelGroup(ArrayList list);


    public void deleteChannelGroup(int pos, Handler handler,byte position);
    public void deleteChannelGroup(int pos, Handler handler);
    public void deleteChannelGroup(int[] indexes);
    public void deleteChannelGroup(int[] indexes, Handler handler);

    public void updateChannelGroup(int[] indexes, int id, String value1, String value2, String value3);
    public void updateChannelGroup(String value1, String value2, String value3, Handler handler);

    public void reorderChannelGroups(int[] fromPos,int[] toPos);
    public void reorderChannelGroups(int pos, int[] indexes, Handler handler);
    public void moveChannelGroup(int fromPos, int toPos, Handler handler);

    public boolean isGroupMember(int group, int primary, int foreign, int moduleId);
    public boolean isGroupMember(ConfigData channel);

    public ArrayList getChannelGroups();

    public void removeChannelGroup(int pos);
    public void removeChannel(int pos);
    public void selectChannel(int pos);
    public void clearFavorite(int pos);

    public void clearChannelGroups(Handler handler);
    public void clearChannelGroups(Handler handler, byte containerId);
    public void clearChannelGroups(ArrayList activeChannels);

    public void updateChannelGroup(String oldName, String newName, Handler handler);

    public ChannelState getChannelState(int pos);
    public void setGroupCount(int pos, int count);
    public void setChannelGroup(int pos, int group);
    public void refreshChannelGroups(Handler handler);
    public void refreshChannels();

    public boolean hasChannelGroup();

    public ArrayList getActiveChannels();
    public ArrayList getChannels();
    public ArrayList getFavoriteChannels();
    public ArrayList getChannelGroups(int pos, int count);

    public void loadChannelGroups(Handler handler);
    public ConfigBase getChannelTepEntity(int pos, int protocol);
    public int getGroupCount(int group);
    public int getChannelCount(int group);
    public int getChannelIndex(int id);
    public int[] getChannelGroupProfileIds(int group);

    public ArrayList getChannelFlags(int member, int groupMember);
    public ConfigData getChannelById(int id);
    public ArrayList getFavoriteForwardIDs(int fileIndexId, int size);

    public void setFavorite(int pos);
    public int getChannelGroupId(int group);

}
