/*
 * Provides a base plain Dialog whose content comes from a view-binding inflater lambda passed to
 * the constructor. onCreate configures the window first, then inflates the binding and sets its
 * root, then calls initViews, so subclasses can use mBinding there. onStart reapplies the subclass
 * size each time the dialog starts.
 */
package com.obbedex.store.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager

import androidx.viewbinding.ViewBinding

abstract class BaseViewBindingDialog(
    private val mContext: Context, private val mInflate: (LayoutInflater) -> ViewBinding
) : Dialog(mContext) {
    /**
     * Assigned in onCreate before initViews. Because it is lateinit, reading it earlier throws.
     */
    protected lateinit var mBinding: ViewBinding
    private var mArgs: Bundle? = null

    abstract fun initViews()
    abstract fun isCancelableDialog(): Boolean
    abstract fun getWidth(): Int
    abstract fun getHeight(): Int
    open fun isSystemOverlay(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, since the requestWindowFeature call inside
        // configWindow is only accepted before content is added.
        configWindow()
        mBinding = mInflate.invoke(layoutInflater)
        setContentView(mBinding.root)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        configWindowLayout()
    }

    private fun configWindowLayout() {
        window?.let {
            try {
                context.resources?.let { _ ->
                    it.setLayout(getWidth(), getHeight())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun configWindow() {
        setCancelable(isCancelableDialog())
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.let {
            try {
                setCanceledOnTouchOutside(isCancelableDialog())
                // Overlay dialogs get the application-overlay window type on Android O and later,
                // and the older phone type below it. All other dialogs use an ordinary application
                // window.
                if (isSystemOverlay()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    } else {
                        it.setType(WindowManager.LayoutParams.TYPE_PHONE)
                    }
                } else {
                    it.setType(WindowManager.LayoutParams.TYPE_APPLICATION)
                }
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    var args: Bundle?
        get() = mArgs
        set(v) {
            mArgs = v
        }
}
