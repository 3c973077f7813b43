/*
 * Shows a dismissible payment dialog sized to 80% of screen width, filled from two strings that
 * newInstance places in its arguments bundle. The lazy properties read those arguments back on
 * first use. initViews then decides from them whether the subtitle and content image are shown.
 * The confirm button closes the dialog.
 */
package qsbk.app.pay.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ScreenUtils

import kotlin.LazyThreadSafetyMode

import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.pay.R
import qsbk.app.pay.databinding.DialogPaySuccessBinding

/**
 * 充值之后弹框
 */
class PaySuccessDialog: BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(desc: String, contentImageUrl: String): PaySuccessDialog {
            val args = Bundle()
            args.putString("desc", desc)
            args.putString("content_image_url", contentImageUrl)
            val fragment = PaySuccessDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private var binding: DialogPaySuccessBinding? = null

    /**
     * Unsynchronized lazy is enough because fragment view setup runs on the main thread; the value
     * is null if arguments were never set.
     */
    private val desc by lazy(LazyThreadSafetyMode.NONE) { arguments?.getString("desc") }

    private val contentImageUrl by lazy(LazyThreadSafetyMode.NONE) { arguments?.getString("content_image_url") }

    override fun getWidthLayout(): Int {
        // For example, a 1080-pixel-wide screen gives 864; toInt truncates any fraction.
        return (ScreenUtils.getScreenWidth() * 0.8).toInt()
    }

    override fun getHeightLayout(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_pay_success
    }

    override fun isCanOutCancelable(): Boolean {
        return true
    }

    override fun initViews(view: View?) {
        val binding = DialogPaySuccessBinding.bind(mRootView)
        // The subtitle and image appear only when both desc and contentImageUrl are non-empty; if
        // either is missing, all three views are hidden.
        if (desc.isNullOrEmpty()) {
            binding.dialogSubTitle.run {
                visibility = View.INVISIBLE
            }
            binding.imageContainer.run {
                visibility = View.GONE
            }
            binding.content.run {
                visibility = View.GONE
            }
        } else {
            if (contentImageUrl.isNullOrEmpty()) {
                binding.dialogSubTitle.run {
                    visibility = View.INVISIBLE
                }
                binding.imageContainer.run {
                    visibility = View.GONE
                }
                binding.content.run {
                    visibility = View.GONE
                }
            } else {
                binding.dialogSubTitle.run {
                    visibility = View.VISIBLE
                    text = desc
                }
                binding.imageContainer.run {
                    visibility = View.VISIBLE
                }
                binding.content.run {
                    visibility = View.VISIBLE
                    setImageURI(contentImageUrl)
                }
            }
        }

        binding.btnConfirm.setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
