/*
 * An IOException that carries the numeric code a server reply reported. The companion constants
 * name the known codes so callers can compare them against code.
 */
package com.obbedex.store.data.remote

import java.io.IOException

/**
 * Extending IOException lets existing I/O catch blocks and Retrofit failure paths carry this
 * error, with msg exposed as the exception message.
 */
class ApiError(val code: Int, msg: String) : IOException(msg) {

    companion object {
        const val LOGIN_SMS_VERITY_ERROR = 3002
        const val LOGIN_SMS_ERROR = 3001
        const val LOGIN_EXPIRED = 3004
        const val LOGIN_REPLACE = 3005
        const val LOGIN_MOBILE_PARAMS_ERROR = 4000
        const val LOGIN_NO_PWS_ERROR = 3011
        const val LOGIN_ACCOUNT_PWS_ERROR = 3012
        const val LOGIN_MOBILE_ERROR = 3013
        const val LOGIN_UNKNOWN_ERROR = 5001
        const val LOGIN_WECHAT_BIND_PHONE = 3015  // 微信扫码时，没绑定手机号
        const val LOGIN_WECHAT_QRCODE_OVERDUE = 3016  // 微信扫码时，二维码过期
        const val LOGIN_WECHAT_WAIT = 3017  // 微信扫码时，等待扫码
        const val LOGIN_WECHAT_BINDED = 3018  // 微信已被绑定

        const val WECHAT_AUTH_QR_CODE_INVALIDATE = 3031  // 二维码失效了
        const val WECHAT_AUTH_QR_CODE_WAIT = 3033  // 微信扫码时，等待扫码
        const val DETECT_PLAY_GRANT = 3024

        /**
         * 需要展示海外存在隐患弹窗
         */
        const val VERIFY_OVERSEA_WARN = 3021

        /**
         * 卡券已被领取
         */
        const val COUPON_HAS_GETED=3506

        const val NO_SUCH_APP = 102
        /**
         * This shares the value 4000 with LOGIN_MOBILE_PARAMS_ERROR, so a check for either
         * constant matches both. Which meaning applies has to come from the request that failed.
         */
        const val APP_NOT_EXIST = 4000  // 该游戏不存在
    }
}
