/*
 * Shows at most ten apps in a RecyclerView, each row with an icon and a name. setApps swaps in the
 * whole list, and getItemCount caps the row count at ten. onBindViewHolder passes each row to
 * bindItem. bindItem first has the holder bind the app, which stores the AppData in the row's tag.
 * Then, if a listener is registered, it attaches a click handler that reads that tag back and
 * passes the app to the listener.
 */
package app.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.data.AppData
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.ImageLoadUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * App列表适配器（最多显示10个）
 */
class AppListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * setApps replaces this reference wholesale and calls no notify method itself.
     */
    private var apps: List<AppData> = ArrayList()
    
    private var listener: ItemClickListener? = null
    
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int, app: AppData)
    }
    
    fun setListener(l: ItemClickListener?) {
        listener = l
    }
    
    fun getApps(): List<AppData> {
        return apps
    }
    
    fun setApps(list: List<AppData>) {
        apps = list
    }
    
    override fun getItemCount(): Int {
        // Caps the visible rows at ten: 15 apps give 10 rows, and 4 apps give 4 rows.
        return if (apps.size < 10) apps.size else 10
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AppViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_gambler, parent, false)
        )
    }
    
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
        bindItem(vh as AppViewHolder, pos)
    }
    
    /**
     * bind must run first, because it writes the AppData into the tag that the click handler reads
     * back.
     */
    fun bindItem(vh: AppViewHolder, pos: Int) {
        vh.bind(apps[pos])
        // The click handler is attached only if a listener exists when the row is bound. Inside
        // the handler the listener is read again when the click happens.
        listener?.let {
            vh.itemView.setOnClickListener { v ->
                listener?.onItemClick(v, pos, v.getTag(R.id.track_position_id) as AppData)

                // After the app callback runs, the click is also reported to the Sensors Data
                // auto-tracking helper.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
    }

    /**
     * findViewById may return null if the layout lacks an id, so both views are held as nullable
     * and used through safe calls.
     */
    inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var icon: ImageView? = view.findViewById(R.id.app_icon)
        private var title: TextView? = view.findViewById(R.id.app_title)
        
        init {
            // The rounded outline is applied once when the holder is created, not on every bind.
            icon?.let { ViewHelper.setRoundOutlineRes(it, R.dimen.app_icon_corner) }
        }
        
        fun bind(data: AppData) {
            icon?.let {
                // A null or empty icon URL skips loading and leaves the ImageView's current image
                // unchanged.
                if (!TextUtils.isEmpty(data.icon)) {
                    ImageLoadUtil.loadImageSafe(it.context, data.icon, icon)
                }
            }
            // bindItem's click handler reads this tag back to get the app to report.
            itemView.setTag(R.id.track_position_id, data)
            title?.let {
                it.text = data.name
            }
        }
    }
}
