/*
 * Holds the sync dialog's view state: its message, its visibility, its percentage and whether
 * cancel is shown.
 */
package com.welvavex.kmp.compose.ui.content

import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * A no-argument instance is hidden, has an empty message, 0f progress and a visible cancel button.
 * It is the default clearSyncProgressStates receives.
 */
data class SyncProgressState(
    val message: String = text(SharedRes.strings.empty_string),
    val showProgressDialog: Boolean = false,
    val percentComplete: Float? = 0f,
    val showCancelButton: Boolean = true
) : CancelSyncCommandInterface.ViewState<SyncProgressState>
