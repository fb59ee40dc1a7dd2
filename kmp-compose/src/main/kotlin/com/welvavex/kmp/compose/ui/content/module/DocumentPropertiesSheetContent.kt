/*
 * Closed set of contents a document properties sheet can show, with None for no content.
 */
package com.welvavex.kmp.compose.ui.content.module

sealed class DocumentPropertiesSheetContent {
    data object None : DocumentPropertiesSheetContent()

    data object RenameContent : DocumentPropertiesSheetContent()

    data object DescriptionContent : DocumentPropertiesSheetContent()
}
