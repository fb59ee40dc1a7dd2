/*
 * Clears locally held GIS attachments by delegating to clearLocalGISAttachments.
 */
package com.welvavex.kmp.compose.ui.screens

private fun GISFeatureEditViewModel.clearLocalAttachments() {
    clearLocalGISAttachments()
}
