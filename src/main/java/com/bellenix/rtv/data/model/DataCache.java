/*
 * Keeps in-memory state shared across threads: image tasks and stream profiles keyed by id,
 * per-profile slot histories and message buckets, integer counters, id arrays and a recent-event
 * list. Whenever this class touches a collection it locks on that collection. The per-profile
 * SlotHistory and HistoryBucket objects also lock on themselves, and where both locks are held
 * together the map lock is taken first. Tasks, profiles and slots get resetChanges before they are
 * stored, so the cached copy starts with no pending changes. clearAll empties everything.
 */
package com.bellenix.rtv.data.model;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.event.BaseEvent;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.support.state.TalkGroupFsm;
import com.bellenix.rtv.utils.IdListBuilder;

import java.util.ArrayList;

public final class DataCache {
    /**
     * Image tasks keyed by their id; a put replaces any entry with the same id.
     */
    final SparseArray tasks = new SparseArray();
    public final ArrayList recentItems = new ArrayList();
    final SparseArray profiles = new SparseArray();
    final SparseArray slotHistories = new SparseArray();
    final SparseArray messageBuckets = new SparseArray();
    final SparseArray intArrays = new SparseArray();
    final SparseIntArray counters = new SparseIntArray();
    final ArrayList recentList = new ArrayList();
    int nextSeq = 1;
    final int maxSize;

    public DataCache() {
        maxSize = 1073741824;
    }

    public final ImageConfig getTask(int id) {
        ImageConfig imageConfig;
        synchronized (this.tasks) {
            imageConfig = (ImageConfig) this.tasks.get(id);
        }
        return imageConfig;
    }

    public final void addTask(ImageConfig info) {
        info.resetChanges();
        synchronized (this.tasks) {
            this.tasks.put(info.id, info);
        }
    }

    /**
     * Returns every task whose height is still zero, in ascending id order, or null when no tasks
     * are stored. wantCount equals the map size, so the cap never cuts the scan short, and an
     * empty list means no task has height zero.
     */
    public final ArrayList getIdleTasks() {
        ArrayList pendingTasks = new ArrayList();
        synchronized (this.tasks) {
            int wantCount = this.tasks.size() - 1 + 1;
            if (wantCount <= 0 || this.tasks.size() == 0) {
                pendingTasks = null;
                return pendingTasks;
            }
            int pendingCounter = 0;
            int pendingLimit = 0;
            for (int i = 0; i < this.tasks.size(); i++) {
                ImageConfig info = (ImageConfig) this.tasks.valueAt(i);
                if (info.height == 0) {
                    pendingCounter++;
                    if (pendingCounter > 0) {
                        pendingTasks.add(info);
                        pendingLimit++;
                        if (pendingLimit >= wantCount) {
                            break;
                        }
                    }
                }
            }
            return pendingTasks;
        }
    }

    public final void removeTask(int id) {
        synchronized (this.tasks) {
            this.tasks.delete(id);
        }
    }

    public final StreamConfig getProfile(int id) {
        synchronized (this.profiles) {
            StreamConfig cfg = (StreamConfig) this.profiles.get(id);
            return cfg;
        }
    }

    /**
     * After the profile is stored, the talk-group state machine registered under the same id, if
     * there is one, is sent a fixed message code. This happens outside the profiles lock.
     */
    public final void addProfile(StreamConfig info) {
        info.resetChanges();
        synchronized (this.profiles) {
            this.profiles.put(info.id, info);
        }
        TalkGroupFsm fsm = (TalkGroupFsm) MyApplication.findPttFsm(info.id);
        if (fsm != null) {
            fsm.dispatchMessage(Message.obtain((Handler) null, 603979779));
        }
    }

    public final void removeProfile(int id) {
        synchronized (this.profiles) {
            this.profiles.remove(id);
        }
    }

    /**
     * Pages through visible profiles, meaning those whose state is not 2 and for which hasItem
     * accepts the current user id. Offset is one-based and counts only visible profiles, and an
     * offset of zero or less returns null. A negative pageSize means the rest of the map, worked
     * out from the total size rather than the visible count: with 5 profiles and offset 3 it
     * becomes 5 - 3 + 1 = 3, giving visible profiles 3 to 5.
     */
    public final ArrayList listProfiles(int offset, int pageSize) {
        ArrayList streamConfigs = null;
        if (offset > 0) {
            ArrayList list = new ArrayList();
            synchronized (this.profiles) {
                if (pageSize < 0) {
                    pageSize = this.profiles.size() - offset + 1;
                }
                // Null for an empty map or a non-positive page size; an empty list when nothing
                // passes the filter.
                if (pageSize <= 0 || this.profiles.size() == 0) {
                    streamConfigs = null;
                } else {
                    int visible = 0;
                    int added = 0;
                    for (int i = 0; i < this.profiles.size(); i++) {
                        StreamConfig stream = (StreamConfig) this.profiles.valueAt(i);
                        if (stream.getState() != 2 && stream.hasItem(SettingsStore.getUserId())) {
                            visible++;
                            if (visible >= offset) {
                                list.add(stream);
                                added++;
                                if (added >= pageSize) {
                                    break;
                                }
                            }
                        }
                    }
                    streamConfigs = list;
                }
            }
        }
        return streamConfigs;
    }

