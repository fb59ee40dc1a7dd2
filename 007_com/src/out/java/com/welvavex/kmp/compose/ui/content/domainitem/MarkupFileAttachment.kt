/*
 * Sends a file attachment to a markup screen, then swaps the original attachment for the marked-up
 * one when preparation succeeds.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.prepareMarkupFileAndNavigate
import com.welvavex.kmp.util.errorLog

suspend fun DomainItemViewModel.markupFileAttachment(
    displayItem: AttachmentListDisplayItem,
    onNavigateForResult: suspend (String) -> Any?
) {
    // Only updatedAttachment from the destructured result is used; a null from the preparation
    // step is logged as an error instead.
    prepareMarkupFileAndNavigate(
        attachment = displayItem,
        onNavigateForResult = onNavigateForResult,
        fileDependenciesHelper = fileDependenciesHelper
    )?.let { (markupImagePath, updatedUri, updatedAttachment) ->
        replaceAttachmentFile(
            displayItem,
            updatedAttachment
        )
    } ?: errorLog("markupFileAttachment: Failed to prepare markup file or get image path")
}
