/*
 * Supplies an ObservableTransformer for compose that subscribes upstream on the RxJava io
 * scheduler and delivers its results on the Android main thread.
 */
package com.hazz.kotlinmvp.rx.scheduler

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 线程切换：在 io 线程请求，在主线程回调
 */
object SchedulerUtils {

  fun <T> ioToMain(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
    upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
  }
}
