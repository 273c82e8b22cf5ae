/*
 * Base fragment that inflates a layout supplied by the subclass and toggles a loading overlay with
 * an optional message. onCreateView inflates getLayoutId() and runs initViews, then looks up the
 * overlay views; onViewCreated runs initData afterwards, so subclasses can start loading there.
 * onDestroyView clears viewCache.
 */
package com.qualazo.android.sdk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.qualazo.android.sdk.R

abstract class LoadingFragment : BaseFragment() {
    private var loadingView: FrameLayout ?= null
    private var loadingMsgView:TextView ?= null
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * The overlay is shown in every case, but the message view appears only for a non-empty msg;
     * null or "" hides it, so a message from an earlier call never lingers.
     */
    fun showLoading(msg: String? = null) {
        loadingView?.visibility = View.VISIBLE
        if (msg != null) {
            if (msg.isNotEmpty()) {
                loadingMsgView?.visibility = View.VISIBLE
                loadingMsgView?.text = msg
            } else {
                loadingMsgView?.visibility = View.GONE
            }
        } else {
            loadingMsgView?.visibility = View.GONE
        }
    }

    fun hideLoading() {
        loadingView?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载布局文件
        val  view = inflater.inflate(getLayoutId(), container, false)
        // 初始化View（子类实现）
        initViews(view)
        // These lookups run after initViews, so showLoading called from initViews has no effect.
        // If the layout lacks either id, the field stays null and the safe calls make show and
        // hide no-ops.
        loadingView = view.findViewById(R.id.loading_view)
        loadingMsgView = view.findViewById(R.id.tv_loading_msg)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化数据（子类实现）
        initData()
    }

    abstract fun initViews(view: View)

    abstract fun initData()

    abstract fun getLayoutId(): Int

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
