/*
 * Shows caller content as a Material 3 modal bottom sheet on compact-width windows and as a
 * centered dialog on wider ones. The choice follows the window width size class. The main
 * composable remembers the width class it is currently rendering with, and a launched effect moves
 * between the two forms while shown by hiding or showing the sheet state. Both forms share one
 * header composable, which has an optional handle bar, a centered title, side buttons and a close
 * icon. Both also share one wrapper that gives the content its own snackbar host through a
 * composition local.
 */
@file:OptIn(ExperimentalMaterial3WindowSizeClassApi::class)

package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.kmp.compose.OnScreenKeyboard
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.DefaultSnackbar
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.coroutines.launch

/**
 * content receives false inside the sheet and true inside the dialog. By default the dialog
 * ignores back press and outside clicks, so it closes through the header controls or through the
 * caller clearing shouldShow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResponsiveBottomSheetDialog(
    shouldShow: Boolean,
    sheetState: SheetState,
    sheetDragHandleTitle: String,
    showCloseOnDragHandle: Boolean = true,
    dragHandleTitleTestTag: String? = null,
    dragHandleContainerTestTag: String? = null,
    leftButtonConfig: DragHandleButtonConfig? = null,
    rightButtonConfig: DragHandleButtonConfig? = null,
    modifier: Modifier = Modifier,
    dialogProperties: DialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    onDismissRequest: () -> Unit,
    content: @Composable (isDialog: Boolean) -> Unit,
) {
    val widthSizeClass = calculateWindowSizeClass().widthSizeClass
    // Set from the width class at first composition and afterwards changed only by the effect
    // below, so a width change does not swap the form until the sheet has been hidden or shown.
    val renderedWidthClass = remember { mutableStateOf(widthSizeClass) }
    // Feeds the accessibility labels, reading the panel string in the sheet form and the dialog
    // string otherwise.
    val composableType = if (renderedWidthClass.value == WindowWidthSizeClass.Compact) text(SharedRes.strings.panel) else text(SharedRes.strings.dialog)
    // Switch between sheet and dialog once the width class changes while shown
    LaunchedEffect(widthSizeClass, shouldShow) {
        // The effect restarts whenever the width class or shouldShow changes. Only Compact counts
        // as the sheet form, so Medium and Expanded both render the dialog and moving between them
        // changes nothing visible.
        if (shouldShow) {
            if (renderedWidthClass.value != widthSizeClass) {
                // When going from Compact to a wider class while the sheet is visible, hide()
                // suspends until the sheet is hidden. Only then does the rendered class change and
                // the dialog replace it.
                if (renderedWidthClass.value == WindowWidthSizeClass.Compact && sheetState.isVisible) sheetState.hide()
                if (widthSizeClass == WindowWidthSizeClass.Compact) sheetState.show()
                renderedWidthClass.value = widthSizeClass
            }
        } else {
            // While hidden, the rendered class tracks the current width, so the next show picks
            // the right form with no transition.
            renderedWidthClass.value = widthSizeClass
        }
    }
    val scope = rememberCoroutineScope()

    // Launched in a coroutine because hide() suspends. onDismissRequest runs only after hide
    // returns. In the dialog form the hide step is skipped and the callback runs at once.
    fun dismissSheet() {
        scope.launch {
            if (renderedWidthClass.value == WindowWidthSizeClass.Compact && sheetState.isVisible) sheetState.hide()
            onDismissRequest()
        }
    }

    // Nothing is drawn while shouldShow is false. The sheet state is not changed here.
    if (shouldShow) {
        if (renderedWidthClass.value == WindowWidthSizeClass.Compact) { // Compact: Modal Bottom Sheet
                // The keyboard flag picks the padding: status bar padding only while the flag is
                // true, full safe-drawing padding otherwise. The content window insets are zero,
                // so this modifier supplies the sheet's inset padding.
                ModalBottomSheet(
                    properties = ModalBottomSheetProperties(),
                    onDismissRequest = {
                        dismissSheet()
                    },
                    modifier = modifier
                        .then(if (OnScreenKeyboard.keyboardState.collectAsState().value) Modifier.statusBarsPadding() else Modifier.safeDrawingPadding())
                        .semantics {
                            // For example, the title "Filters" gives "Filters " followed by the
                            // panel string, used both as the description and as the pane title.
                            contentDescription = "$sheetDragHandleTitle $composableType"
                            paneTitle = "$sheetDragHandleTitle $composableType"
                        },
                    sheetState = sheetState,
                    shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                    containerColor = ModusTheme.colors.surface,
                    scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                    dragHandle = {
                        DragHandleWithTitleAndButtons(
                                title = sheetDragHandleTitle,
                                showClose = showCloseOnDragHandle,
                                onClose = { dismissSheet() },
                                containerTestTag = dragHandleContainerTestTag,
                                titleTestTag = dragHandleTitleTestTag,
                                leftButtonConfig = leftButtonConfig,
                                rightButtonConfig = rightButtonConfig
                            )
                    },
                    contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
                ) {
                    // The sheet form passes false.
                    BottomSheetSnackbarWrapper {
                        content(false)
                    }
                }
        } else { // Expanded: Dialog
            // Back and outside-click dismissals, when dialogProperties allow them, also go through
            // dismissSheet.
            Dialog(
                onDismissRequest = { dismissSheet() },
                properties = dialogProperties,
            ) {
                // The same caller modifier is used here as on the sheet, applied before the
                // shadow, clip and background.
                Column(
                    modifier = modifier
                        .shadow(8.dp, shape = RoundedCornerShape(16.dp))
                        .clip(RoundedCornerShape(16.dp))
                        .background(ModusTheme.colors.surface)
                        .semantics {
                            // Unlike the sheet, only a content description is set here, with no
                            // pane title.
                            contentDescription = "$sheetDragHandleTitle $composableType"
                        },
                    horizontalAlignment = Alignment.Start,
                ) {
                        // No container test tag is passed, and the divider is turned off for the
                        // dialog.
                        DragHandleWithTitleAndButtons(
                            title = sheetDragHandleTitle,
                            showClose = showCloseOnDragHandle,
                            onClose = { dismissSheet() },
                            titleTestTag = dragHandleTitleTestTag,
                            leftButtonConfig = leftButtonConfig,
                            rightButtonConfig = rightButtonConfig,
                            showDivider = false
                        )
                    BottomSheetSnackbarWrapper {
                        // The dialog form passes true.
                        content(true)
                    }
                }
            }
        }
    }
}


/**
 * Header used by both forms, laid out as left button, centered title and right slot, with an
 * optional handle bar above and a divider below. The handle bar depends on this composable's own
 * remembered width class. overrideShowHandleBar only switches the close icon's label to the panel
 * string; it does not affect whether the bar is drawn.
 */
