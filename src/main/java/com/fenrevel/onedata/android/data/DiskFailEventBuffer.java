/*
 * Keeps events in insertion order in a list, with a separate identity set that marks which of them
 * are out in an unfinished batch. enqueue appends and, once the list grows past maxCount, drops
 * about half of the entries that are not in flight, oldest first. takeNextBatch marks up to
 * batchSize free entries as in flight. completeReport clears those marks and can also delete the
 * entries. completeReport must receive the same instances that takeNextBatch returned, because
 * both the marks and the deletion match by reference.
 */
package com.fenrevel.onedata.android.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * 兜底缓冲区，不直接依赖 DataDescription。
 * 负责容量控制，并按对象身份追踪在途批次。
 */
final class DiskFailEventBuffer<T> {

    private final int maxCount;
    private final int batchSize;
    private final List<T> events = new ArrayList<T>();
    /**
     * Identity-based, so two distinct events that are equal by equals() are still marked and
     * released separately.
     */
    private final Set<T> inflightEvents = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());

    DiskFailEventBuffer(int maxCount, int batchSize) {
        this.maxCount = maxCount;
        this.batchSize = batchSize;
    }

    /**
     * 占位溢出事件直接追加到队尾，不经过 maxCount 触发的裁剪逻辑。
     */
    void appendOverflowEvent(T event) {
        if (event != null) {
            events.add(event);
        }
    }

    int size() {
        return events.size();
    }

    /**
     * 入队；超出上限时丢弃约一半最旧的未在途事件，返回丢弃数量。
     */
    int enqueue(T event) {
        if (event == null) {
            return 0;
        }
        events.add(event);
        if (events.size() <= maxCount) {
            return 0;
        }

        int removableCount = 0;
        for (T current : events) {
            if (!inflightEvents.contains(current)) {
                removableCount++;
            }
        }
        // Example: maxCount 150, 151 entries, 50 in flight gives 101 removable and a quota of 50.
        // If every entry is in flight, the loop finds nothing and 0 is returned.
        int quota = Math.max(1, removableCount / 2);
        int removed = 0;

        int i = 0;
        // i advances only past in-flight entries, because remove(i) shifts the next entry into
        // slot i.
        while (i < events.size() && removed < quota) {
            T current = events.get(i);
            if (inflightEvents.contains(current)) {
                i++;
                continue;
            }
            events.remove(i);
            removed++;
        }
        return removed;
    }

    /**
     * 批次只从未处于在途状态的事件里挑选，并将选中的事件标记为在途。
     */
    List<T> takeNextBatch() {
        List<T> batch = new ArrayList<T>(batchSize);
        for (T event : events) {
            if (inflightEvents.contains(event)) {
                continue;
            }
            batch.add(event);
            inflightEvents.add(event);
            // The batch is capped at batchSize; later free entries wait for the next call.
            if (batch.size() >= batchSize) {
                break;
            }
        }
        return batch;
    }

    /**
     * 完成批次回收。
     * 释放在途标记；removeFromBuffer 为 true 时同时按对象身份从队列中移除。
     */
    void completeReport(List<T> batch, boolean removeFromBuffer) {
        if (batch == null || batch.isEmpty()) {
            return;
        }
        for (T event : batch) {
            inflightEvents.remove(event);
            if (removeFromBuffer) {
                removeByIdentity(event);
            }
        }
    }

    /**
     * Example with a 30000 cap: 2000 → 4000 → 8000 → 16000 → 30000 (32000 clamped), then it stays
     * at 30000.
     */
    static long nextRetryDelay(long currentDelayMs, long maxDelayMs) {
        if (currentDelayMs >= maxDelayMs) {
            return maxDelayMs;
        }
        long doubled = currentDelayMs * 2L;
        return Math.min(doubled, maxDelayMs);
    }

    /**
     * 按对象身份（而非 equals）删除第一个匹配的事件。
     */
    private void removeByIdentity(T event) {
        // Linear scan that stops at the first reference match, so only one occurrence is removed.
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i) == event) {
                events.remove(i);
                return;
            }
        }
    }
}
