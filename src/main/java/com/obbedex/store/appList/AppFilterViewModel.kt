/*
 * Holds the current app-list filter and uses it to set radio buttons checked or unchecked
 * according to the object in each button's tag. setFilter stores the ids, labels and sort key and
 * turns syncing on. disable turns syncing off, after which syncButtonChecked does nothing until
 * the next setFilter. toJsonString writes only the four string labels, never the ids.
 */
package com.obbedex.store.appList

import android.widget.RadioButton
import androidx.lifecycle.ViewModel
import com.obbedex.store.data.Category
import com.obbedex.store.data.Maker
import com.obbedex.store.data.Sort
import com.obbedex.store.data.Stuff
import org.json.JSONObject

class AppFilterViewModel : ViewModel() {
    var makerId: Int = 0
        private set
    private var channel: String? = null
    var categoryId = 0
        private set
    private var categoryType: String? = null
    var stuffId: Int = 0
        private set
    private var theme: String? = null
    var sortKey: String = ""
        private set
    private var sortType: String? = null
    var enabled: Boolean = false
        private set

    /**
     * The tag's type picks the comparison: Maker, Category and Stuff match on tagId, and Sort
     * matches on id. A button with any other tag keeps its checked state.
     */
    fun syncButtonChecked(rb: RadioButton?) {
        if (rb == null || enabled.not()) return
        val checked = when (val tag = rb.tag) {
            is Maker -> tag.tagId == makerId
            is Category -> tag.tagId == categoryId
            is Stuff -> tag.tagId == this.stuffId
            is Sort -> tag.id == sortKey
            else -> return
        }
        rb.isChecked = checked
    }

    fun disable() {
        enabled = false
    }

    fun setFilter(
        makerId: Int,
        channel: String?,
        cateId: Int,
        cateType: String?,
        stuffId: Int,
        theme: String?,
        sortKey: String?,
        sortType: String?
    ) {
        this.makerId = makerId
        this.channel = channel
        this.categoryId = cateId
        this.categoryType = cateType
        this.stuffId = stuffId
        this.theme = theme
        // A null sortKey keeps the previous key, while every other field is overwritten even with
        // null.
        if (sortKey != null)
            this.sortKey = sortKey
        this.sortType = sortType
        this.enabled = true
    }

    /**
     * Android's JSONObject removes a key whose value is null, so unset labels are left out.
     * Returns null if building the string throws.
     */
    fun toJsonString(): String? {
        try {
            val json = JSONObject()
            json.put("渠道", channel)
            json.put("类型", categoryType)
            json.put("题材", theme)
            json.put("排序", sortType)
            return json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