@Composable
private fun DragHandleWithTitleAndButtons(
    title: String,
    showClose: Boolean,
    showDivider: Boolean = true,
    overrideShowHandleBar: Boolean = false,
    onClose: () -> Unit,
    containerTestTag: String? = null,
    titleTestTag: String? = null,
    closeTestTag: String? = null,
    leftButtonConfig: DragHandleButtonConfig? = null,
    rightButtonConfig: DragHandleButtonConfig? = null,
) {
    val widthSizeClass = calculateWindowSizeClass().widthSizeClass
    // Remembered once with no key and never written here, so isCompact reflects the width class
    // when this header entered composition.
    val renderedWidthClass = remember { mutableStateOf(widthSizeClass) }
    val isCompact = renderedWidthClass.value == WindowWidthSizeClass.Compact
    // For example, a non-compact header with the override false reads the dialog string; with the
    // override true it reads the panel string.
    val composableType = if (!isCompact && !overrideShowHandleBar) text(SharedRes.strings.dialog) else text(SharedRes.strings.panel)

    // Outer container
    Column(
        modifier = Modifier
            .background(ModusTheme.colors.surface)
            .fillMaxWidth()
            .kmpTestTag(containerTestTag ?: ""),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Handle bar
        if (isCompact) {
            // The height and width are set before the padding, so the 10dp vertical padding leaves
            // a 44 by 5dp pill inside a 25dp-tall slot.
            Box(
                modifier = Modifier
                    .height(25.dp)
                    .width(44.dp)
                    .padding(vertical = 10.dp)
                    .background(
                        color = ModusTheme.colors.outline,
                        shape = RoundedCornerShape(6.dp)
                    ),
            )
        }
        
        // Title row with close button
        if (title.isNotEmpty()) {
            // An empty title drops the whole row, including the side buttons and the close icon.
            Box(
                modifier = Modifier
                    .padding(
                        horizontal = 16.dp,
                        vertical = if (isCompact) 12.dp else 16.dp
                    )
                    .fillMaxWidth()
            ) {
                // Left - buttons
                if (leftButtonConfig != null) {
                    Box(
                        modifier = Modifier.align(Alignment.CenterStart)
                    ) {
                        DragHandleButton(config = leftButtonConfig)
                    }
                }

                // Center - title
                ModusText(
                    text = title,
                    style = ModusTheme.typography.h4,
                    modifier = Modifier.kmpTestTag(titleTestTag ?: "").align(Alignment.Center),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Center,
                )
                
                // Right - button or close button
                Box(modifier = Modifier.align(Alignment.CenterEnd)) {
                    // A right button config takes the slot. The close icon appears only when there
                    // is no right config and showClose is true.
                    if (rightButtonConfig != null) {
                        DragHandleButton(config = rightButtonConfig)
                    } else if (showClose) {
                        // Rebuilt only when a different onClose instance arrives.
                        val closeAction = remember(onClose) { { onClose() } }
                        IconButton(
                            onClick = closeAction,
                            modifier = Modifier
                                .kmpTestTag(closeTestTag ?: "closeButton")
                                .size(24.dp)
                                .background(ModusTheme.colors.surface)
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = text(SharedRes.strings.close) + " " +composableType,
                                modifier = Modifier.size(24.dp),
                                tint = ModusTheme.colors.onSurface
                            )
                        }
                    }
                }
            }
        }

        // Bottom border
        if (showDivider) {
            // Drawn under the header in the sheet form; the dialog call passes false.
            HorizontalDivider(color = ModusTheme.colors.outline)
        }
    }
}

