/*
 * Forward to the showToast extension on Context or Fragment; a null context gives null without
 * calling it.
 */
package cn.com.lorvavex

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.Toast

/**
 * showToast(this, "...") 的写法，接收 Context 或 Fragment
 */
fun showToast(context: Context?, content: String): Toast? = context?.showToast(content)

fun showToast(fragment: Fragment, content: String): Toast = fragment.showToast(content)
