/*
 * Shows a user's detail items in a RecyclerView that is set up once at construction with a
 * GridSpacingItemDecoration and a GridPagerLayoutManager. fillData then builds a fresh
 * UserPageUserInfoAdapter around the given list and routes each item click, by item type, to one
 * of two caller lambdas.
 */
package qsbk.app.remix.ui.user.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils

import qsbk.app.core.adapter.base.BaseQuickAdapter
import qsbk.app.core.widget.GridSpacingItemDecoration
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager
import qsbk.app.remix.R

// 用户详细信息
class UserPageUserInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 内容区域
     */
    private val recyclerView: RecyclerView

    init {
        LayoutInflater.from(context).inflate(R.layout.user_page_user_info_layout, this, true)

        recyclerView = findViewById<RecyclerView>(R.id.rv_user_info)!!
        // The decoration is added only here, not in fillData, so repeated fillData calls do not
        // stack extra spacing.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, SizeUtils.dp2px(8f), SizeUtils.dp2px(8f), false, false, 0))
        recyclerView.layoutManager = GridPagerLayoutManager(3, 3, 1)

    }

    fun fillData(
        data: List<UserPageUserInfoItem>,
        rcvItemClick: () -> Unit,
        normalItemClick: () -> Unit,
    ) {
        // Each call replaces the previous adapter and its click listener, so the list and lambdas
        // from the latest call are the ones in use.
        val adapter = UserPageUserInfoAdapter(data)
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = (adapter as UserPageUserInfoAdapter).getItem(position) ?: return@OnItemClickListener
            // Type 1 calls rcvItemClick, type 2 is ignored, and any other value, e.g. 0 or 3,
            // calls normalItemClick.
            when (item.type) {
                1 -> {
                    rcvItemClick.invoke()
                }
                2 -> {
                    // 类型 2 不响应点击
                }
                else -> {
                    normalItemClick.invoke()
                }
            }
        })
        recyclerView.adapter = adapter

    }

}
