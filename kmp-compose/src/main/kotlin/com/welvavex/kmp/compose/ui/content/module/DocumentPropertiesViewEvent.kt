/*
 * Closed set of actions a document-properties screen sends to its handler; a when covering all
 * seven needs no else branch, and only the data-class events carry input values.
 */
package com.welvavex.kmp.compose.ui.content.module

sealed class DocumentPropertiesViewEvent {
    data class OnBack(val deleteImage: Boolean) : DocumentPropertiesViewEvent()
    data object OnSave : DocumentPropertiesViewEvent()
    data object LoadPreviewImage : DocumentPropertiesViewEvent()
    data object CloseBottomSheet : DocumentPropertiesViewEvent()
    data class UpdateDescription(val description: String) : DocumentPropertiesViewEvent()
    data class UpdateName(val name: String) : DocumentPropertiesViewEvent()
    data class ShowBottomSheet(val bottomSheet: DocumentPropertiesSheetContent) :
        DocumentPropertiesViewEvent()
}
