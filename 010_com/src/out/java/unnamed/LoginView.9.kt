package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
 * The BoxScope receiver is needed for align, which pins the button to the parent box's top-start
 * corner. currentOrg is the button label.
 */
@Composable
fun BoxScope.ChangeOrganizationButton(
    currentOrg: String,
    onLoginEvent: (LoginEvent) -> Unit,
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .align(Alignment.TopStart),
        contentAlignment = Alignment.TopStart,
    ) {
        // The click lambda is remembered per onLoginEvent, so recompositions reuse one instance
        // and a new one is made only when the handler changes.
        ModusFloatingActionButton(
            text = currentOrg,
            modifier = Modifier.kmpTestTag(LocalLoginViewTestTag.current.changeOrgButton),
            imageVector = Icons.Default.KeyboardArrowLeft,
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            onClick = remember(onLoginEvent) { { onLoginEvent(LoginEvent.ChangeOrg) } },
        )
    }
}

@Composable
fun BoxScope.LogoutButton(
    onLoginEvent: (LoginEvent) -> Unit,
) {
    // The test tag is on this outer Box rather than on the button, so tests find the padded
    // wrapper.
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .kmpTestTag(LocalLoginViewTestTag.current.logoutButton)
            .align(Alignment.TopStart),
        contentAlignment = Alignment.TopStart,
    ) {
        // The click lambda is remembered the same way as above and sends LogOut.
        ModusFloatingActionButton(
            text = SharedRes.strings.logout.text(),
            painterResource = SharedRes.images.ic_logout,
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            onClick = remember(onLoginEvent) { { onLoginEvent(LoginEvent.LogOut) } },
        )
    }
}
