/*
 * Kotlin property delegate backed by one private SharedPreferences file: getValue reads the key
 * name on every access and setValue writes it with apply. Only String and Int are supported, and
 * any other type throws IllegalArgumentException on both read and write.
 */
package cn.com.lorvavex.utils

import android.content.Context
import android.content.SharedPreferences

import cn.com.lorvavex.MyApplication

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 以属性委托的方式读写 SharedPreferences
 */
class Preference<T>(val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

  companion object {
    private const val FILE_NAME = "lorvavex_file"
  }

  /**
   * Being a getter, it looks the file up again on each access through MyApplication.context, which
   * therefore has to be set before any delegated property is read.
   */
  private val prefs: SharedPreferences
    get() = MyApplication.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = getSharedPreferences(name, default)

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = putSharedPreferences(name, value)

  private fun putSharedPreferences(name: String, value: T) = with(prefs.edit()) {
    when (value) {
      is String -> putString(name, value)
      is Int -> putInt(name, value)
      else -> throw IllegalArgumentException("This type can not be saved into Preferences")
    }.apply()
  }

  @Suppress("UNCHECKED_CAST")
  private fun getSharedPreferences(name: String, default: T): T = with(prefs) {
    // The branch follows default's runtime type, so the final cast gives back the type that was
    // declared; a stored null String falls back to default.
    val res: Any = when (default) {
      is String -> getString(name, default) ?: default
      is Int -> getInt(name, default)
      else -> throw IllegalArgumentException("This type can not be read from Preferences")
    }
    res as T
  }
}
