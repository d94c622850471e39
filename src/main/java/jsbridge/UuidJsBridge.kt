package jsbridge

import android.webkit.JavascriptInterface
import com.obbedex.store.util.DeviceInfoManager

/**
 * 注入到 web_type 为 2 的全屏网页中的 JS 对象（名为 JsGetUuId），页面通过 JsGetUuId.getUuid() 取得本机的设备 uuid。
 */
class UuidJsBridge {
    @JavascriptInterface
    fun getUuid(): String = DeviceInfoManager.deviceUuid
}
