package com.bellenix.rtv.data.model;

import android.provider.BaseColumns;

public abstract class ImTable implements BaseColumns {
    /**
     * 根据ID，生成实际的表名称.
     * @param tableId ID
     * @return 表名称
     */
    public static String getTableName(int tableId){
        // For example, tableId 7 gives "imtable_of_7".
        return "imtable_of_" + String.valueOf(tableId);
    }
}
