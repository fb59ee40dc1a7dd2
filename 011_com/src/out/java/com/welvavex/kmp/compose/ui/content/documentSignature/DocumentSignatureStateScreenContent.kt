/*
 * Draws the document signature screen from the view model's DocumentSigningState and sends user
 * actions back as DocumentSignatureEvent values. The entry composable collects the state flow and
 * picks one of three layouts: a full-screen web view when the state asks for it, the header with a
 * loading view while status is loading, or the header with the info panel, review button and
 * confirm button. Two dialogs are composed on top when their state flags are set. Every action
 * goes through viewModel.raiseEvent. onConfirm travels with the back and confirm events, while
 * onClose is called directly by the back arrow and by the load-error dialog.
 */
package com.welvavex.kmp.compose.ui.content.documentSignature

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewState
import com.welvavex.data.repository.workflow.signature.EnvelopeState
import com.welvavex.kmp.compose.isDesktop
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.DocumentSigningState
import com.welvavex.kmp.compose.ui.content.module.DocumentSignatureEvent
import com.welvavex.kmp.compose.ui.content.module.DocumentSignatureStateViewModel
import com.welvavex.kmp.compose.ui.screens.AttributesLoading
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import moe.tlaster.precompose.navigation.BackHandler

/**
 * Entry point of the screen. It reads all of its layout decisions from the collected state and
 * holds no state of its own.
 */
@Composable
fun DocumentSignatureStateScreenContent(
    viewModel: DocumentSignatureStateViewModel,
    onConfirm: (Any) -> Unit,
    onClose: () -> Unit,
){
    // collectAsState recomposes this function whenever the view model emits a new state, so every
    // branch below always follows the latest flags.
    val state: DocumentSigningState by viewModel.documentSigningState.collectAsState()

    // System back is not handled here. It becomes an OnBack event, and the onConfirm callback is
    // handed to the view model with it.
    BackHandler {
        viewModel.raiseEvent(DocumentSignatureEvent.OnBack, onConfirm)
    }

    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        if(state.shouldOpenWebView){
            // While signing, the web view replaces the whole screen, dialogs included.
            SignatureWebView(state, viewModel)
            // Column is inline, so this return leaves DocumentSignatureStateScreenContent itself
            // and skips the header, the content and both dialog checks.
            return
        }

        ScreenHeader(viewModel, onClose)

        // While status is loading the app bar stays visible, but the divider and the content are
        // replaced by the loading view.
        if(state.isLoadingStatus()){
            AttributesLoading()
        }else{
            // The shadowed divider under the app bar is drawn only together with the content, not
            // during loading.
            HorizontalDivider(
                modifier = Modifier.shadow(8.dp).background(ModusTheme.colors.outline)
            )

            ScreenContent(state, viewModel, onConfirm)
        }
    }

    // The dialogs sit outside the Column, so they are composed over whichever layout is showing.
    // If both flags are set, both dialogs are composed.
    if(state.showError){
        NoInternetDialog(viewModel)
    }

    if(state.signatureLoadError){
        SignatureLoadErrorDialog(viewModel, onClose)
    }
}

@Composable
private fun ScreenHeader(viewModel: DocumentSignatureStateViewModel, onClose: () -> Unit){
    // Zero window insets keep the app bar from adding system bar padding. The back arrow calls
    // onClose directly, unlike system back, which goes through the view model.
    TopAppBar(
        title = {
            Text(text = viewModel.actionName)
        },
        navigationIcon = {
            IconButton(onClick = onClose) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Back"
                )
            }
        },
        windowInsets = WindowInsets(0, 0, 0, 0)
    )
}

@Composable
private fun ScreenContent(
    state: DocumentSigningState,
    viewModel: DocumentSignatureStateViewModel,
    onConfirm: (Any) -> Unit,
) {
    // SpaceBetween with fillMaxHeight pins the inner column to the top and the confirm button to
    // the bottom of the available height.
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ConfirmationDialog(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
            )

            SignDocumentHeader()

            // The info panel is shown only while showInformation is set. Its dismiss button raises
            // OnInformationCleared, and the panel goes away only once a state with the flag
            // cleared arrives.
            if (state.showInformation) {
                ESignatureStateView(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    viewModel
                )
            }

            ReviewAndSignButton(viewModel)
        }

        ConfirmButton(viewModel, onConfirm)
    }
}

/**
 * Draws a static notice inline: a thin-bordered box with 3 dp rounded corners that holds the
 * confirmation text. It reads no state.
 */
