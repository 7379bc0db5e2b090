package com.bellenix.rtv.data;

import com.bellenix.rtv.data.model.DataCache;
import com.bellenix.rtv.data.model.DataDbThread;
import com.bellenix.rtv.data.remote.DataHttpManager;

// 数据访问抽象
public final class DataAccessor {
    public DataManager dataComponent;

    public DataAccessor(DataManager component) {
        this.dataComponent = component;
    }

    public final DataCache getChannelStore() {
        return this.dataComponent.getCache();
    }

    public final DataDbThread getSettingsStore() {
        return this.dataComponent.getWorker();
    }

    public final DataHttpManager getHttpManager() {
        return this.dataComponent.getHttpManager();
    }
}
