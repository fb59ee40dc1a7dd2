package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SnackbarDuration
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects snackbar events and delegates them to a snackbar delegate for display.
 *
 * @param snackBarDelegate The snackbar delegate that will display the snackbar message.
 */
class SnackbarEventCollector(
    private val snackBarDelegate: SnackbarDelegate
) : FlowCollector<GISFeatureItemScreenEvents.SnackbarEvent> {

    /**
     * Events are handled one at a time; the next is not taken until this call returns.
     */
    override suspend fun emit(value: GISFeatureItemScreenEvents.SnackbarEvent) {
        // Every snackbar gets a dismiss action (the long duration), whatever the event.
        snackBarDelegate.showSnackbar(message = value.message, snackbarType = value.type, duration = SnackbarDuration.Long)
    }
}
