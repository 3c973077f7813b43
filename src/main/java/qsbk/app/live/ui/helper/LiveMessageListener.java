/*
 * A callback contract through which message and gift views ask whether messages are overloaded or
 * the device is low-end, and report gift animations, lucky rewards, avatar clicks and barrage taps
 * to their host.
 */
package qsbk.app.live.ui.helper;

import android.graphics.Point;

import qsbk.app.core.model.User;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;

public interface LiveMessageListener {
    boolean isMessageOverload();

    boolean isMessageOverloadOrLowDevice();

    void onShowSmallGiftAnim(LiveGiftMessage gift);

    void onShowLuckyReward(Point position, LiveGiftMessage gift);

    void onShowSpecialAnimWhenMeetACertainNumber(Point point, long number);

    void onAnimAvatarClick(User user);

    void onGlobalBarrageClicked(LiveMessage message);
}
