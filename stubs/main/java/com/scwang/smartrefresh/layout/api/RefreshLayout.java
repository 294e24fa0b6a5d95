/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which is not served: the layout
 * the refresh and load-more listeners are given.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
