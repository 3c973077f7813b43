// Stand-in for NewbieGuide's show/remove callback (com.app.hubert.guide.listener.OnGuideChangedListener).
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
