/*
 * Backs a fragment property with the fragment's arguments Bundle, keyed by the property name. A
 * write stores the value both in a field and in the Bundle. A read returns the field once it has
 * been written, and otherwise looks the key up in the arguments.
 */
package com.smart.utilitty.clean

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * @Description -Delegates a property to the fragment's arguments bundle
 */
class ArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T> {
    /**
     * Sentinel meaning nothing has been written through this delegate yet; since T is non-null, no
     * real value can equal it.
     */
    private object UnsetValue

    private var value: Any? = UnsetValue

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // A value read from the arguments is not cached, so every read before the first write
        // looks the key up again. If the arguments are absent or the key is missing, the result is
        // null and the read throws.
        if (value == UnsetValue) {
            return thisRef.arguments?.get(property.name) as T?
                ?: throw IllegalStateException("Property ${property.name} could not be read")
        }
        return value as T
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        this.value = value
        // Reuses the existing arguments, or creates a Bundle and attaches it, so the first write
        // on a fresh fragment still lands in the arguments.
        with(thisRef.arguments ?: Bundle().also(thisRef::setArguments)) {
            val key = property.name
            // Branch order matters because each earlier type also matches a later, broader check:
            // String comes before CharSequence, Bundle before Parcelable, and Serializable is the
            // last fallback. An unsupported type throws, but the field above has already been
            // updated.
            when (value) {
                is Boolean -> putBoolean(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Short -> putShort(key, value)
                is Long -> putLong(key, value)
                is Byte -> putByte(key, value)
                is ByteArray -> putByteArray(key, value)
                is Char -> putChar(key, value)
                is CharArray -> putCharArray(key, value)
                is CharSequence -> putCharSequence(key, value)
                is Float -> putFloat(key, value)
                is Bundle -> putBundle(key, value)
                is Parcelable -> putParcelable(key, value)
                is Serializable -> putSerializable(key, value)
                else -> throw IllegalStateException("Type of property $key is not supported")
            }
        }
    }
}
