/*
 * Handles a barcode-scan click in the attribute editor by recording the target column in the
 * barcode UI state, then asking the barcode delegate for the next state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.update

suspend fun DomainItemViewModel.barcodeScanClick(e: AttributeEditorUiEvent.OnBarcodeScanClickedEvent) {
    info("OnBarcodeScanClickedEvent for column: ${e.columnName} with action: ${e.barcodeAction}")
    _barcodeUiState.update { currentState ->
        currentState.copy(
            barcodeActionTarget = e.columnName,
        )
    }
    // The target column is set first, so the delegate sees it in the state it reads; a null result
    // leaves the state unchanged.
    barcodeDelegate.raiseBarcodeEvent(
        barcodeAction = e.barcodeAction,
        currentState = _barcodeUiState.value,
    )?.let {
        info("BarcodeState : $it")
        updateBarcodeUiState(it)
    }
}
