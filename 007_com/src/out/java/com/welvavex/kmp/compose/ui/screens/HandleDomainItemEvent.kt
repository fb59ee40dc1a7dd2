/*
 * Updates the view model's selected display group from domain item events.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.util.info

private fun GISFeatureEditViewModel.handleDomainItemEvent(event: DomainItemEvents) {
    // Selection and update events both replace the whole selected group in the same way, while any
    // other event kind is only logged, not rejected.
    when (event) {
        is DomainItemEvents.OnDisplayGroupSelectedEvent -> this.selectedDisplayGroupItem =
            event.selectedDisplayGroup

        is DomainItemEvents.OnUpdateDisplayGroupEvent -> this.selectedDisplayGroupItem =
            event.selectedDisplayGroup

        else -> info("Unhandled event: $event")
    }
}
