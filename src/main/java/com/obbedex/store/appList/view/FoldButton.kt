/*
 * Provides a fold/unfold control that inflates view_app_fold_btn and reads its label text and
 * colour from the FoldButton styleable. setFoldButtonStatus switches between status 1, which shows
 * the custom or fold text with the icon upright, and status 2, which shows the open text with the
 * icon rotated 180 degrees. Hovering recolours the label and swaps the icon background. status
 * starts at 0, so isOpened and isClosed are both false until a status of 1 or 2 is set.
 */
package com.obbedex.store.appList.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.obbedex.store.R

class FoldButton : ConstraintLayout {
    private var iconView: View? = null
    private var text: String? = null
    private var labelView: TextView? = null
    private var status = 0
    private var bgView: View? = null

    /**
     * Holds the attribute colour so it can be restored when hover ends; it stays null until init
     * reads the attributes.
     */
    private var defaultTextColor: Int? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    override fun onHoverChanged(hovered: Boolean) {
        super.onHoverChanged(hovered)
        // On hover exit, defaultTextColor is used; if it is still null, the label colour is left
        // as it is.
        val color = resources?.let { resource ->
            if (hovered) ResourcesCompat.getColor(resource, R.color.color_theme, null) else defaultTextColor
        }
        if (color != null) {
            labelView?.setTextColor(color)
        }
        val backgroundRes =
            if (hovered) R.drawable.bg_btn_lightfill_dark else R.drawable.bg_btn_lightfill
        // The hover state changes the icon's background, not bgView's.
        iconView?.setBackgroundResource(backgroundRes)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_app_fold_btn, this, true)
        labelView = view.findViewById(R.id.label)
        iconView = view.findViewById(R.id.icon)
        bgView = view.findViewById(R.id.bg)
        try {
            val arr = context.obtainStyledAttributes(attrs, R.styleable.FoldButton)
            // Indices 0 and 1 are positions in R.styleable.FoldButton (text, then colour).
            // Reordering that array breaks these reads.
            val textColor = arr.getColor(1, context.resources.getColor(R.color.color_font_sub))
            defaultTextColor = textColor
            labelView?.setTextColor(textColor)
            val text = arr.getString(0)
            // The custom text is kept so that status 1 can show it again; without it, status 1
            // falls back to the fold string.
            if (text != null && !text.isNullOrEmpty()) {
                labelView?.text = text
                this.text = text
            }
            arr.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setFoldButtonStatus(status: Int) {
        this.status = status
        // Any value other than 1 or 2 is stored but changes neither the label nor the icon, so
        // both isOpened and isClosed return false.
        when (status) {
            1 -> {
                labelView?.let { label ->
                    if (text != null && !text.isNullOrEmpty()) {
                        label.text = text
                    } else {
                        label.setText(R.string.fold_button_fold)
                    }
                }
                iconView?.let { icon ->
                    icon.rotation = 0.0f
                }
            }

            2 -> {
                // Status 2 always shows the open string and ignores any custom text.
                labelView?.setText(R.string.fold_button_open)
                iconView?.let { icon ->
                    icon.rotation = 180.0f
                }
            }
        }
    }

    val isOpened: Boolean
        get() = status == 1

    val isClosed: Boolean
        get() = status == 2
}
