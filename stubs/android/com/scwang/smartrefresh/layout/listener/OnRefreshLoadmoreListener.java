// Stands in for SmartRefreshLayout 1.0.x's com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener (not
// served; the 1.0.x "Loadmore" spelling the app uses).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadmoreListener extends OnRefreshListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
