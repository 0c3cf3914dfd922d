/*
 * Builds formatters that put the month and day between quoted literal text.
 */
package cn.com.lorvavex.ui.fragment

import java.text.SimpleDateFormat
import java.util.Locale

internal object HomeFragmentSimpleDateFormat: () -> SimpleDateFormat {
    override fun invoke() = SimpleDateFormat("- MMM. dd, 'Brunch' -", Locale.CHINESE)
}
