package com.ralrano.rn.growth;

/** Receives each message that the growth page's JS sends to the game, as JSON text. */
public interface GrowthMessageListener {
    void onMessage(String json);
}
