package com.zenrorel;

/**
 * Runnable posted from MessageListFragment coroutines:
 *   0 → MessageListFragment$confirmBatchDelete$1$1.updateTabBadgesFromBatch
 *   1 → MessageListFragment$markReadLocal$1.updateTabBadgesFromMarkRead
 *   2 → MessageListFragment$silentRefresh$1.updateTabBadgesFromSilentRefresh
 */
public final class MessageListRunnable implements Runnable {
    public final int kind;
    public final MessageListFragment fragment;

    public MessageListRunnable(MessageListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Any kind other than 0 or 1 runs the silent-refresh badge update. All three paths receive the
     * same fragment captured at construction.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0: MessageListFragment$confirmBatchDelete$1$1.updateTabBadgesFromBatch(fragment); break;
            case 1: MessageListFragment$markReadLocal$1.updateTabBadgesFromMarkRead(fragment); break;
            default: MessageListFragment$silentRefresh$1.updateTabBadgesFromSilentRefresh(fragment); break;
        }
    }
}
