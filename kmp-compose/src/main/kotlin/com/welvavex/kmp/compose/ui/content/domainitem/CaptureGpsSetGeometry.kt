/*
 * Passes captured GPS position metadata straight to the view model's setGeometry.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.PositionMetaData

suspend fun DomainItemViewModel.captureGpsSetGeometry(positionMetaData: PositionMetaData) {
    setGeometry(positionMetaData)
}
