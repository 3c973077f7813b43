/*
 * Holds the state of a one-on-one live session on top of a LiveWebSocketHandler: round id,
 * duration, user, anchor and live room. create(true) returns one lazily built shared instance, and
 * create(false) drops it and returns a separate room. getAnchorInstance reads that shared field,
 * and detach clears it.
 */
package qsbk.app.live.oneonone;

import qsbk.app.core.model.User;
import qsbk.app.live.model.LiveRoom;

public class OneOnOneRoom extends LiveWebSocketHandler {

    public long mRoundId;
    private static volatile OneOnOneRoom mSingleton;
    /**
     * Defaults to 15 * 1000 = 15000 until setDuration replaces it.
     */
    private long mDuration = 15 * 1000;
    public User mUser = new User();
    public User mAnchor = new User();
    public LiveRoom mLiveRoom;

    private OneOnOneRoom(){}

    // When not shared, the stored instance is cleared and a fresh one is returned
    public static OneOnOneRoom create(boolean isSingleton){
        if (!isSingleton) {
            mSingleton = null;
            return new OneOnOneRoom();
        }
        // Double-checked locking: the outer check skips the lock once built, and the inner one
        // stops two racing threads from each creating a room.
        if (mSingleton == null) {
            synchronized (OneOnOneRoom.class){
                if (mSingleton == null) {
                    mSingleton = new OneOnOneRoom();
                }
            }
        }
        return mSingleton;
    }
    public static OneOnOneRoom getAnchorInstance(){
        // Returns null before any create(true), after create(false), or after the shared room
        // detaches.
        return mSingleton;
    }

    @Override
    public void detach(){
        super.detach();
        // Clears the shared instance, if this is it, so the next create(true) builds a new room.
        synchronized (OneOnOneRoom.class){
            // The identity check means a separate room's detach leaves the shared one in place.
            if (mSingleton == this) {
                mSingleton = null;
            }
        }
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public String getTag() {
        return "1v1";
    }

    public long getRoundId() {
        return mRoundId;
    }

    public void setRoundId(long roundId) {
        mRoundId = roundId;
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        mLiveRoom = liveRoom;
    }

}