@Composable
private fun ConfirmationDialog(
    modifier: Modifier
) {
    Box(
        modifier = modifier
            .border(
                BorderStroke(1.dp, ModusTheme.colors.surfaceContainerLow),
                RoundedCornerShape(3.dp)
            )
            .background(ModusTheme.colors.surfaceVariant),
        contentAlignment = Alignment.TopStart
    ) {
        ModusText(
            modifier = Modifier
                .kmpTestTag("documentSignatureStateText")
                .padding(horizontal = 16.dp, vertical = 10.dp),
            text = SharedRes.strings.signature_confirmation_text.text(),
            color = ModusTheme.colors.surfaceContainerLow
        )
    }
}

@Composable
private fun SignDocumentHeader() {
    Column(
        modifier = Modifier
            .background(ModusTheme.colors.modusProgressIndicatorBackground)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        ModusText(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            text = SharedRes.strings.signature_sign_documents.text(),
            style = ModusTheme.typography.h5,
            color = ModusTheme.colors.onSurface
        )
    }
}

@Composable
private fun ESignatureStateView(
    modifier: Modifier,
    viewModel: DocumentSignatureStateViewModel
) {
    // IntrinsicSize.Max sizes the box to its tallest child. This gives the fillMaxHeight divider
    // below a bounded height, so the coloured bar matches the height of the text row. Border, bar,
    // icon and text colours all come from the view model.
    Box(
        modifier = modifier
            .background(ModusTheme.colors.surface)
            .border(BorderStroke(1.dp, viewModel.getInfoBorderColor()))
            .height(IntrinsicSize.Max),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            VerticalDivider(
                modifier = Modifier.fillMaxHeight(),
                thickness = 8.dp,
                color = viewModel.getInfoTextColor()
            )

            Icon(
                painter = painterResource(SharedRes.images.info_outline),
                modifier = Modifier
                    .padding(horizontal = 5.dp),
                contentDescription = null,
                tint = viewModel.getInfoTextColor()
            )

            // weight(1f) gives the text the width left after the bar, icon and button. Long text
            // therefore wraps instead of pushing the dismiss button out of the row.
            ModusText(
                modifier = Modifier
                    .padding(top = 12.dp, start = 8.dp, bottom = 12.dp)
                    .weight(1f),
                text = viewModel.getInfoText(),
                style = ModusTheme.typography.h6,
                color = viewModel.getInfoTextColor()
            )

            // Icon-only button with an empty label, held to a 45 dp square.
            ModusButton(
                modifier = Modifier.kmpTestTag("dismissInfoButton")
                    .size(45.dp)
                    .padding(0.dp),
                text = "",
                icon = Icons.Default.Clear,
                buttonStyle = ButtonStyle.ICON_ONLY,
            ) {
                viewModel.raiseEvent(DocumentSignatureEvent.OnInformationCleared)
            }
        }
    }
}

@Composable
private fun ReviewAndSignButton(viewModel: DocumentSignatureStateViewModel) {
    // Reads the flow's current value directly rather than the collected state. For EnvelopeSigned
    // the label is the review-only text, and for any other envelope state it is the
    // review-and-sign text.
    val buttonText = if (viewModel.documentSigningState.value.signatureState == EnvelopeState.EnvelopeSigned) {
        SharedRes.strings.signature_review.text()
    } else {
        SharedRes.strings.signature_review_and_sign.text()
    }

    // Whether the button is enabled comes from isReviewAndSignEnabled. A tap raises
    // OnReviewAndSign without the onConfirm callback.
    ModusButton(
        modifier = Modifier.padding(start = 4.dp),
        text = buttonText,
        icon = SharedRes.images.open_in_new,
        size = ButtonSize.X_SMALL,
        type = ButtonType.PILL,
        buttonStyle = ButtonStyle.TEXT_ONLY,
        enabled = viewModel.isReviewAndSignEnabled()
    ) {
        viewModel.raiseEvent(DocumentSignatureEvent.OnReviewAndSign)
    }
}


