/*
 * Subclasses attach a view, pass each subscription to addSubscription, and call checkViewAttached
 * before they touch mRootView.
 */
package cn.com.lorvavex.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Presenter 基类：持有 View，并在 detachView 时取消所有请求
 */
open class BasePresenter<T : IBaseView> : IPresenter<T> {

  @JvmField
  var mRootView: T? = null

  private val compositeDisposable = CompositeDisposable()

  fun getMRootView(): T? = mRootView

  override fun attachView(mRootView: T) {
    this.mRootView = mRootView
  }

  override fun detachView() {
    mRootView = null
    // clear disposes the subscriptions but keeps the container usable, so the presenter can be
    // attached and subscribe again.
    compositeDisposable.clear()
  }

  fun checkViewAttached() {
    if (mRootView == null) throw MvpViewNotAttachedException()
  }

  fun addSubscription(disposable: Disposable) {
    compositeDisposable.add(disposable)
  }

  class MvpViewNotAttachedException : RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")
}
