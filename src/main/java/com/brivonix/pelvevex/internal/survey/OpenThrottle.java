/*
 * tryAcquire passes a call only once 1000 ms of the caller's clock have gone by since the last
 * passed call.
 */
package com.brivonix.pelvevex.internal.survey;

/** Lets one open through per interval. */
final class OpenThrottle {
  private static final long INTERVAL_MS = 1000L;

  private long last = Long.MIN_VALUE;

  synchronized boolean tryAcquire(long uptimeMs) {
    // The sentinel lets the first call through; with last at 5000, a call at 5900 fails and one at
    // 6000 passes.
    if (last != Long.MIN_VALUE && uptimeMs - last < INTERVAL_MS) {
      return false;
    }
    last = uptimeMs;
    return true;
  }
}
