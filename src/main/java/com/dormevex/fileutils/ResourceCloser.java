/*
 * Releases a resource according to its runtime type: closing it, shutting down an executor,
 * recycling a TypedArray, or releasing a media object, and rejecting any other type with
 * IllegalArgumentException. The AutoCloseable check comes first, so a resource that also matches a
 * later type is closed rather than handled by that branch. Every failure, checked or not, leaves
 * closeResource as thrown.
 */
package com.dormevex.fileutils;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceCloser {
    public static void closeResource(Object resource) {
        try {
            if (resource instanceof AutoCloseable) {
                ((AutoCloseable) resource).close();
            } else if (resource instanceof ExecutorService) {
                shutdownExecutor((ExecutorService) resource);
            } else if (resource instanceof TypedArray) {
                ((TypedArray) resource).recycle();
            } else if (resource instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) resource).release();
            } else if (resource instanceof MediaDrm) {
                ((MediaDrm) resource).release();
            } else {
                throwIllegalArgument(resource);
            }
        } catch (Throwable thrown) {
            // Written as a throw so the compiler sees the branch end; rethrowUnchecked never
            // returns normally.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The following method shuts down an {@code ExecutorService} in two phases, first by calling shutdown to reject incoming tasks,
     * and then calling shutdownNow, if necessary, to cancel any lingering tasks.
     *
     * @param pool ExecutorService to be terminate
     */
    public static void shutdownExecutor(final ExecutorService pool) {
        // The common pool is left alone: shutting it down has no effect and waiting for its
        // termination would never finish.
        if (pool != ForkJoinPool.commonPool()) {
            if (!pool.isTerminated()) {
                boolean terminated = false;
                boolean interrupted = false;
                // Stops new tasks while letting queued and running ones complete.
                pool.shutdown();
                while (!terminated) {
                    try {
                        // Waits in one-day slices until the pool ends, so this blocks for as long
                        // as tasks keep running.
                        terminated = pool.awaitTermination(1, TimeUnit.DAYS);
                    } catch (final InterruptedException e) {
                        if (!interrupted) {
                            // Only the first interrupt escalates to shutdownNow to cancel tasks;
                            // later interrupts just resume waiting.
                            pool.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    // Restores the interrupt status swallowed above so callers can still observe
                    // it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public static void throwIllegalArgument(Object resource) {
        // The argument is ignored and the exception carries no message.
        throw new IllegalArgumentException();
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked under erasure and T is inferred as RuntimeException at the call
        // site, so checked exceptions escape without a throws clause.
        throw (T) thrown;
    }
}
