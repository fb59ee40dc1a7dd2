/*
 * Pairs a clear-cache event with the current query result, so the next handler receives both at
 * once.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.QueryResultState
import com.welvavex.data.repository.map.ClearCacheEvent

internal class ClearCachePairCombiner {
    operator fun invoke(
        clearCache: ClearCacheEvent,
        queryResultState: QueryResultState,
    ): Pair<ClearCacheEvent, QueryResultState> = clearCache to queryResultState
}
