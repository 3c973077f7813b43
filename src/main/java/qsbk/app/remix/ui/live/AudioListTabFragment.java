/*
 * The audio list used as a main tab page, which shows and fills the title text after the inherited
 * view setup.
 */
package qsbk.app.remix.ui.live;

import android.view.View;
import android.widget.TextView;

import qsbk.app.remix.R;

/**
 * 主tab页的交友页面
 */
public class AudioListTabFragment extends AudioListFragment {

    @Override
    protected void initView() {
        super.initView();
        TextView tvTilte = findViewById(R.id.tv_title);
        tvTilte.setVisibility(View.VISIBLE);
        tvTilte.setText(R.string.grid_pager_audio);
    }
}
