package unnamed

import androidx.compose.foundation.background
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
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
import kotlin.math.min

@Composable
private fun LoginContent(
    uiState: State<LoginUIState>,
    isTablet: Boolean,
    onLoginEvent: (LoginEvent) -> Unit,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope,
    showDialog: MutableState<Boolean>,
) {
    val themeData = getLoginViewColors()
    val testTagData = LoginViewTestTags()
    // Everything below, the dialog included, reads colors and test tags from these providers.
    // canvasColor is read inside the block so that it gets themeData.
    CompositionLocalProvider(
        LocalLoginViewColors provides themeData,
        LocalLoginViewTestTag provides testTagData
    ) {
        // The scroll state is created here so the alpha above and LoginContentBox read the same
        // scroll position.
        val scrollState = rememberScrollState()
        val canvasColor = LocalLoginViewColors.current.roundedCanvasColor
        // Fades in the bottom bar background as the content scrolls
        val alpha =
            min(1f, (scrollState.value / uiState.value.autoScrollMaxValue.toFloat()) * 5)
        Box(
            modifier = Modifier.fillMaxSize().background(ModusTheme.colors.tertiaryContainer),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Spacer for window status bar
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
                        .background(canvasColor)
                )

                // weight(1f) gives this box the height left over after the two inset spacers, so
                // the content sits between the status and navigation bars.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .background(ModusTheme.colors.tertiaryContainer)
                ) {
                    LoginContentBox(
                        uiState = uiState,
                        scrollState = scrollState,
                        canvasColor = canvasColor,
                        plainBackgroundAlpha = alpha,
                        onLoginEvent = onLoginEvent,
                        onNavigate = onNavigate,
                        scope = scope
                    )
                }

                // The bottom inset spacer fades in with scrolling. An autoScrollMaxValue of 500 at
                // scroll 50 gives 50/500*5 = 0.5, and it is fully opaque from scroll 100 on. A max
                // of 0 at scroll 0 gives 0/0 = NaN, which min passes through, so NaN is drawn as
                // transparent.
                Spacer(
                    Modifier
                        .alpha(if (alpha.isNaN()) 0f else alpha)
                        .fillMaxWidth()
                        .height(
                            WindowInsets.navigationBars.asPaddingValues()
                                .calculateBottomPadding()
                        )
                        .background(LocalLoginViewColors.current.roundedCanvasColor)
                )
            }
        }
        // The dialog is shown only on tablets.
        if (isTablet) {
            if (showDialog.value) {
                val dialogProperties =
                    DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false
                    )
                // Back press, outside taps and onDismissRequest are all ignored. The dialog closes
                // only when showDialog.value is set to false.
                Dialog(
                    onDismissRequest = { },
                    properties = dialogProperties
                ) {
                    LoginDialogContent(
                        uiState = uiState,
                        onLoginEvent = onLoginEvent
                    )
                }
            }
        }
    }
}
