// Replacement for the SwipeToLoadLayout library's load-more trigger (implemented by the footer).
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
