/*
 * Room status code with three named values, checked by exact match. A code outside 0 to 2 makes
 * all three checks return false.
 */
package qsbk.app.live.model;

import java.io.Serializable;

public class LiveRoomStatus implements Serializable {
    public static final int CLOSE = 0;
    public static final int LIVING = 1;
    public static final int SUSPEND = 2;

    public int status;
    public String message;
    public boolean beauty;
    public String filter;

    public boolean isClose() {
        return status == CLOSE;
    }

    public boolean isLiving() {
        return status == LIVING;
    }

    public boolean isSuspend() {
        return status == SUSPEND;
    }
}
