/*
 * Maps an iterable concurrently inside the caller's coroutine, letting at most limit blocks run at
 * once and returning the results in input order.
 */
package com.welvavex.kmp.util

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

const val DEFAULT_CONCURRENT_LIMIT = 10
suspend inline fun <T, R> Iterable<T>.asyncMapAwait(
    limit: Int = DEFAULT_CONCURRENT_LIMIT,
    crossinline block: suspend (T) -> R,
): Iterable<R> {
    // A new semaphore is made for each call, so the cap applies within this call only and limit
    // must be positive.
    val semaphore = Semaphore(limit)

    return coroutineScope {
        this@asyncMapAwait.map { item ->
            async {
                semaphore.withPermit {
                    block(item)
                }
            }
        }.awaitAll()
    }
}