    /**
     * Histories and buckets are emptied before their maps drop them, so a caller still holding one
     * sees it empty rather than stale.
     */
    protected final void clearAll() {
        synchronized (this.tasks) {
            this.tasks.clear();
        }
        synchronized (this.profiles) {
            this.profiles.clear();
        }
        synchronized (this.slotHistories) {
            for (int i = 0; i < this.slotHistories.size(); i++) {
                SlotHistory history = (SlotHistory) this.slotHistories.valueAt(i);
                history.clear();
            }
            this.slotHistories.clear();
        }
        synchronized (this.messageBuckets) {
            for (int i2 = 0; i2 < this.messageBuckets.size(); i2++) {
                HistoryBucket bucket = (HistoryBucket) this.messageBuckets.valueAt(i2);
                bucket.clear();
            }
            this.messageBuckets.clear();
        }
        synchronized (this.intArrays) {
            this.intArrays.clear();
        }
        synchronized (this.counters) {
            this.counters.clear();
        }
        synchronized (this.recentList) {
            this.recentList.clear();
        }
        synchronized (this.recentItems) {
            this.recentItems.clear();
        }
    }

    /**
     * A missing key reads as 0.
     */
    public final int getCounter(int key) {
        synchronized (this.counters) {
            return this.counters.get(key, 0);
        }
    }

    public final void setCounter(int key, int value) {
        synchronized (this.counters) {
            this.counters.put(key, value);
        }
    }

    /**
     * Returns the stored builder's toArray result, or null if nothing was ever set for the key.
     */
    public final int[] getOffsets(int key) {
        synchronized (this.intArrays) {
            IdListBuilder builder = (IdListBuilder) this.intArrays.get(key);
            if (builder != null) {
                int[] ids = builder.toArray();
                return ids;
            }
            return null;
        }
    }

    /**
     * Creates the builder the first time a key is used, then replaces its contents through setAll.
     */
    public final void setOffsets(int key, int[] values) {
        synchronized (this.intArrays) {
            IdListBuilder builder = (IdListBuilder) this.intArrays.get(key);
            if (builder == null) {
                builder = new IdListBuilder();
                this.intArrays.put(key, builder);
            }
            builder.setAll(values);
        }
    }

    /**
     * First, when the profile exists and its getGroup value is below the entity id, the entity id
     * is passed to setRateIndex.
     */
    public final void putSlot(int profileId, ChannelConfig2 entity) {
        entity.resetChanges();
        StreamConfig profile = getProfile(profileId);
        if (profile != null && profile.getGroup() < entity.id) {
            profile.setRateIndex(entity.id);
        }
        SlotHistory history;
        synchronized (this.slotHistories) {
            history = (SlotHistory) this.slotHistories.get(profileId);
            if (history == null) {
                history = new SlotHistory();
                this.slotHistories.put(profileId, history);
            }
        }
        // An entity with a positive pageCount is filed under that index, gets an id-to-index link
        // and leaves the pending set. Otherwise it waits in pending under its id. Example: id 7
        // with pageCount 0 goes to pending, and a later put of id 7 with pageCount 12 stores it at
        // index 12 and removes it from pending.
        synchronized (history) {
            if (entity.pageCount > 0) {
                history.slotsByIndex.put(entity.pageCount, entity);
                history.indexByKey.put(entity.id, entity.pageCount);
                if (history.pending.size() > 0) {
                    history.pending.remove(entity.id);
                }
            } else {
                history.pending.put(entity.id, entity);
            }
        }
    }

    /**
     * Finds the history under the map lock, then resolves the key under the history's own lock.
     */
    public final ChannelConfig2 getSlot(int profileId, int key) {
        SlotHistory history;
        synchronized (this.slotHistories) {
            history = (SlotHistory) this.slotHistories.get(profileId);
        }
        return history != null ? history.getSlot(key) : null;
    }

