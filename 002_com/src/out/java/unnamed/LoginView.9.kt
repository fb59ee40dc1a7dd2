/*
 * Two composable overlay buttons for a login screen, each placed in a corner of the caller's Box.
 * SettingsButton sits bottom-right and passes the route "/settings" to onNavigate.
 * ChangeOrganizationButton sits top-left, shows the current organization as its label and sends
 * LoginEvent.ChangeOrg to onLoginEvent. Neither keeps state; clicks only call the supplied
 * callbacks, and test tags come from LocalLoginViewTestTag.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * As a BoxScope extension it can only be called inside a Box content lambda. The align call
 * positions it against that parent, and the padding keeps it 40dp from the right edge and 20dp
 * from the bottom.
 */
@Composable
fun BoxScope.SettingsButton(
    onNavigate: (String) -> Unit,
) {
    // Position the settings button in the bottom right
    Box(
        modifier = Modifier
            .padding(end = 40.dp, bottom = 20.dp)
            .align(Alignment.BottomEnd)
    ) {
        // The tags come from whichever LocalLoginViewTestTag value is in effect here, so tests can
        // find the button by that tag.
        val testTags = LocalLoginViewTestTag.current
        ModusFloatingActionButton(
            onClick = {
                // Navigate to the settings screen
                onNavigate("/settings")
            },
            modifier = Modifier.kmpTestTag(testTags.settingsButton),
            iconVector = Icons.Default.Settings,
            text = text(SharedRes.strings.settings),
            size = ButtonSize.DEFAULT,
            floatingButtonStyle = FloatingActionButtonStyle.TERTIARY
        )
    }
}

/**
 * The label is currentOrg exactly as given. The click sends ChangeOrg with no organization
 * attached, so the receiver of onLoginEvent decides what follows.
 */
@Composable
fun BoxScope.ChangeOrganizationButton(
    currentOrg: String,
    onLoginEvent: (LoginEvent) -> Unit,
) {
    // Position the change organization button in the top left
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .align(Alignment.TopStart)
    ) {
        val testTags = LocalLoginViewTestTag.current
        ModusFloatingActionButton(
            onClick = {
                // Handle the back button click
                onLoginEvent(LoginEvent.ChangeOrg)
            },
            modifier = Modifier.kmpTestTag(testTags.changeOrgButton),
            iconVector = Icons.Default.KeyboardArrowLeft,
            text = currentOrg,
            size = ButtonSize.DEFAULT,
            floatingButtonStyle = FloatingActionButtonStyle.TERTIARY
        )
    }
}
