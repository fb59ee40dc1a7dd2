package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.QueryResultState

/**
 * Creates a [Pair] from two values.
 */
internal object ClearCachePairFunction {
    /**
     * Creates a pair from two values.
     *
     * @param lhs The first element.
     * @param rhs The second element.
     * @return A pair containing both elements.
     */
    suspend operator fun invoke(
        lhs: Boolean,
        rhs: QueryResultState
    ) = lhs to rhs
}
