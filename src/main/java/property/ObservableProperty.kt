/*
 * Delegate for a property of any type that holds its own value and lets subclasses veto or react
 * to writes: setValue passes the old and new values to beforeChange, and only on true stores the
 * new value and then calls afterChange.
 */
package property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty(initialValue: Any?) : ReadWriteProperty<Any?, Any?> {

    private var value = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        // 先拿出来旧值
        val oldValue = this.value

        // 如果返回为真（表示可以更改属性），那就将新值赋值
        if (beforeChange(property, oldValue, value)) {
            this.value = value
            afterChange(property, oldValue, value)
        }
    }

    /**
     * Returning false rejects the write, so the stored value stays unchanged and afterChange is
     * skipped.
     */
    protected abstract fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean

    protected open fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {}

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
