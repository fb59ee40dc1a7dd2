/*
 * Renders the document signature state screen with Compose, driven by
 * DocumentSignatureStateViewModel. It collects the view model's documentSigningState and picks one
 * of three layouts: a full-screen signing web view, the header over a loading placeholder, or the
 * header over the signing form with its notice, info banner, review button and confirm button.
 * Buttons, back presses and dialog dismissals are not handled here but are turned into
 * DocumentSignatureEvent values passed to viewModel.raiseEvent, sometimes along with onConfirm.
 * The web view reports each loaded URL back through handleInstanceSignatureWebEvents. A
 * no-internet dialog is layered on top whenever showError is set, except in web-view mode.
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import com.welvavex.kmp.compose.DesktopKmpUtilInterface
import org.koin.compose.koinInject
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.vector.ImageVector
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
 * Common screen content across platforms for the document signature state screen.
 */
@Composable
fun DocumentSignatureStateScreenContent(
    viewModel: DocumentSignatureStateViewModel,
    onConfirm: (Any) -> Unit,
    onClose: () -> Unit
) {
    // collectAsState subscribes to the view model's state, so every new DocumentSigningState
    // recomposes this function and all branches below read the same snapshot.
    val documentSigningState by viewModel.documentSigningState.collectAsState()
    // Back is sent as an OnBack event together with onConfirm rather than calling onClose, so what
    // back does is left to raiseEvent.
    BackHandler { viewModel.raiseEvent(DocumentSignatureEvent.OnBack, onConfirm) }
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Column is inline, so this return leaves the whole function: in web-view mode the header,
        // the content and the no-internet dialog below are not composed at all.
        if (documentSigningState.shouldOpenWebView) {
            SignatureWebView(documentSigningState, viewModel)
            return
        }
        ScreenHeader(viewModel, onClose)
        // While the status loads, only the header and the loading placeholder show; the divider
        // and form wait until isLoadingStatus is false.
        if (documentSigningState.isLoadingStatus) {
            AttributesLoading()
        } else {
            HorizontalDivider(
                modifier = Modifier.shadow(elevation = 8.dp)
                    .background(ModusTheme.colors.outline)
            )
            ScreenContent(documentSigningState, viewModel, onConfirm)
        }
    }
    // Composed outside the Column, so the dialog sits over either the loading view or the form,
    // and it stays as long as showError remains true.
    if (documentSigningState.showError) {
        NoInternetDialog(viewModel)
    }
}

@Composable
private fun ScreenHeader(viewModel: DocumentSignatureStateViewModel, onClose: () -> Unit) {
    // The title comes from viewModel.actionName, and the clear icon calls onClose directly, unlike
    // back presses, which go through the view model.
    TopAppBar(title = { Text(viewModel.actionName) }, navigationIcon = {
        IconButton(onClick = onClose) { Icon(imageVector = Icons.Default.Clear, "Icon") }
    })
}

@Composable
private fun ScreenContent(
    documentSigningState: DocumentSigningState,
    viewModel: DocumentSignatureStateViewModel,
    onConfirm: (Any) -> Unit
) {
    // fillMaxHeight with SpaceBetween pins the inner column to the top and ConfirmButton to the
    // bottom of the screen.
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            ConfirmationDialog(Modifier.padding(horizontal = 20.dp, vertical = 16.dp))
            SignDocumentHeader()
            // The info banner shows only while showInformation is set; its dismiss button raises
            // OnInformationCleared.
            if (documentSigningState.showInformation) {
                ESignatureStateView(Modifier.padding(horizontal = 20.dp, vertical = 16.dp), viewModel)
            }
            ReviewAndSignButton(viewModel)
        }
        ConfirmButton(viewModel, onConfirm)
    }
}

/**
 * Despite the name, this is a static bordered notice box drawn inline, not a dialog window; its
 * text uses the same color as its border.
 */
