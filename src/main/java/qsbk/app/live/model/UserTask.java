/*
 * User task read through Gson from either long or short JSON keys, with each field accepting both
 * names as alternates. Status values are described by TaskStatus, whose convert method turns them
 * into localized labels.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;

// 用户任务
public class UserTask implements Serializable {
    /**
     * Alternate names let one class read both a full response and a compact one, for example
     * "type" or "t".
     */
    @SerializedName(value = "type", alternate = "t")
    public int type;
    @SerializedName(value = "desc", alternate = "de")
    public String desc;
    @SerializedName(value = "count", alternate = "c")
    public long count;
    @SerializedName(value = "status", alternate = "s")
    public int status;  // #TaskStatus
    @SerializedName(value = "issueNo", alternate = "no")
    public String issueNo;
    @SerializedName(value = "rewardPiece", alternate = "rp")
    public long rewardPiece;
    @SerializedName(value = "rewardSilverBox", alternate = "rs")
    public long rewardSilverBox;
    @SerializedName(value = "needCount", alternate = "nc")
    public long needCount;
    @SerializedName(value = "duration", alternate = "d")
    public long duration;
    @SerializedName(value = "cycleType", alternate = "ct")
    public int cycleType;
    @SerializedName(value = "jump", alternate = "j")
    public JumpTarget jump;
    @SerializedName(value = "pic", alternate = "p")
    public String pic;

    /**
     * title has no SerializedName, so Gson fills it only from a key named title.
     */
    public String title;

    /**
     * Jump destination, with the type under "type" or "rt" and the url under "url" or "ru".
     */
    public static class JumpTarget {
        @SerializedName(value = "type", alternate = "rt")
        public String type;
        @SerializedName(value = "url", alternate = "ru")
        public String url;
    }

    /**
     * 任务状态枚举值
     */
    public static class TaskStatus {
        public static final int FINISH = -1;
        public static final int UNDONE = 0;
        public static final int TODO = 1;
        public static final int DONE = 2;

        /**
         * Maps each of the four constants to its string resource. Example: 2 yields the done
         * label, while 3 matches no case and yields an empty string.
         */
        public static String convert(int value) {
            // Starts empty so a value outside -1 to 2 still returns a non-null result.
            String result = "";
            switch (value) {
                case FINISH:
                    result = AppHelper.getString(R.string.user_task_finish);
                    break;
                case UNDONE:
                    result = AppHelper.getString(R.string.user_task_undone);
                    break;
                case TODO:
                    result = AppHelper.getString(R.string.user_task_todo);
                    break;
                case DONE:
                    result = AppHelper.getString(R.string.user_task_done);
                    break;
            }
            return result;
        }
    }
}
