/*
 * Builds formatters with the hour-minute-second pattern below and the Chinese locale.
 */
package cn.com.lorvavex.ui.fragment

import java.text.SimpleDateFormat
import java.util.Locale

internal object HomeFragmentActivitySimpleDateFormat : () -> SimpleDateFormat {
    override fun invoke() = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINESE)
}
