package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.PositionMetaData
import kotlinx.coroutines.CoroutineScope

/** Updates geometry on [DomainItemViewModel] from the given position metadata. */
internal class SetGeometryAction(
    private val viewModel: DomainItemViewModel,
    private val positionMetaData: PositionMetaData,
) {
    /**
     * Suspends in the caller's coroutine until setGeometry returns; no dispatcher switch happens
     * here.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.setGeometry(positionMetaData)
    }
}
