/*
 * Provides a base DialogFragment whose subclasses override the open size, gravity, dim and
 * outside-touch properties and supply content as a built view or a layout resource. onCreateView
 * picks the content, and onStart then applies the window settings. The lifecycle overrides forward
 * events to the Sensors Data fragment tracking helper.
 */
package com.obbedex.store.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

abstract class BaseFragmentDialog() : DialogFragment() {

    /**
     * Width and height default to MATCH_PARENT, so an unchanged subclass fills the window. They
     * are read only in onStart.
     */
    open val width: Int get() = ViewGroup.LayoutParams.MATCH_PARENT

    open val height: Int get() = ViewGroup.LayoutParams.MATCH_PARENT

    open val gravity: Int get() = Gravity.CENTER

    open val isCancelableOnTouchOutside: Boolean get() = true

    open val dimAmount: Float get() = 0.9f

    open fun getLayoutResId(): Int = 0

    open fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(isCancelableOnTouchOutside)
        // A non-null view from createContentView wins. Otherwise the layout from getLayoutResId is
        // inflated, and its default of 0 is not a valid layout, so a subclass overrides one of the
        // two.
        return createContentView(inflater, container)
            ?: inflater.inflate(getLayoutResId(), container, false)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onStart() {
        super.onStart()
        // After super.onStart the dialog has been shown, so these attributes replace the window's
        // defaults. The transparent background lets the content view's own shape show.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lpWindow = attributes
            lpWindow.gravity = gravity
            lpWindow.width = width
            lpWindow.height = height
            lpWindow.dimAmount = dimAmount
            attributes = lpWindow
        }
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun dismiss() {
        // Returns without dismissing when no fragment manager is attached. The state-loss variant
        // keeps a dismiss after state has been saved from throwing.
        fragmentManager ?: return
        super.dismissAllowingStateLoss()
    }
}
