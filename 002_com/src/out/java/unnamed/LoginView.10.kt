/*
 * Builds pieces of the login screen that read LoginUIState and report user actions upward only
 * through the onLoginEvent callback. A top-start logout button sends LoginEvent.LogOut, and a
 * top-center snackbar prompt shows uiState.snackBarType through the scaffold's shared snackbar
 * host. Test tags for both come from the localLoginViewTestTag composition local, which must be
 * provided above them. A helper animates a change of BiasAlignment by animating its two bias
 * floats.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.localLoginViewTestTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * Needs a Box parent, because it pins itself to TopStart of that Box.
 */
@Composable
fun BoxScope.LogoutButton(
    onLoginEvent: (LoginEvent) -> Unit,
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .kmpTestTag(localLoginViewTestTag.current.logoutButton)
            .align(Alignment.TopStart), contentAlignment = Alignment.TopStart
    ) {
        ModusFloatingActionButton(
            label = SharedRes.strings.logout.text(),
            icon = SharedRes.images.ic_logout,
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            onClick = remember(onLoginEvent) { { onLoginEvent(LoginEvent.LogOut) } }
        )
    }
}

@Composable
private fun ColumnScope.OneMobileLogoView() {
    Image(
        painter = painterResource(SharedRes.images.one_mobile_logo),
        contentDescription = "one_mobile_logo",
        modifier = Modifier
            .kmpTestTag("oneMobileLogo")
            .height(65.dp)
            .align(Alignment.Start),
        alignment = Alignment.CenterStart,
        contentScale = ContentScale.Fit
    )
}

@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiState: LoginUIState,
) {
    CustomSnackbar(
        snackBarType = uiState.snackBarType,
        snackbarHostState = scaffoldState.snackbarHostState,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .kmpTestTag(localLoginViewTestTag.current.validationPrompt),
        onAction = remember(onLoginEvent, scaffoldState) {
            {
                // Marks the prompt hidden in state first, then closes the visible snackbar; with
                // no snackbar showing, currentSnackbarData is null and nothing is dismissed.
                onLoginEvent(LoginEvent.ShowPrompt(showPrompt = false))
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        }
    )
}

@Composable
fun animateAlignmentAsState(
    targetAlignment: Alignment,
    finishedListener: (Float) -> Unit
): State<Alignment> {
    // Precondition: the target must be a BiasAlignment, such as the Alignment constants TopStart
    // or Center; any other Alignment fails this cast.
    val biasAlignment = targetAlignment as BiasAlignment
    // The same finishedListener goes to both axes, so it can run once for each axis that moves,
    // each time with that axis's final bias.
    val horizontalBias by animateFloatAsState(
        targetValue = biasAlignment.horizontalBias,
        finishedListener = finishedListener
    )

    val verticalBias by
        animateFloatAsState(
            targetValue = biasAlignment.verticalBias,
            finishedListener = finishedListener
        )
    // Animate both biases at the same time
    return derivedStateOf {
        // Reads both animated values, so it updates on every frame of either axis; halfway from
        // TopStart (-1,-1) to Center (0,0) it yields BiasAlignment(-0.5, -0.5).
        BiasAlignment(horizontalBias, verticalBias)
    }
}
