package ext

import android.view.View
import android.view.ViewTreeObserver
import com.obbedex.store.R

/**
 * Watches a view's enabled flag. View has no callback for setEnabled, so the flag is compared
 * before each draw while the view is attached; the listener gets the current value at once and
 * then every change. A second call on the same view replaces the listener (rows are rebound).
 */
fun View.onEnabledChanged(listener: (Boolean) -> Unit) {
    val watcher = getTag(R.id.enabled_watcher) as? EnabledWatcher ?: EnabledWatcher(this).also {
        setTag(R.id.enabled_watcher, it)
        addOnAttachStateChangeListener(it)
        if (isAttachedToWindow) {
            viewTreeObserver.addOnPreDrawListener(it)
        }
    }
    watcher.listener = listener
    watcher.lastEnabled = null
    watcher.check()
}

private class EnabledWatcher(private val view: View) : ViewTreeObserver.OnPreDrawListener,
    View.OnAttachStateChangeListener {
    var listener: ((Boolean) -> Unit)? = null
    var lastEnabled: Boolean? = null

    fun check() {
        val enabled = view.isEnabled
        if (enabled != lastEnabled) {
            lastEnabled = enabled
            listener?.invoke(enabled)
        }
    }

    override fun onPreDraw(): Boolean {
        check()
        return true
    }

    override fun onViewAttachedToWindow(v: View) {
        v.viewTreeObserver.addOnPreDrawListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        v.viewTreeObserver.removeOnPreDrawListener(this)
    }
}
