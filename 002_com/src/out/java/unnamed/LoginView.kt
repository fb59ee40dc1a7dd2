/*
 * Renders the login screen from one observed LoginUIState and reports user actions upward through
 * the onLoginEvent and onNavigate callbacks. LoginView reads the state on each recomposition and
 * builds the screen in layers: a snackbar prompt when flagged, the upgrade dialog, then
 * LoginContent inside a Scaffold whose snackbar host shares one ScaffoldState with the prompt. On
 * compact widths it can add a BottomSheetScaffold. The scaffold state, coroutine scope and a
 * mutable sheet flag are handed down to the child content. The previews render fixed states for
 * layout checks.
 */
package unnamed

import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.tooling.preview.Preview
import com.welvavex.kmp.compose.ui.common.UpgradeDialog
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no login logic of its own: every decision comes from uiState, and every user action leaves
 * through onLoginEvent or onNavigate, which default to doing nothing.
 */
@Composable
fun LoginView(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit = {},
    onNavigate: (String) -> Unit = {},
) {
    // The same ScaffoldState drives the Scaffold's SnackbarHost, the prompt and the child content,
    // so all of them share one snackbar queue.
    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()

    // Tablet mode comes from the window width class, not from the isTablet field of LoginUIState.
    // Compact gives false, and Medium or Expanded gives true.
    val isTablet: Boolean =
        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    // The prompt is requested only while showPrompt is true, and it shows the message from the
    // current state.
    showPrompt(
        showPrompt = uiState.value.showPrompt,
        scaffoldState = scaffoldState,
        scope = scope,
        message = uiState.value.message,
    )

    // With skipPartiallyExpanded set, this sheet moves straight between hidden and fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The state is remembered, so it survives recomposition. It is seeded once from the sheet's
    // visibility and is not re-read from the sheet afterwards.
    val showDialogState = remember {
        mutableStateOf(sheetState.isVisible)
    }
    val showBottomSheet = uiState.value.showBottomSheet
    // The effect is keyed on the flag, so it runs on first composition and then only when
    // showBottomSheet changes. Any value written to showDialogState by its holders stays until the
    // flag next changes.
    LaunchedEffect(showBottomSheet) {
        showDialogState.value = uiState.value.showBottomSheet
    }
    // The dialog does not close itself. Dismiss and upgrade are only reported as events, and the
    // dialog stays until the state clears showAppUpgradeDialog.
    if (uiState.value.showAppUpgradeDialog) {
        UpgradeDialog(
            dialogArgs = uiState.value.dialogArgs,
            onDismiss = { onLoginEvent(LoginEvent.OnDismissUpgrade) },
            onUpgrade = { onLoginEvent(LoginEvent.OnUpgrade) },
        )
    }
    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = { SnackbarHost(scaffoldState.snackbarHostState) },
    ) { paddingValues ->
        LoginContent(
            uiState,
            isTablet,
            onLoginEvent,
            onNavigate,
            scaffoldState,
            scope,
            showDialogState
        )

        // The sheet state starts Expanded and is remembered inside the scaffold content.
        val bottomSheetState = rememberBottomSheetState(initialValue = BottomSheetValue.Expanded)

        // The sheet is drawn only on compact widths with showBottomSheet set, for example on a
        // phone-width window. On Medium or Expanded widths it is never drawn, whatever the flag
        // says.
        if (!isTablet && uiState.value.showBottomSheet) {
            BottomSheetScaffold(
                sheetContent = {
                    loginView7Sheet1(uiState, onLoginEvent)
                },
                scaffoldState = rememberBottomSheetScaffoldState(
                    bottomSheetState = bottomSheetState,
                ),

                ) { innerPadding ->
                loginView7Sheet2(uiState, isTablet, onLoginEvent, onNavigate, scaffoldState, scope, showDialogState)

            }
        }
    }
}

/**
 * A plain helper that keeps the prompt condition out of LoginView and forwards to
 * ShowLabelMessage.
 */
private fun showPrompt(
    showPrompt: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String,
) {
    if (showPrompt) {
        ShowLabelMessage(scaffoldState, scope, message)
    }
}

@ExcludeFromCodeCoverage
@Preview(name = "Loading", group = "LoginView")
@Composable
private fun LoginViewLoading() {
    MaterialTheme {
        LoginView(
            uiState = mutableStateOf(
                LoginUIState(
                    loading = true,
                    isTablet = true,
                ),
            ),
        )
    }
}

@ExcludeFromCodeCoverage
@Preview(name = "Prompt Message", group = "LoginView")
@Composable
private fun LoginViewPromptMessage() {
    MaterialTheme {
        LoginView(
            uiState = mutableStateOf(
                LoginUIState(
                    loading = false,
                    showPrompt = true,
                ),
            ),
        )
    }
}

@ExcludeFromCodeCoverage
@Preview(name = "Standard", group = "LoginView")
@Composable
private fun LoginViewStandard() {
    MaterialTheme {
        LoginView(
            uiState = mutableStateOf(
                LoginUIState(
                    loading = false,
                ),
            ),
        )
    }
}

/**
 * The isTablet field set here does not drive the layout; the tablet branch depends on the preview
 * window width.
 */
@ExcludeFromCodeCoverage
@Preview(name = "Tablet", group = "LoginView")
@Composable
private fun LoginViewTablet() {
    MaterialTheme {
        LoginView(
            uiState = mutableStateOf(
                LoginUIState(
                    loading = false,
                    isTablet = true,
                ),
            ),
        )
    }
}

@ExcludeFromCodeCoverage
@Preview(name = "Dark Theme", group = "LoginView")
@Composable
private fun LoginViewDarkTheme() {
    MaterialTheme {
        // This is the only preview that supplies a language map and a default language, with a
        // single English entry.
        LoginView(
            uiState = mutableStateOf(
                LoginUIState(
                    loading = false,
                    isTablet = true,
                    isDarkTheme = true,
                    languageMap = mapOf(
                        "English" to LanguageDetails("United States", LanguageUS()),
                    ),
                    defaultLanguage = NamedLanguage(LanguageUS()),
                ),
            ),
        )
    }
}

@ExcludeFromCodeCoverage
@Preview(name = "Scrolling test", group = "LoginView")
@Composable
private fun LoginViewScrollingTest() {
    MaterialTheme {
        LoginView(
            uiState = mutableStateOf(
                LoginUIState(
                    loading = false,
                    latestVersion = "2023.1.0",
                    appMayBeUpgraded = false,
                    appMustBeUpgraded = false,
                    showAppUpgradeDialog = false,
                ),
            ),
        )
    }
}
