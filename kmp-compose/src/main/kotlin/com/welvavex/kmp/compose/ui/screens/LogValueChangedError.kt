/*
 * Passes a value-changed error message unchanged to errorLog.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.util.errorLog

private fun GISFeatureEditViewModel.logValueChangedError(message: String) {
    errorLog(message)
}
