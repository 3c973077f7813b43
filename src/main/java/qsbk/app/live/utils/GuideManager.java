/*
 * Tracks which first-use guides the current user has finished, as bits of one int stored in
 * SharedPreferences under a per-user key. The static helpers all go through a lazily created
 * singleton, whose isGuided and setGuided test or OR in bit masks and write the whole int back
 * after each change. setState has to run when the user changes, so the old user's bits are saved
 * and the new user's are loaded. A key that was never written reads as every guide done. Two
 * in-memory flags mark a quick-chat or gift guide in progress, and a static GiftHolder caches one
 * gift; neither is persisted.
 */
package qsbk.app.live.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.RemixLogger;

/**
 * 新用户引导
 */
public final class GuideManager {
    /**
     * Every other constant is a single bit or a sum of bits. NONE (0) holds no bits, and passed to
     * setGuided it resets the user instead of marking anything.
     */
    public static final int NONE = 0;
    /**
     * 进入直播间引导
     */
    public static final int LIVE = 1;
    /**
     * 快捷私信引导
     */
    public static final int QUICK_CHAT = 2;
    public static final int GIFT_GET_STRONG = 4;
    public static final int GIFT_GET_WEAK = 8;
    public static final int OVO = 1024;
    /**
     * 选择礼物
     */
    public static final int GIFT_CHOOSE_STRONG = 16;
    public static final int GIFT_CHOOSE_WEAK = 32;
    private static final int GIFT_SEND_WEAK_1 = 128;
    private static final int GIFT_SEND_WEAK_2 = 256;
    private static final int GIFT_SEND_WEAK_3 = 512;

    public static final int GIFT_SEND_STRONG = 64;
    /**
     * 128 + 256 + 512 = 896. setSendGiftGuided completes these three weak send bits one step at a
     * time.
     */
    public static final int GIFT_SEND_WEAK = GIFT_SEND_WEAK_1 + GIFT_SEND_WEAK_2 + GIFT_SEND_WEAK_3;
    public static final int GIFT_SEND = GIFT_SEND_STRONG + GIFT_SEND_WEAK;


    public static final int GIFT_GET = GIFT_GET_STRONG + GIFT_GET_WEAK;

    public static final int GIFT_CHOOSE = GIFT_CHOOSE_STRONG + GIFT_CHOOSE_WEAK;

    public static final int DATE = 2048;

    /**
     * 礼物相关的全部引导
     */
    public static final int GIFT = GIFT_GET + GIFT_CHOOSE + GIFT_SEND;
    /**
     * 默认状态，全部搞定
     */
    private static final int DEFAULT_STATE = LIVE | QUICK_CHAT | GIFT | OVO | DATE;
    /**
     * Same value as DEFAULT_STATE: 1 | 2 | 1020 | 1024 | 2048 = 4095, so all twelve low bits are
     * set.
     */
    public static final int ACTIONS = LIVE | QUICK_CHAT | GIFT | OVO | DATE;

    /**
     * ACTIONS & QUICK_CHAT is just QUICK_CHAT (2). After a reset, only the quick-chat guide counts
     * as done and every other guide shows again.
     */
    private static final int INIT_STATE = ACTIONS & QUICK_CHAT;

    private static final String SP_NAME = "remix.guide";
    private final SharedPreferences mSp;
    /**
     * Starts as all-done, so nothing reads as pending before a user's state is loaded.
     */
    private int mState = DEFAULT_STATE;
    private long mCurrentUserId;
    private static volatile GuideManager INSTANCE;
    private static final String TAG = "GuideManager";
    /**
     * 当前是否正在进行快捷私信引导
     */
    private boolean mGuidingQuickChat;
    /**
     * 当前是否正在进行礼物引导
     */
    private boolean mGuidingGift;
    /**
     * Shared by the whole process and never written to SharedPreferences. It is null until
     * cacheGiftHolder runs and null again after resetGiftHolder.
     */
    private static GiftHolder sGiftHolder;

    public static class GiftHolder {
        public String giftUrl;
        public long duration;
        public long count;

        public GiftHolder(String giftUrl, long duration, long count) {
            this.giftUrl = giftUrl;
            this.duration = duration;
            this.count = count;
        }
    }

