// Stand-in for AndBase's AbOnListViewListener: what AbPullListView calls on a pull or a load-more.
package com.ab.view.listener;

public interface AbOnListViewListener {
    void onRefresh();

    void onLoadMore();
}
