package cn.com.lorvavex.base

/**
 * 所有 View 的基础接口
 */
interface IBaseView {

  fun showLoading()

  fun dismissLoading()
}
