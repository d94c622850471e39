/*
 * Builds a stroked, anti-aliased Paint whose color comes from a resource and whose edges are
 * blurred by a solid BlurMaskFilter, so a shadow view can draw with it.
 */
package com.obbedex.store.user.login.view

import android.graphics.BlurMaskFilter
import android.graphics.Paint
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.obbedex.store.R
import com.obbedex.store.user.login.ScreenAdapter

internal class ShadowPaintFactory(private val view: MuMuShadowView) : () -> Paint {
    /**
     * Each call returns a new Paint and also switches the view to a software layer that uses this
     * paint, so calling it has a side effect on the view.
     */
    override fun invoke(): Paint = Paint().apply {
        // 阴影颜色
        color = ResourcesCompat.getColor(view.resources, R.color.search_result_color_0034, null)
        // 设置空心描边样式
        style = Paint.Style.STROKE
        strokeWidth = ScreenAdapter.toPxFloat(20)

        // 抗锯齿
        isAntiAlias = true
        // 功能：模糊图层边缘，看起来有点像阴影
        // 参数：模糊半径，较大的值会使阴影似乎突出页面空间，而较小的值会使阴影显得更加隐蔽
        // BlurMaskFilter.Blur.SOLID : 边缘内部实心绘制，外部绘制模糊阴影
        maskFilter = BlurMaskFilter(25f, BlurMaskFilter.Blur.SOLID)
        // 关闭硬件加速，使用软件图层绘制
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, this)
    }
}
