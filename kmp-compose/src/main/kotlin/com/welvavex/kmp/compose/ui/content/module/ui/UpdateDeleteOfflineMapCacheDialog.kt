/*
 * Sets the visibility flag of the delete offline map cache alert to isShown, which shows or hides
 * the alert.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState

class UpdateDeleteOfflineMapCacheDialog(
    private val showDeleteOfflineMapCacheDialogAlert: MutableState<Boolean>
) {

    suspend operator fun invoke(isShown: Boolean) {
        showDeleteOfflineMapCacheDialogAlert.value = isShown
    }
}