@Composable
private fun ConfirmationDialog(modifier: Modifier) {
    Box(
        modifier = modifier.border(
            border = BorderStroke(1.dp, ModusTheme.colors.surfaceContainerLow),
            shape = RoundedCornerShape(3.dp)
        ).background(ModusTheme.colors.surfaceVariant),
        contentAlignment = Alignment.TopStart
    ) {
        ModusText(
            text = text(SharedRes.strings.signature_confirmation_text),
            modifier = Modifier.kmpTestTag("documentSignatureStateText")
                .padding(horizontal = 16.dp, vertical = 10.dp),
            color = ModusTheme.colors.surfaceContainerLow
        )
    }
}

@Composable
private fun SignDocumentHeader() {
    Column(
        modifier = Modifier.background(
            ModusTheme.colors.modusProgressIndicatorBackground
        ).fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        ModusText(
            text = text(SharedRes.strings.signature_sign_documents),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            style = ModusTheme.typography.h5,
            color = ModusTheme.colors.onSurface
        )
    }
}

@Composable
private fun ESignatureStateView(modifier: Modifier, viewModel: DocumentSignatureStateViewModel) {
    // height(IntrinsicSize.Max) gives the Row a bounded height equal to its tallest child, so the
    // fillMaxHeight stripe below spans the whole banner instead of collapsing.
    Box(
        modifier = modifier.background(ModusTheme.colors.surface)
            .border(BorderStroke(1.dp, viewModel.getInfoBorderColor())).height(IntrinsicSize.Max),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An 8 dp colored stripe along the start edge, using the same view-model color as the
            // icon and the text.
            VerticalDivider(
                modifier = Modifier.fillMaxHeight(),
                thickness = 8.dp,
                color = viewModel.getInfoTextColor()
            )
            Icon(
                painter = painterResource(SharedRes.images.info_outline),
                contentDescription = null,
                modifier = Modifier.padding(horizontal = 5.dp),
                tint = viewModel.getInfoTextColor()
            )
            // weight(1f) lets the message take all the width left over, keeping the 45 dp dismiss
            // button at the end of the row.
            ModusText(
                text = viewModel.getInfoText(),
                modifier = Modifier.padding(start = 8.dp, top = 12.dp, bottom = 12.dp).weight(1f),
                style = ModusTheme.typography.h6,
                color = viewModel.getInfoTextColor()
            )
            // An icon-only button with empty text; only its Clear icon and test tag identify it.
            ModusButton(
                text = "",
                modifier = Modifier.kmpTestTag("dismissInfoButton").size(45.dp).padding(0.dp),
                style = ButtonStyle.ICON_ONLY,
                leftIcon = Icons.Default.Clear,
                onClick = { viewModel.raiseEvent(DocumentSignatureEvent.OnInformationCleared) }
            )
        }
    }
}

@Composable
private fun ReviewAndSignButton(viewModel: DocumentSignatureStateViewModel) {
    // The label reads "review" once the envelope state is EnvelopeSigned and "review and sign" in
    // every other state; whether the button can be pressed is decided by isReviewAndSignEnabled.
    ModusButton(
        text = if (viewModel.documentSigningState.value.signatureState == EnvelopeState.EnvelopeSigned) {
            text(SharedRes.strings.signature_review)
        } else {
            text(SharedRes.strings.signature_review_and_sign)
        },
        modifier = Modifier.padding(start = 4.dp),
        leadingIcon = SharedRes.images.open_in_new,
        size = ButtonSize.X_SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.TEXT_ONLY,
        enabled = viewModel.isReviewAndSignEnabled(),
        onClick = { viewModel.raiseEvent(DocumentSignatureEvent.OnReviewAndSign) }
    )
}

