/*
 * Turns each snackbar event from a flow into a call on the snackbar delegate, passing the event's
 * message and type and always asking for a dismiss action.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarEventCollector(
    private val snackBarDelegate: SnackbarDelegate
) : FlowCollector<GISFeatureItemScreenEvents.SnackbarEvent> {
    /** Emit snackbar event to show snackbar */
    override suspend fun emit(value: GISFeatureItemScreenEvents.SnackbarEvent) {
        // The flow cannot deliver its next event until this call returns, so events are handled
        // one at a time in order.
        snackBarDelegate.showSnackbar(
            message = value.message,
            type = value.type,
            withDismissAction = true
        )
    }
}
