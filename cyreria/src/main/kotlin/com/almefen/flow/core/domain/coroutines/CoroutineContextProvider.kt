package com.almefen.flow.core.domain.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * The contexts work runs on, handed in so that tests can run it on their own dispatcher.
 */
interface CoroutineContextProvider {
    val io: CoroutineContext
    val default: CoroutineContext
    val main: CoroutineContext
}
