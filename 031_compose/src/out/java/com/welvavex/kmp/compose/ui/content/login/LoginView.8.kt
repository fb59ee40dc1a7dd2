/*
 * Shows the current organization name as a floating button pinned to the parent box's corner, and
 * passes a change request to the caller rather than handling it.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton

// Organization-switch button of the login screen: a box aligned to the top start
// that carries a floating action button which emits the change-org event.
@Composable
fun BoxScope.ChangeOrganizationButton(currentOrg : String, onLoginEvent: (LoginEvent) -> Unit) {
    // Align works only because of the BoxScope receiver; the padding sits inside this box, so the
    // button stays 16 dp from the side and 8 dp from the top.
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .align(alignment = Alignment.TopStart)
    ) {
        // The test tag is read from the LocalLoginViewTestTag composition local, so tests find the
        // button by the tag the current provider supplies.
        ModusFloatingActionButton(
            text = currentOrg,
            modifier = Modifier.kmpTestTag(LocalLoginViewTestTag.current.changeOrgButton),
            icon = Icons.Default.KeyboardArrowLeft,
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            onClick = { onLoginEvent(LoginEvent.ChangeOrg) }
        )
    }
}
