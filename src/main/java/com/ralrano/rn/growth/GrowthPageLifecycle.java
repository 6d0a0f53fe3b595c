package com.ralrano.rn.growth;

/** Told when the growth page is shown and when it is gone. */
public interface GrowthPageLifecycle {
    void onShow();

    void onHide();
}
