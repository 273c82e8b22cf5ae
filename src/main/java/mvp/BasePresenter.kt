package mvp

import java.lang.ref.WeakReference

/**
 * Holds its view weakly, so a pending request never keeps a closed screen alive; view is then
 * null.
 */
abstract class BasePresenter<V>(view: V) {
    private val ref = WeakReference(view)

    val view: V?
        get() = ref.get()
}
