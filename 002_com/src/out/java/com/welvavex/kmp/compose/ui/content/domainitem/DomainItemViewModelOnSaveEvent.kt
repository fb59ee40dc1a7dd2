package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DomainItemData

/**
 * Queues the provided [DomainItemData] for saving via [DomainItemViewModel.queueEbSave].
 */
internal class DomainItemViewModelOnSaveEvent(
    private val model: DomainItemViewModel,
    private val data: DomainItemData
) {
    suspend operator fun invoke() {
        // Delegates entirely to queueEbSave; no validation or state change happens here.
        model.queueEbSave(data)
    }
}
