/*
 * A page of red envelope claim records plus an Info with counts; either field stays null when its
 * key is missing.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 红包领取记录列表
 */
public class LiveRedEnvelopesRecordResponse implements Serializable {
    public List<LiveRedEnvelopesRecord> items;
    public Info info;

    /**
     * 已领取个数 / 红包总个数
     */
    public static class Info implements Serializable {
        /**
         * The Gson annotation maps this field to "fold_count"; count has no annotation and is read
         * from "count".
         */
        @SerializedName("fold_count")
        public int foldCount;
        public int count;
    }
}
