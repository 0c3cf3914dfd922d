/*
 * Builds month-day formatters with Chinese characters, using the Chinese locale.
 */
package cn.com.lorvavex.ui.fragment

import java.text.SimpleDateFormat
import java.util.Locale

internal object HomeFragmentActivitySimpleDateFormat2 : () -> SimpleDateFormat {
    override fun invoke() = SimpleDateFormat("MM月dd日", Locale.CHINESE)
}