    private GuideManager(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private String getStateKey() {
        RemixLogger.d(TAG, "getStateKey: mCurrentUserId = %d", mCurrentUserId);
        // A zero id means no user has been set yet. The id is then taken from UserInfoHelper and
        // kept, so reads and writes land under that user's key; for example, user 42 gives
        // "state_42".
        if (mCurrentUserId == 0) {
            RemixLogger.e(TAG, "getStateKey: mCurrentUserId is 0, backup to current user id");
            mCurrentUserId = UserInfoHelper.getUserId();
        }
        return "state_" + mCurrentUserId;
    }

    public static void cacheGiftHolder(String giftUrl, long duration, long count) {
        RemixLogger.d(TAG, "cacheGiftHolder: giftUrl = %s, duration = %d, count = %d", giftUrl, duration, count);
        sGiftHolder = new GiftHolder(giftUrl, duration, count);
    }

    public static GiftHolder getGiftHolder() {
        return sGiftHolder;
    }

    public static void resetGiftHolder() {
        RemixLogger.d(TAG, "resetGiftHolder() called");
        sGiftHolder = null;
    }

    public static void setState(Context context, long userId) {
        getDefault(context).updateState(userId);
    }

    /**
     * With reset true, INIT_STATE is written so the guides replay. With reset false, every bit is
     * ORed in so all guides count as done.
     */
    public static void setState(Context context, long userId, boolean reset) {
        getDefault(context).updateState(userId);
        getDefault(context).setGuided(reset ? NONE : DEFAULT_STATE);
    }

    /**
     * 进入直播间引导是否完成
     */
    public static boolean isLiveGuided(Context context) {
        return isGuided(context, LIVE);
    }

    /**
     * 发送礼物引导是否完成
     */
    public static boolean isSendGiftGuided(Context context, boolean strong) {
        return isGuided(context, strong ? GIFT_SEND_STRONG : GIFT_SEND_WEAK);
    }

    /**
     * 选择礼物引导是否完成
     */
    public static boolean isChooseGiftGuided(Context context, boolean strong) {
        return isGuided(context, strong ? GIFT_CHOOSE_STRONG : GIFT_CHOOSE_WEAK);
    }

    public static boolean isGetGiftGuided(Context context, boolean strong) {
        return isGuided(context, strong ? GIFT_GET_STRONG : GIFT_GET_WEAK);
    }

    public static boolean isGiftGuided(Context context, boolean strong) {
        return isGetGiftGuided(context, strong) && isChooseGiftGuided(context, strong) && isSendGiftGuided(context, strong);
    }

    public static boolean isDateGuided(Context context) {
        return isGuided(context, DATE);
    }

    /**
     * 快捷私信引导是否完成
     */
    public static boolean isQuickChatGuided(Context context) {
        return isGuided(context, QUICK_CHAT);
    }

    /**
     * A strong guide has a single round. For weak guides the round follows the weak send bits:
     * 128, 256 and 512 all set gives 4, 128 and 256 set gives 3, and anything less gives 2.
     */
    public static int getGiftGuideRound(Context context, boolean strong) {
        if (strong) {
            return 1;
        } else {
            int state = getDefault(context).mState;
            if ((state & GIFT_SEND_WEAK) == GIFT_SEND_WEAK) {
                return 4;
            } else if ((state & (GIFT_SEND_WEAK_1 + GIFT_SEND_WEAK_2)) == GIFT_SEND_WEAK_1 + GIFT_SEND_WEAK_2) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    public static boolean isOvoGuided(Context context) {
        return isGuided(context, OVO);
    }

    public static boolean isLiveAndOvoGuided(Context context) {
        return isGuided(context, LIVE | OVO);
    }

    /**
     * 进入直播间引导完成
     */
    public static void setLiveGuided(Context context) {
        setGuided(context, LIVE);
    }

    public static void setGetGiftGuided(Context context, boolean strong) {
        setGuided(context, strong ? GIFT_GET_STRONG : GIFT_GET_WEAK);
    }

    public static void setDateGuided(Context context) {
        setGuided(context, DATE);
    }

    /**
     * 发送礼物引导完成
     */
    public static void setSendGiftGuided(Context context, boolean strong) {
        if (strong) {
            setGuided(context, GIFT_SEND_STRONG);
        } else {
            // 弱引导按 GIFT_SEND_WEAK_1、GIFT_SEND_WEAK_2、GIFT_SEND_WEAK_3 的顺序逐步完成
            int state = getDefault(context).mState;
            if ((state & GIFT_SEND_WEAK) == GIFT_SEND_WEAK) {
                setGuided(context, GIFT_SEND_WEAK);
            } else if ((state & (GIFT_SEND_WEAK_1 + GIFT_SEND_WEAK_2)) == GIFT_SEND_WEAK_1 + GIFT_SEND_WEAK_2) {
                setGuided(context, GIFT_SEND_WEAK);
            } else if ((state & (GIFT_SEND_WEAK_1)) == GIFT_SEND_WEAK_1) {
                setGuided(context, GIFT_SEND_WEAK_1 + GIFT_SEND_WEAK_2);
            } else {
                setGuided(context, GIFT_SEND_WEAK_1);
            }
        }
    }

    /**
     * 选择礼物引导完成
     */
    public static void setChooseGiftGuided(Context context, boolean strong) {
        setGuided(context, strong ? GIFT_CHOOSE_STRONG : GIFT_CHOOSE_WEAK);
    }

    /**
     * 快捷私信引导完成
     */
    public static void setQuickChatGuided(Context context) {
        setGuided(context, QUICK_CHAT);
    }

    public static void setOvoGuided(Context context) {
        setGuided(context, OVO);
    }

    @SuppressLint("ApplySharedPref")
    private void updateState(long currentUserId) {
        // The outgoing user's bits are written under their own key before the id changes; in the
        // other order they would be stored under the new user's key. A zero id skips the save
        // because no user's state is held.
        if (mCurrentUserId > 0) {
            mSp.edit().putInt(getStateKey(), mState).apply();
        }
        mCurrentUserId = currentUserId;
        loadState();
        // The in-progress flags belong to the previous user's session, so they are cleared.
        mGuidingQuickChat = false;
        mGuidingGift = false;
    }

    @SuppressLint("ApplySharedPref")
    private void setGuided(int action) {
        // Writes INIT_STATE straight to the current key, whatever was stored before.
        if (action == NONE) {
            mState = INIT_STATE;
            mSp.edit().putInt(getStateKey(), INIT_STATE).apply();
            RemixLogger.d(TAG, "setGuided: action is 0, update sp and return");
            return;
        }
        // A mask counts as done only when every bit in it is set. In that case the method returns
        // without writing.
        if ((mState & action) == action) {
            RemixLogger.d(TAG, "setGuided: mState = %s, action = %s have be done, just return", printBinaryString(mState), printBinaryString(action));
            return;
        }
        if (mState == NONE) {
            loadState();
        }
        RemixLogger.d(TAG, "setGuided: mState = %s, action = %s", printBinaryString(mState), printBinaryString(action));

        // The whole int is written back on every change with apply, which stores it
        // asynchronously.
        mState |= action;
        mSp.edit().putInt(getStateKey(), mState).apply();

        RemixLogger.d(TAG, "setGuided: result = %s", printBinaryString(mState));
    }

    @SuppressLint("ApplySharedPref")
    private boolean isGuided(int action) {
        if (action == NONE) {
            RemixLogger.d(TAG, "isGuided: action is NONE, and return false immediately");
            return false;
        }
        // A state of 4095 answers true at once, with no load and no bit test.
        if (mState == DEFAULT_STATE) {
            RemixLogger.d(TAG, "isGuided: all actions had be done, just return true");
            return true;
        }
        // Reloads when no bits are held or no user id is set yet; getStateKey fills in the id.
        if (mState == NONE || mCurrentUserId == 0) {
            loadState();
        }
        // A multi-bit mask such as LIVE | OVO needs every bit set. For example, state 1 with
        // action 1025 gives false.
        boolean result = (mState & action) == action;
        RemixLogger.d(TAG, "isGuided: action = %s, state = %s, result = %b", printBinaryString(action), printBinaryString(mState), result);
        return result;
    }

    private static boolean isGuided(Context context, int action) {
        return getDefault(context).isGuided(action);
    }

    private static void setGuided(Context context, int action) {
        getDefault(context).setGuided(action);
    }

    private void loadState() {
        // A missing key defaults to DEFAULT_STATE (every guide done), and a stored 0 becomes
        // INIT_STATE.
        int state = mSp.getInt(getStateKey(), DEFAULT_STATE);
        mState = state == NONE ? INIT_STATE : state;
    }

    private static String printBinaryString(int state) {
        // Groups the binary form in fours from the right for the logs; for example, 4095 becomes
        // "1111_1111_1111".
        return addCharForEveryXDigits(Integer.toBinaryString(state), 4, '_', false);
    }

    private static String addCharForEveryXDigits(String val, int x, char ch, boolean leftwards) {
        if (val == null || val.length() == 0 || x <= 0)
            return val;
        int valLen = val.length();
        // One separator goes in per full group of x, minus one when the length is an exact
        // multiple, because the last group then needs none. Length 6 with x 4 gives 1 separator,
        // and length 12 gives 2.
        int noones = valLen / x - (valLen % x > 0 ? 0 : 1);

        if (leftwards || noones <= 0 || valLen % x == 0) {
            for (int i = 0; i < noones; i++) {
                val = val.substring(0, x * (i + 1) + i) + ch + val.substring(x * (i + 1) + i, i + valLen);
            }
        } else {
            // When the leading group is short, every insertion point moves left by off. For
            // example, "101101" gives off 2 and becomes "10_1101". The end index i + valLen counts
            // the i separators already inserted.
            int off = x - valLen % x;
            for (int i = 0; i < noones; i++) {
                val = val.substring(0, x * (i + 1) + i - off) + ch + val.substring(x * (i + 1) + i - off, i + valLen);
            }
        }
        return val;
    }

    public boolean isGuiding() {
        // Once every guide is done, the in-progress flags are ignored.
        if (mState == DEFAULT_STATE) {
            return false;
        }
        return isGuidingQuickChat() || isGuidingGift();
    }

    public boolean isGuidingQuickChat() {
        return mGuidingQuickChat;
    }

    public void setGuidingQuickChat(boolean guidingQuickChat) {
        mGuidingQuickChat = guidingQuickChat;
    }

    public boolean isGuidingGift() {
        return mGuidingGift;
    }

    public void setGuidingGift(boolean guidingGift) {
        mGuidingGift = guidingGift;
    }

    /**
     * Double-checked locking on the volatile field creates a single instance. It keeps the
     * application context, so no Activity is held.
     */
    public static GuideManager getDefault(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (GuideManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GuideManager(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

}
