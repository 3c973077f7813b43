package qsbk.app.live.byteDance.fragment;

import qsbk.app.live.R;

/**
 * The sticker grid of the anchor's panel, under its title bar.
 */
public class TabStickerFragment extends StickerFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_sticker;
    }
}
