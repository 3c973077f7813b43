// Stand-in for the VAP player's click callback on a mixed-in element
// (com.tencent.qgame.animplayer.inter.OnResourceClickListener).
package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.mix.Resource;

public interface OnResourceClickListener {
    void onClick(Resource resource);
}
