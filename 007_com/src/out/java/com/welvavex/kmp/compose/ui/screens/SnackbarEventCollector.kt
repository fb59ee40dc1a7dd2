/*
 * Forwards each snackbar event it collects to the delegate. The event's message and type are
 * shown, and the dismiss action is always enabled.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarEventCollector(private val snackBarDelegate: SnackbarDelegate) :
    FlowCollector<GISFeatureEditViewEvents.SnackbarEvent> {
    override suspend fun emit(value: GISFeatureEditViewEvents.SnackbarEvent) {
        snackBarDelegate.showSnackbar(
            message = value.message,
            messageType = value.type,
            withDismissAction = true
        )
    }
}
