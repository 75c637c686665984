package com.torrotix.commons.util.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * An executor service backed by a pool of threads, whose rejected tasks go to a
 * {@link PoolRejectedExecutionHandler}.
 */
public interface PoolExecutor
extends ExecutorService {
}
