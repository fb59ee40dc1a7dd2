/*
 * Wraps one query state as a coroutine block that, when launched, passes that query to the model's
 * download routine.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.QueryState
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend action to download a query.
 */
internal class DownloadQueryAction(
    private val model: ModuleViewModel,
    private val item: QueryState,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.downloadQuery(item)
    }
}
