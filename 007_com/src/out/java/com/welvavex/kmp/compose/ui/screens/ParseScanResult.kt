/*
 * Passes a barcode scan result to the view model's parseBarcodeResult. It supplies the item's
 * current attributes and the column name of the barcode field.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.parseBarcodeResult

private suspend fun DomainItemScreen.parseScanResult(
    viewModel: DomainItemViewModel,
    barcodeFieldColumnName: String?,
    scanResult: String?
) {
    // The hard cast throws when the UI state is not a DomainItemUiState. The attributes are read
    // once, at call time.
    val domainItemAttributes = (viewModel.domainItemUiState.value as DomainItemUiState).attributes.domainItemAttributes
    viewModel.parseBarcodeResult(
        domainItemAttributes = domainItemAttributes,
        barcodeFieldColumnName = barcodeFieldColumnName,
        barcodeResult = scanResult
    )
}
