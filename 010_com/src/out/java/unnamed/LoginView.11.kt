/*
 * Renders the login screen inside a bottom-sheet sync scaffold. The layers are an animated canvas,
 * a translucent overlay, a scrollable column of animated images and login content, and corner
 * buttons chosen by the current content state. Everything reads from one State<LoginUIState>,
 * while user actions go out through the onLoginEvent, onNavigate and discardSyncChanges callbacks.
 * A launched effect hands the animation flag and image-height state to loginContentEffect, and the
 * canvas and images observe them. Progress dialogs are composed both inside the scaffold and after
 * it, chosen by showProgressDialog and by whether percentComplete is null.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.localLoginViewColors
import com.welvavex.kmp.compose.ui.content.ShowLoadingDialog
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.SyncProgressDialog
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import com.welvavex.kmp.compose.ui.content.login.localLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import kotlinx.coroutines.CoroutineScope

/**
 * Takes uiState as a State rather than a plain value, so every uiState.value read happens during
 * composition and recomposes this function when the state changes.
 */
@Composable
private fun LoginViewContent(
    uiState: State<LoginUIState>,
    onNavigate: (String) -> Unit,
    onLoginEvent: (LoginEvent) -> Unit,
    showLoadingDialog: Boolean = false,
    discardSyncChanges: () -> Unit
) {

    // A single scroll state is shared by the canvas, the background images, the content view and
    // Scrollable, so they all react to the same offset.
    val scrollState = rememberScrollState()
    // The scope is tied to this composition and is handed to AnimatableContentView, so coroutines
    // it starts there end when this content leaves composition.
    val scope: CoroutineScope = rememberCoroutineScope()

    val canvasColor = localLoginViewColors.current.canvasColor
    // The overlay Box below uses this value, so it is drawn at 0.8 alpha; the isNaN guard never
    // changes it.
    val plainBackgroundAlpha = 0.8f
    val sheetScaffoldState = rememberBottomSheetScaffoldState()

    // Remembered across recompositions. Only SyncProgressDialog's CANCEL and NO_SYNC actions set
    // it, and its current value is passed back into that dialog.
    var syncCancelled by remember {
        mutableStateOf(false)
    }

    // The sheet is 588.dp wide on tablets for SignInView and 888.dp for any other content state.
    ManualDestinationHandler(
        sheetScaffoldState = sheetScaffoldState,
        sheetPeekHeight = 0.dp,
        sheetTabletWidth = if (uiState.value.loginViewContentState == LoginViewContentState.SignInView) {
            588.dp
        } else {
            888.dp
        }
    ) {
        // The discard dialog's confirm action calls discardSyncChanges.
        KmpBottomSheetSyncScaffold(
            modifier = Modifier.fillMaxSize(),
            loginScreenContentSize = uiState.value.contentSize,
            canShowSyncBottomSheet = uiState.value.canShowLoginAsBottomSheet,
            showDiscardDialog = uiState.value.showDiscardDialog,
            onDiscardChanges = {
                discardSyncChanges()
            },
            sheetContent = {
                SheetContent(uiState, onLoginEvent)
            }
        ) { innerPadding ->
            BoxWithConstraints(
                modifier = kmpTestTag(
                    Modifier
                        .padding(innerPadding)
                        .fillMaxSize(), localLoginViewTestTag.current.loginContentView
                ),
                contentAlignment = Alignment.Center
            ) {
                // Both states are remembered inside BoxWithConstraints, so they live as long as
                // this block does. Height starts at 0f, and any later change is animated by
                // animateFloatAsState.
                val showInitialAnimation =
                    remember { mutableStateOf(false) }
                val fieldWorksHeight =
                    remember { mutableStateOf(0f) }
                val fieldWorksImageHeight by animateFloatAsState(fieldWorksHeight.value)

                // A Unit key makes the effect start once when the block enters composition, not on
                // every recomposition. The BoxWithConstraints scope is passed so the effect can
                // read the measured constraints.
                LaunchedEffect(Unit) {
                    loginContentEffect(onLoginEvent, this@BoxWithConstraints, showInitialAnimation, fieldWorksHeight)
                }

                // Children of the Box draw in order, so the canvas is the bottom layer and the
                // overlay and scrollable content paint over it.
                RectangeArcCanvas(scrollState, showInitialAnimation, canvasColor, uiState.value)

                Box(
                    modifier = Modifier
                        .alpha(
                            if (plainBackgroundAlpha.isNaN())
                                0f
                            else
                                plainBackgroundAlpha
                        )
                        .fillMaxSize()
                        .background(localLoginViewColors.current.roundedCanvasColor)
                )

                Scrollable(scrollState = scrollState) {
                    Column(
                        modifier = kmpTestTag(
                            Modifier
                                .fillMaxSize(), localLoginViewTestTag.current.loginScrollView
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        BackgroundAnimatableImages(
                            scrollState =
                            scrollState,
                            showInitialAnimation = showInitialAnimation,
                            fieldWorksImageHeight = fieldWorksImageHeight,
                            uiStateValue = uiState.value,
                        )

                        AnimatableContentView(
                            uiStateValue = uiState.value,
                            scope = scope,
                            onLoginEvent = onLoginEvent,
                            scrollState = scrollState
                        )


                    }
                }

                // The settings button is shown in every state. The sign-in view adds the
                // organization button, the accounts view adds logout, and other states add
                // neither.
                SettingsButton(onNavigate = onNavigate)

                if (uiState.value.loginViewContentState == LoginViewContentState.SignInView)
                    ChangeOrganizationButton(uiState.value.orgName, onLoginEvent)
                else if (uiState.value.loginViewContentState == LoginViewContentState.AccountsView)
                    LogoutButton(onLoginEvent)

                //Loading Dialog
                with(uiState.value) {
                    // Returns only from the with block, so nothing further is drawn here when no
                    // progress is shown.
                    if (!showProgressDialog) return@with
                    // A null percentComplete gives an indeterminate loader with an empty cancel
                    // action. Otherwise the progress dialog's cancel sends SyncCancelled.
                    if (percentComplete == null)
                        ShowLoadingDialog(message = progressMessage) {}
                    else ShowProgressDialog(
                        progressMessage = progressMessage,
                        cancelCallback = { onLoginEvent(LoginEvent.SyncCancelled) },
                        percentComplete = percentComplete,
                    )
                }
            }
        }
    }

    //Sync Progress Dialog
    with(uiState.value) {
        // Uses the same showProgressDialog condition as the inner block. Here, cancelling the
        // indeterminate loader sends LoadDataSync(CANCEL) instead of SyncCancelled.
        if (showProgressDialog) {
            if (percentComplete == null) {
                ShowLoadingDialog(
                    message = progressMessage,
                    cancelAction = {
                        onLoginEvent(LoginEvent.LoadDataSync(SyncAction.CANCEL))
                    }
                )
            } else SyncProgressDialog(onAction = { action ->
                when (action) {
                    // CANCEL and NO_SYNC only change the local flag and send no event. Only SYNC
                    // is forwarded as LoadDataSync(SYNC).
                    SyncAction.CANCEL -> {
                        syncCancelled = true
                    }

                    SyncAction.NO_SYNC -> {
                        syncCancelled = false
                    }

                    SyncAction.SYNC -> {
                        onLoginEvent(LoginEvent.LoadDataSync(action))
                    }
                }
            },
                message = progressMessage,
                percentComplete = percentComplete,
                syncCancelled = syncCancelled
            )
        }
    }
}
