/*
 * Stateless helpers for showing short toasts, converting between dp and px, and turning durations,
 * byte counts and counts into display strings, plus finding the external storage root.
 */
package cn.com.lorvavex

import android.content.Context
import android.os.Environment
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

import java.io.File

fun Fragment.showToast(content: String): Toast {
  val toast = Toast.makeText(this.activity?.applicationContext, content, Toast.LENGTH_SHORT)
  toast?.show()
  return toast
}

fun Context.showToast(content: String): Toast {
  // The receiver context is ignored and the toast always uses MyApplication.context.
  val toast = Toast.makeText(MyApplication.context, content, Toast.LENGTH_SHORT)
  toast.show()
  return toast
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun View.dip2px(dipValue: Float): Int {
  val scale =resources.displayMetrics.density
  // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
  return (dipValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
 */
fun View.px2dip(pxValue: Float): Int {
  val scale = this.getResources().getDisplayMetrics().density;
  return (pxValue / scale + 0.5f).toInt();
}

/**
 * 将时长数字转格式字符串
 */
fun durationFormat(duration: Long?): String {
  // Null input throws here. Tracing 125 gives 2 minutes and 5 seconds, so each part gets a leading
  // zero: "02' 05''".
  val minutes = duration!! / 60
  val seconds = duration % 60
  return when {
    minutes <= 9 -> when {
      seconds <= 9 -> "0" + minutes + "\' 0" + seconds + "\'\'"
      else -> "0" + minutes + "\' " + seconds + "\'\'"
    }
    else -> when {
      seconds <= 9 -> "" + minutes + "\' 0" + seconds + "\'\'"
      else -> minutes.toString() + "\' " + seconds + "\'\'"
    }
  }
}

/**
 * 大小转换,传入大小（总:B）
 */
fun Context.dataFormat(total: Long): String {
  // Integer division truncates to whole KB; 1,048,576 B gives 1024 KB, past 512, so it prints 1.0
  // MB rounded to two decimals.
  val countKiloByte = (total / 1024).toInt()
  return when {
    countKiloByte < 512 -> "$countKiloByte KB"
    else -> {
      val countMegaByte = countKiloByte / 1024.0
      val point = Math.round(countMegaByte * 100) / 100.0
      "$point MB"
    }
  }
}

/**
 * 获取外部存储文件路径
 */
fun getSDPath(): String {
  var sdDir: File? = null
  val sdCardExist = Environment.getExternalStorageState()
  if (sdCardExist == Environment.MEDIA_MOUNTED) {   //判断sd卡是否存在
    sdDir = Environment.getExternalStorageDirectory()   //获取根目录
    return sdDir!!.toString()
  }
  return "/mnt/sdcard/"
}

/**
 * 统计数字友好格式
 */
fun count2Friendly(count: Int?): String {
  return if (null != count) {
    when {
      // Zero, negatives and values of a million or more fall through to an empty string.
      1 <= count && 999 >= count -> count.toString()
      1000 <= count && 9999 >= count -> "1K+"
      10000 <= count && 99999 >= count -> "1W+"
      100000 <= count && 999999 >= count -> "10W+"
      else -> ""
    }
  } else {
    ""
  }
}
