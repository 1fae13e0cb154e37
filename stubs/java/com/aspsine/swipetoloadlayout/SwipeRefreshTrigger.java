// Replacement for the SwipeToLoadLayout library's refresh trigger (implemented by the header).
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
