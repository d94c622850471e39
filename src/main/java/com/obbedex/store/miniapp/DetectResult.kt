/*
 * Holds one mini app detection result: status 1 passes, status 0 both passes and warns, status 2
 * warns and needs attention, and noticeType 1 or 2 also needs attention.
 */
package com.obbedex.store.miniapp

/**
 * 小程序的检测结果
 */
data class DetectResult(
    var status: Int = 1, // 检测的结果
    var errorNotice: String? = null, // 检测的警告文案
    var noticeType: Int? = null // 警告类型
) {

    /**
     * 是否正常
     */
    val isPassed: Boolean
        get() = status == 1 || status == 0

    /**
     * 是否需要提醒
     */
    val requiresAttention: Boolean
        get() = noticeType == 2 || noticeType == 1 || status == 2

    /**
     * 是否是警告
     */
    val isWarning: Boolean
        get() = status == 0 || status == 2

    companion object
}