@Composable
private fun ConfirmButton(
    viewModel: DocumentSignatureStateViewModel,
    onConfirm: (Any) -> Unit
) {
    Row(
        modifier = Modifier.background(ModusTheme.colors.surface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Confirm hands onConfirm to raiseEvent along with the OnConfirm event instead of calling
        // it here; enablement comes from isConfirmEnabled.
        ModusButton(
            text = text(SharedRes.strings.confirm),
            modifier = Modifier.padding(15.dp)
                .fillMaxWidth().kmpTestTag("confirmButton"),
            enabled = viewModel.isConfirmEnabled(),
            onClick = { viewModel.raiseEvent(DocumentSignatureEvent.OnConfirm, onConfirm) }
        )
    }
}

@Composable
private fun SignatureWebView(
    documentSigningState: DocumentSigningState,
    viewModel: DocumentSignatureStateViewModel
) {
    // With no documentSignatureUrl, nothing is drawn, and since the caller has already returned,
    // the screen stays blank until the state changes.
    val webLink = documentSigningState.documentSignatureUrl ?: return

    val webViewNavigator = rememberWebViewNavigator()
    // The state is remembered with the first URL; its loadingState and lastLoadedUrl feed the
    // progress bars and the URL effect below.
    val webState = rememberWebViewState(url = webLink)
    val loadingState = webState.loadingState
    // Before any page has loaded, lastLoadedUrl is null, so the starting link is used and the
    // effect still fires once with it.
    val currentUrl = webState.lastLoadedUrl ?: webLink

    // Keyed on currentUrl, so the effect runs again whenever a different page becomes the last
    // loaded one, passing each new URL to the view model; the same URL twice in a row does not
    // rerun it.
    LaunchedEffect(currentUrl) {
        viewModel.handleInstanceSignatureWebEvents(currentUrl)
    }

    // On desktop, a SwingPanel hosts a component from DesktopKmpUtilInterface instead of the
    // multiplatform WebView.
    if (isDesktop()) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The bar shows while the state is Loading or Initializing, stretched full width above
            // the panel.
            if (loadingState is LoadingState.Loading || loadingState is LoadingState.Initializing) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // The desktop's web view is the program's own (JavaFX): it reports each page the signing
            // flow ends on to the view model.
            val desktopKmpUtil = koinInject<DesktopKmpUtilInterface>()
            // The factory runs when the panel is first created, so it opens webLink as it was
            // then; the callback forwards each reported URL to handleInstanceSignatureWebEvents.
            SwingPanel(modifier = Modifier.fillMaxSize(),
                factory = { desktopKmpUtil.launchWebView(webLink) { viewModel.handleInstanceSignatureWebEvents(it) } })
        }
    } else {
        Box(contentAlignment = Alignment.TopStart) {
            // captureBackPresses = false leaves back presses to the screen's BackHandler instead
            // of the page history.
            WebView(state = webState, modifier = Modifier.fillMaxSize(),
                captureBackPresses = false,
                navigator = webViewNavigator)
            if (loadingState is LoadingState.Loading || loadingState is LoadingState.Initializing) {
                // On these platforms the bar is drawn centered on top of the web view rather than
                // above it.
                LinearProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}

@Composable
private fun NoInternetDialog(viewModel: DocumentSignatureStateViewModel) {
    // A click outside, a back press and the Dismiss button all raise the same DismissDialog event;
    // the dialog goes away only once the view model clears showError.
    Dialog(
        onDismissRequest = { viewModel.raiseEvent(DocumentSignatureEvent.DismissDialog) },
        DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
    ) {
        Surface {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            ) {
                Text(
                    text = text(SharedRes.strings.no_network_connection),
                    style = ModusTheme.typography.h3,
                    color = ModusTheme.colors.onSurface
                )
                Text(
                    text = text(SharedRes.strings.action_requires_internet),
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Arrangement.End in the row places this single Dismiss button at the trailing
                    // edge.
                    ModusButton(
                        text = text(SharedRes.strings.dismiss),
                        modifier = Modifier.padding(horizontal = 16.dp).kmpTestTag("cancelButton"),
                        onClick = { viewModel.raiseEvent(DocumentSignatureEvent.DismissDialog) },
                        style = ButtonStyle.SECONDARY
                    )
                }
            }
        }
    }
}
