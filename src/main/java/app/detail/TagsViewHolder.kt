/*
 * Row holder that shows a list of tags in a FlowLayout, hidden when the holder is created.
 * bindTags shows or hides the flow layout and the time_lines view together, based on whether the
 * list is non-empty. It then passes the list and layout to TimelineBinder whatever the visibility.
 */
package app.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.view.FlowLayout

/**
 * 标签行 ViewHolder：用于显示水平标签流。
 */
class TagsViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    inflater.inflate(
        R.layout.list_item_detail_tags,
        parent, false
    )
) {
    private var tagLayout: FlowLayout? = null

    init {
        initViews()
    }

    private fun initViews() {
        tagLayout = itemView.findViewById(R.id.flowLayout)
        ViewHelper.setVisibilitySafe(tagLayout, View.GONE)
    }

    fun bindTags(tags: List<*>?) {
        // If the layout has no flowLayout view, binding does nothing.
        val layout = tagLayout ?: return
        val hasTags = tags != null && tags.isNotEmpty()
        val visibility = if (hasTags) View.VISIBLE else View.GONE
        ViewHelper.setVisibilitySafe(layout, visibility)
        ViewHelper.setVisibilitySafe(itemView.findViewById<View>(R.id.time_lines), visibility)
        TimelineBinder.INSTANCE.bindTimeline(tags, layout)
    }
}
