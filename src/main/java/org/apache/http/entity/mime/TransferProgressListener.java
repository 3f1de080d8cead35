package org.apache.http.entity.mime;

import java.io.InterruptedIOException;

/**
 * count is the cumulative total, not the size of the last write. Throwing aborts the write in
 * progress.
 */
public interface TransferProgressListener {

    /**
     * Called after bytes have been sent, with the total count so far.
     *
     * @throws InterruptedIOException Throw this to cancel the progress.
     */
    void transferred(long count) throws InterruptedIOException;

}
