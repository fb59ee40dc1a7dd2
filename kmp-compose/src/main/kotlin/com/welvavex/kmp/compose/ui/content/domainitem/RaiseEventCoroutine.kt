/*
 * Mirrors the attachments of the view model's initial comment into its comment attachment list,
 * and suspends for as long as that flow keeps emitting.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

suspend fun raiseEventCoroutine(viewModel: DomainItemViewModel) {
    viewModel.attachmentRepositoryInterface.getDomainItemAttachments(
        viewModel.initialCommentId,
        null
    ).collect { fileAttachments ->
        viewModel._commentAttachmentItems.value =
            fileAttachments.map { it.toAttachmentListDisplayItem() }
    }
}
