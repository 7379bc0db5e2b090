package com.bellenix.rtv.data.model;

import android.provider.BaseColumns;

public abstract class PttTable implements BaseColumns {
    /**
     * 根据群组ID，生成实际的数据表名称
     * @param tgid 群组ID
     * @return 数据表名称
     */
    public static String getTableName(int tgid){
        // There is no separator before the ID: tgid 12 gives "ptttable_for_tg12".
        return "ptttable_for_tg" + String.valueOf(tgid);
    }
}
