// Stands in for SmartRefreshLayout 1.0.x's com.scwang.smartrefresh.layout.api.RefreshLayout (not served by any
// registry): the type the refresh listeners receive. The app's listeners take it and call nothing on it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
