/*
 * Because onCreate sets the layout first, initView and start can look up views; initData runs
 * before both, so they can use what it read.
 */
package cn.com.lorvavex.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Activity 基类：设置布局后依次调用 initData、initView、start
 */
abstract class BaseActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(layoutId())
    initData()
    initView()
    start()
  }

  /** 布局 id */
  abstract fun layoutId(): Int

  /** 读取传入的数据 */
  abstract fun initData()

  /** 初始化 View */
  abstract fun initView()

  /** 开始请求 */
  abstract fun start()
}
