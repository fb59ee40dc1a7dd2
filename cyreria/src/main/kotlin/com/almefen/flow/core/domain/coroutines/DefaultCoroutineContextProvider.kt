/*
 * Maps the io, default and main contexts straight to the matching kotlinx Dispatchers for callers
 * that ask by role.
 */
package com.almefen.flow.core.domain.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class DefaultCoroutineContextProvider : CoroutineContextProvider {
    override val io: CoroutineContext = Dispatchers.IO
    override val default: CoroutineContext = Dispatchers.Default
    override val main: CoroutineContext = Dispatchers.Main
}
