/*
 * Function object that returns a new HomePresenter on each call.
 */
package cn.com.lorvavex.ui.fragment

import cn.com.lorvavex.mvp.presenter.HomePresenter

internal object HomeFragmentMPresenter : () -> HomePresenter {
    override fun invoke() = HomePresenter()
}