/**
 * Renders text and an icon side by side when both are configured. Both share the config's action
 * and enabled flag.
 */
@Composable
private fun DragHandleButton(config: DragHandleButtonConfig) {
    val text = config.text
    val imageResource = config.imageResource

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
    ) {
        if (text != null) {
            // A missing test tag becomes an empty tag.
            val tag = config.testTag ?: ""
            // Rebuilt when the config changes. The action is read from the config at click time.
            val clickAction = remember(config) { { config.action() } }
            Text(
                text = text,
                color = ModusTheme.colors.primary,
                style = ModusTheme.typography.h6,
                modifier = Modifier
                    .kmpTestTag(tag)
                    .clickable(enabled = config.isEnabled, onClick = clickAction)
            )
        }

        if (imageResource != null) {
            IconButton(
                onClick = config.action,
                enabled = config.isEnabled,
                modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    painter = painterResource(imageResource),
                    contentDescription = config.iconContentDescription ?: config.testTag,
                    tint = ModusTheme.colors.onSurface
                )
            }
        }
    }
}

/**
 * Each wrapper owns a SnackbarHostState, so snackbars raised through LocalSnackbarProvider inside
 * the content appear at the bottom of this sheet or dialog.
 */
@Composable
private fun BottomSheetSnackbarWrapper(content: @Composable () -> Unit) {
    val sheetSnackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // The delegate is recreated only if the coroutine scope changes, which keeps one provider for
    // the wrapper's lifetime.
    val snackbarProvider = remember(scope) {
        SnackbarDelegate(
            snackbarHostState = sheetSnackbarHostState,
            coroutineScope = scope
        )
    }

    CompositionLocalProvider(LocalSnackbarProvider provides snackbarProvider) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            // Content is placed first, so the snackbar box that follows draws over it at the
            // bottom center.
            content()
            Box(modifier = Modifier.align(Alignment.BottomCenter)) {
                val hideAction = remember(snackbarProvider) {
                    {
                        // Dismissing the snackbar goes back through the same delegate that content
                        // uses to show it.
                        snackbarProvider.hideSnackbar()
                    }
                }
                DefaultSnackbar(
                    delegate = snackbarProvider,
                    snackbarHostState = sheetSnackbarHostState,
                    onDismiss = hideAction
                )
            }
        }
    }
}
