package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Job
import qsbk.app.core.widget.EmptyPlaceholderView
import qsbk.app.message.IMContactChatAdapter
import qsbk.app.message.connect.ImConnectionManager
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.ContactConversation
import qsbk.app.message.util.getActivity
import qsbk.app.message.util.runAfterLayoutCompute

open class IMContactView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, set, defStyleAttr) {

    private val userListAdapter: IMContactChatAdapter by lazy(LazyThreadSafetyMode.NONE) {
        IMContactChatAdapter(getActivity(), contactAndOthersList)
    }
    //空布局
    private var emptyView: EmptyPlaceholderView? = null

    private val contactAndOthersList = ArrayList<ContactConversation>()

    private var loadJob: Job? = null

    private var mIsAttachedToWindow: Boolean = false

    init {
        userListAdapter.setEnableLoadMore(false)
        layoutManager = LinearLayoutManager(context)
        adapter = userListAdapter
        initData(getActivity())

    }

    private fun initData(owner: LifecycleOwner?) {

        loadJob = owner?.lifecycleScope?.launchWhenCreated {
            IMManager.getInstance().allContactData.observe(
                owner
            ) {
                contactAndOthersList.clear()
                contactAndOthersList.addAll(it)
                runAfterLayoutCompute {
                    userListAdapter.notifyDataSetChanged()
                }
            }

            IMManager.getInstance().imUnreadNum.observe(owner) {
                runAfterLayoutCompute {
                    userListAdapter.notifyDataSetChanged()
                }
            }
        }

        checkConnection()
    }

    fun addHeaderView(view: View){
        userListAdapter.addHeaderView(view)
    }

    /**
     * 检查链接
     */
    fun checkConnection() {
        //检测消息链接
        if (!ImConnectionManager.getInstance().isConnect()) {
            ImConnectionManager.getInstance().reconnect()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mIsAttachedToWindow = true

    }

    override fun onDetachedFromWindow() {
        //解绑
        loadJob?.cancel()
        loadJob = null
        mIsAttachedToWindow = false
        super.onDetachedFromWindow()
    }
}
