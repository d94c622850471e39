package app.reflect

import kotlin.reflect.d
import kotlin.reflect.g_2
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor
import kotlin.reflect.jvm.internal.j_2
import kotlin.reflect.jvm.internal.k_2
import kotlin.reflect.m_2

object ReflectUtils {
    /**
     * Returns the members of [klass] that are [m_2] instances and have no extension receiver.
     */
    @JvmStatic
    fun collectMembers(klass: d<*>): Collection<Any?> {
        // Both casts throw for other types. The j_2 cast runs on every member, before the m_2
        // check.
        return (klass as k_2<*>).Q().invoke().g().filter {
            (it as j_2<*>).lacksExtensionReceiver && it is m_2<*, *>
        }
    }

    /**
     * Returns the primary constructor of [klass], or `null`.
     */
    @JvmStatic
    fun findPrimaryConstructor(klass: d<*>): g_2<*>? {
        // Picks the first entry whose descriptor's y() is true; returns null when none matches.
        return (klass as k_2<*>).P().firstOrNull {
            ((it as KFunctionImpl).A() as ConstructorDescriptor).y()
        }
    }

    private val j_2<*>.hasExtensionReceiver: Boolean
        get() = A().j0() != null

    private val j_2<*>.lacksExtensionReceiver: Boolean
        get() = !hasExtensionReceiver
}
