/*
 * Builds the login screen: it supplies colors and test tags through composition locals, puts the
 * animated login content in a scrolling box that hides the keyboard on tap, and fades a
 * rounded-canvas-colored layer and the bottom spacer in as the user scrolls. The fade comes from
 * the scroll position divided by the state's autoScrollMaxValue, times 5, capped at 1. On tablets
 * a dialog with the dialog content is added while showDialog is true.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.theme.LocalLoginViewColors
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.getLoginViewColors
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewTestTags
import kotlinx.coroutines.CoroutineScope

// Lays out the login content with its background, status and navigation bar spacers
// and, on tablets, the login dialog.
@Composable
private fun LoginContent(
    uiState: State<LoginUIState>,
    isTablet: Boolean,
    onLoginEvent: (LoginEvent) -> Unit,
    onNavigate: (String) -> Unit,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    showDialog: MutableState<Boolean>
) {
    val loginViewColors = getLoginViewColors()
    val loginViewTestTags = LoginViewTestTags()
    // Children such as AnimatableContentView and LoginContentDialog can read these values from the
    // locals, and the reads of LocalLoginViewColors.current below resolve to loginViewColors only
    // because they sit inside this block.
    CompositionLocalProvider(
        LocalLoginViewColors provides loginViewColors,
        LocalLoginViewTestTag provides loginViewTestTags
    ) {
        // Remembered so the scroll position survives recomposition; the same state drives the
        // scroll box and the fade alpha.
        val scrollState = rememberScrollState()

        val roundedView = LocalLoginViewColors.current.roundedCanvasColor

        // NaN when both the scroll value and autoScrollMaxValue are 0
        val atBottomAlpha = minOf(1f, scrollState.value.toFloat() / uiState.value.autoScrollMaxValue * 5f)

        Box(modifier = Modifier.fillMaxSize().background(ModusTheme.colors.tertiaryContainer),
            contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Fills the status bar area with the rounded canvas color
                Spacer(Modifier.fillMaxWidth().height(WindowInsets.statusBars.asPaddingValues().calculateTopPadding()).background(roundedView))

                // weight(1f) gives this area all the height left between the status bar spacer and
                // the navigation bar spacer.
                BoxWithConstraints(modifier = Modifier.fillMaxSize().weight(1f).background(ModusTheme.colors.tertiaryContainer)) {
                    // Background layer behind the content whose opacity follows the scroll. With
                    // autoScrollMaxValue 500, a scroll of 50 gives 50/500*5 = 0.5, and 100 or more
                    // gives 1. If autoScrollMaxValue is 0 and the scroll is above 0, the division
                    // gives infinity and minOf caps it at 1.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .alpha(if (atBottomAlpha.isNaN()) 0f else atBottomAlpha)
                            .background(roundedView)
                    )
                    // Declared after the layer so it is drawn on top of it.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState)
                            .pointerInput(Unit) {
                                // A tap that reaches this detector sends HideKeyboard. Because
                                // pointerInput is keyed on Unit, the detector is not restarted on
                                // recomposition.
                                detectTapGestures { _ ->
                                    onLoginEvent(LoginEvent.HideKeyboard)
                                }
                            }
                    ) {
                        AnimatableContentView(uiState, onLoginEvent, onNavigate, scaffoldState, scope)
                    }
                }

                // Uses the same alpha as the layer, so the navigation bar area fades in together
                // with the content background.
                Spacer(
                    modifier = Modifier
                        .alpha(if (atBottomAlpha.isNaN()) 0f else atBottomAlpha)
                        .fillMaxWidth()
                        .height(WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding())
                        .background(LocalLoginViewColors.current.roundedCanvasColor)
                )
            }
        }

        // On phones the dialog never appears, whatever showDialog holds.
        if (isTablet && showDialog.value) {
            // The no-op dismiss callback and both dismiss flags off mean the dialog stays until
            // showDialog becomes false.
            Dialog(
                onDismissRequest = remember { { } },
                properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
            ) {
                LoginContentDialog(uiState, onLoginEvent)
            }
        }
    }
}
