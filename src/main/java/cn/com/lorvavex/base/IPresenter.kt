/*
 * Contravariant in V, so a presenter for a base view type can stand in for one typed to any
 * subtype's view.
 */
package cn.com.lorvavex.base

/**
 * Presenter 基础接口
 */
interface IPresenter<in V : IBaseView> {

  fun attachView(mRootView: V)

  fun detachView()
}