    /**
     * With clear set, empties the history. Otherwise it drops all pending slots and keeps only the
     * 20 entries with the highest indices, since the sparse array is sorted and removeAt(0) takes
     * the lowest. It then rebuilds the id links for the survivors. Example: indices 1 to 25 lose 1
     * to 5.
     */
    public final void trimSlots(int profileId, boolean clear) {
        synchronized (this.slotHistories) {
            SlotHistory history = (SlotHistory) this.slotHistories.get(profileId);
            if (history != null) {
                if (clear) {
                    history.clear();
                } else {
                    synchronized (history) {
                        history.pending.clear();
                        history.indexByKey.clear();
                        while (history.slotsByIndex.size() > 20) {
                            history.slotsByIndex.removeAt(0);
                        }
                        for (int i = 0; i < history.slotsByIndex.size(); i++) {
                            ChannelConfig2 entity = (ChannelConfig2) history.slotsByIndex.valueAt(i);
                            history.indexByKey.put(entity.id, entity.pageCount);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects up to limit of the highest-index slots by walking downward and inserting each at
     * the front, so the list ends in ascending index order; five slots with limit 3 give positions
     * 2, 3 and 4. Because the count is checked after adding, a limit of zero or less still returns
     * one slot. A missing history returns null.
     */
    public final ArrayList listSlots(int profileId, int limit) {
        SlotHistory history;
        ArrayList result;
        synchronized (this.slotHistories) {
            history = (SlotHistory) this.slotHistories.get(profileId);
        }
        if (history != null) {
            ArrayList list = new ArrayList();
            int count = 0;
            for (int i = history.size() - 1; i >= 0; i--) {
                list.add(0, history.getSlotAt(i));
                count++;
                if (count >= limit) {
                    break;
                }
            }
            result = list;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Counts only indexed slots, not pending ones.
     */
    public final int getSlotCount(int profileId) {
        SlotHistory history;
        synchronized (this.slotHistories) {
            history = (SlotHistory) this.slotHistories.get(profileId);
        }
        return history == null ? 0 : history.size();
    }

    /**
     * Returns a snapshot copy so callers can iterate without holding the lock.
     */
    public final ArrayList copyRecent() {
        ArrayList arrayList;
        synchronized (this.recentList) {
            arrayList = new ArrayList(this.recentList);
        }
        return arrayList;
    }

    /**
     * New events go to the front. An event already present by equals is neither added again nor
     * moved.
     */
    public final void addRecent(BaseEvent event) {
        synchronized (this.recentList) {
            if (!this.recentList.contains(event)) {
                this.recentList.add(0, event);
            }
        }
    }

    /**
     * Files the message in the bucket chosen by its state field, keyed by local id. A null message
     * is ignored, and a repeated local id replaces the earlier entry.
     */
    public final void addBucketEntry(IMData info) {
        if (info != null) {
            synchronized (this.messageBuckets) {
                HistoryBucket bucket = (HistoryBucket) this.messageBuckets.get(info.state);
                if (bucket == null) {
                    bucket = new HistoryBucket();
                    this.messageBuckets.put(info.state, bucket);
                }
                synchronized (bucket) {
                    HistoryBucket historyBucket = bucket;
                    historyBucket.entriesByTime.put(info.getLocalId(), info);
                }
            }
        }
    }

    /**
     * Lists a profile's messages from highest local id to lowest, or null when the bucket is
     * missing or empty.
     */
    public final ArrayList getBucketList(int profileId) {
        HistoryBucket bucket;
        synchronized (this.messageBuckets) {
            bucket = (HistoryBucket) this.messageBuckets.get(profileId);
        }
        if (bucket == null || bucket.size() == 0) {
            ArrayList arrayList = null;
            return arrayList;
        }
        ArrayList list = new ArrayList();
        for (int i = bucket.size() - 1; i >= 0; i--) {
            list.add(bucket.getEntryAt(i));
        }
        return list;
    }

    public final int getBucketSize(int profileId) {
        HistoryBucket bucket;
        synchronized (this.messageBuckets) {
            bucket = (HistoryBucket) this.messageBuckets.get(profileId);
        }
        return bucket != null ? bucket.size() : 0;
    }

    public final IMData getBucketEntry(int profileId, long localId) {
        HistoryBucket bucket;
        synchronized (this.messageBuckets) {
            bucket = (HistoryBucket) this.messageBuckets.get(profileId);
        }
        if (bucket == null || bucket.size() == 0) {
            return null;
        }
        return bucket.getEntry(localId);
    }

    /**
     * With clear set, empties the bucket; otherwise it keeps the 20 entries with the highest local
     * ids, dropping from the low end.
     */
    public final void trimBucket(int profileId, boolean clear) {
        synchronized (this.messageBuckets) {
            HistoryBucket bucket = (HistoryBucket) this.messageBuckets.get(profileId);
            if (bucket != null) {
                if (clear) {
                    bucket.clear();
                } else {
                    synchronized (bucket) {
                        while (bucket.entriesByTime.size() > 20) {
                            bucket.entriesByTime.removeAt(0);
                        }
                    }
                }
            }
        }
    }
}
