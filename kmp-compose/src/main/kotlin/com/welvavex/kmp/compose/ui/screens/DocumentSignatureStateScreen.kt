/*
 * Describes a screen whose Content builds its view model through Koin from a domain item id and
 * action name, then delegates rendering to DocumentSignatureStateScreenContent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.documentSignature.DocumentSignatureStateScreenContent
import com.welvavex.kmp.compose.ui.content.module.DocumentSignatureStateViewModel
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf

object DocumentSignatureStateScreen {
    const val route = "/document-signature-state-screen"
    const val title = "Document Signature State Screen"
    const val ROUTE_QUERY_DOMAIN_ITEM_ID = "DOMAIN_ID"
    const val ROUTE_QUERY_ACTION_NAME = "ACTION_NAME"

    @Composable
    fun Content(
        domainItemId: Long,
        actionName: String,
        onConfirm: (Any) -> Unit,
        onBack: () -> Unit
    ) {
        // Both values go to Koin in this order, so the view model definition must read them
        // positionally, a Long then a String.
        val viewModel: DocumentSignatureStateViewModel =
            koinViewModel(DocumentSignatureStateViewModel::class) { parametersOf(domainItemId, actionName) }

        DocumentSignatureStateScreenContent(
            viewModel,
            onConfirm,
            onBack,
        )
    }
}
