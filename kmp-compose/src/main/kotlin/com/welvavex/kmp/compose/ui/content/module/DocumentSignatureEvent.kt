/*
 * Closed set of payload-free actions for a document signature screen; a when covering all five
 * needs no else branch.
 */
package com.welvavex.kmp.compose.ui.content.module

sealed class DocumentSignatureEvent() {
    data object OnConfirm : DocumentSignatureEvent()
    data object OnReviewAndSign : DocumentSignatureEvent()
    data object OnInformationCleared : DocumentSignatureEvent()
    data object OnBack : DocumentSignatureEvent()
    data object DismissDialog : DocumentSignatureEvent()
}