@Composable
private fun ConfirmButton(viewModel: DocumentSignatureStateViewModel, onConfirm: (Any) -> Unit) {
    Row(
        modifier = Modifier
            .background(ModusTheme.colors.surface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // fillMaxWidth with 15 dp padding makes the button span the row. Whether it is enabled
        // comes from isConfirmEnabled.
        ModusButton(
            modifier = Modifier
                .padding(15.dp)
                .fillMaxWidth()
                .kmpTestTag("confirmButton"),
            text = SharedRes.strings.confirm.text(),
            icon = null,
            enabled = viewModel.isConfirmEnabled()
        ) {
            // Like the back handler, the confirm event passes onConfirm to the view model instead
            // of calling it here.
            viewModel.raiseEvent(DocumentSignatureEvent.OnConfirm, onConfirm)
        }
    }
}

@Composable
private fun SignatureWebView(state: DocumentSigningState, viewModel: DocumentSignatureStateViewModel){
    // With no URL nothing is drawn. Because the caller has already returned, the screen stays
    // empty until a state with a URL arrives.
    val documentSignatureUrl = state.documentSignatureUrl ?: return

    val webLink = documentSignatureUrl

    val webViewNavigator = rememberWebViewNavigator()
    // The web view state and navigator are remembered across recompositions, and both WebView
    // branches below share them.
    val webViewState = rememberWebViewState(url = webLink)

    val loadingState = webViewState.loadingState
    // Before any page has finished loading, lastLoadedUrl is null, so the start URL is used.
    val currentUrl = webViewState.lastLoadedUrl ?: webLink

    // Keyed on currentUrl, the effect restarts only when the reported URL changes and hands each
    // new one to the view model. For example, start URL A followed by a redirect to B gives two
    // calls, first with A and then with B. A's own load completing does not restart it, because
    // the key stays A.
    LaunchedEffect(currentUrl){
        viewModel.handleInstanceSignatureWebEvents(currentUrl)
    }

    // On desktop the progress bar is stacked above the page in a Column. Elsewhere it is overlaid
    // on the page inside a Box.
    if(isDesktop()){
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Initializing counts as loading too, so the bar is shown from creation until the
            // first page has loaded.
            if(loadingState is LoadingState.Loading || loadingState is LoadingState.Initializing){
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // captureBackPresses is false, so the web view does not take back presses for its own
            // history.
            WebView(
                modifier = Modifier.fillMaxSize(),
                state = webViewState,
                captureBackPresses = false,
                navigator = webViewNavigator
            )
        }
    } else {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            WebView(
                modifier = Modifier.fillMaxSize(),
                state = webViewState,
                captureBackPresses = false,
                navigator = webViewNavigator
            )

            // Drawn after the web view inside the Box, the indicator appears centred on top of the
            // page while it is initializing or loading.
            if(loadingState is LoadingState.Loading || loadingState is LoadingState.Initializing){
                LinearProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}

@Composable
private fun NoInternetDialog(viewModel: DocumentSignatureStateViewModel) {
    // A back press, a tap outside and the Dismiss button all raise DismissDialog. The dialog stays
    // composed as long as showError is still set in the state.
    Dialog(
        onDismissRequest = {
            viewModel.raiseEvent(DocumentSignatureEvent.DismissDialog)
        },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        Surface {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = SharedRes.strings.no_network_connection.text(),
                    style = ModusTheme.typography.h3,
                    color = ModusTheme.colors.onSurface
                )

                Text(
                    text = SharedRes.strings.action_requires_internet.text(),
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {

                    // The only action in the dialog. It raises the same event as the outside
                    // dismissal, so both paths behave the same.
                    ModusButton(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .kmpTestTag("cancelButton"),
                        text = SharedRes.strings.dismiss.text(),
                        icon = null,
                        buttonStyle = ButtonStyle.SECONDARY
                    ) {
                        viewModel.raiseEvent(DocumentSignatureEvent.DismissDialog)
                    }
                }
            }
        }
    }
}

@Composable
private fun SignatureLoadErrorDialog(viewModel: DocumentSignatureStateViewModel, onClose: () -> Unit) {
    // Any dismissal here raises DismissDialog first and then calls onClose to leave the screen.
    // Because signatureLoadError drives visibility, the dialog goes away only if the flag is
    // cleared or the screen is left.
    Dialog(
        onDismissRequest = {
            viewModel.raiseEvent(DocumentSignatureEvent.DismissDialog)
            onClose()
        },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        Surface {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = SharedRes.strings.signature_load_error.text(),
                    style = ModusTheme.typography.h3,
                    color = ModusTheme.colors.onSurface
                )

                Text(
                    text = SharedRes.strings.signature_load_error_message.text(),
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {

                    // The button repeats the dismiss request's two steps in the same order: the
                    // event to the view model, then onClose.
                    ModusButton(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .kmpTestTag("dismissButton"),
                        text = SharedRes.strings.dismiss.text(),
                        icon = null,
                        buttonStyle = ButtonStyle.SECONDARY
                    ) {
                        viewModel.raiseEvent(DocumentSignatureEvent.DismissDialog)
                        onClose()
                    }
                }
            }
        }
    }
}
