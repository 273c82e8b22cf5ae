package mvp

import com.qualazo.android.sdk.base.LoadingFragment

/**
 * A loading fragment that owns its presenter, created on first use.
 */
abstract class MvpFragment<V, P> : LoadingFragment() {
    private var mPresenter: P? = null

    abstract fun createPresenter(): P

    fun getPresenter(): P {
        return mPresenter ?: createPresenter().also { mPresenter = it }
    }
}
