package extensions

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Sets up a list whose rows redraw often (download progress): row changes are not animated, so a
 * progress update does not make the row blink, and the list does not glow at its ends.
 */
fun setupRecyclerView(recyclerView: RecyclerView) {
    (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
}
