/*
 * Shows the properties screen for one captured or picked document: an image or video preview, its
 * description, and actions for markup, rename, description, save and back. DocumentPropertiesView
 * reads the view model's uiState flow and turns each user action into a
 * DocumentPropertiesViewEvent or a caller callback. Rename and description editing go through
 * ScreenBottomSheet, which shows the editor in a Dialog on non-compact windows and in a
 * ModalBottomSheet on compact ones. SheetContent picks the editor from state.bottomSheetContent,
 * and every confirm or cancel hides the sheet before raising CloseBottomSheet.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.DocumentPropertiesSheetContent
import com.welvavex.kmp.compose.ui.content.module.DocumentPropertiesViewEvent
import com.welvavex.kmp.compose.ui.content.module.DocumentPropertiesViewModel
import com.welvavex.kmp.compose.ui.content.module.DocumentPropertiesViewState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Screen entry point. onBack and onSave are always required, while onNavigate defaults to a no-op,
 * so the markup action does nothing unless the caller supplies it. onSave receives whatever
 * documentResult the view model holds right after OnSave is raised.
 */
@Composable
fun DocumentPropertiesView(
    viewModel: DocumentPropertiesViewModel,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {},
    onSave: (Any?) -> Unit,
) {
    // Each new uiState emission recomposes the screen, so every read of state below sees the
    // latest collected value.
    val state by viewModel.uiState.collectAsState()

    // Keyed on Unit, so LoadPreviewImage is raised once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { viewModel.raiseEvent(DocumentPropertiesViewEvent.LoadPreviewImage) }

    // Only gallery picks are sniffed, because camera videos are already typed VIDEO. A gallery
    // item named "MOV_1234" counts as video from its name alone. A path ending in "MP4" also
    // counts, because ignoreCase is set. The extension checks compare the end of the path string
    // and do not look for a dot.
    val videoSelectedFromGallery =
        viewModel.documentType == CameraDocumentType.GALLERY &&
                (
                        state.fileName.startsWith("MOV_") ||
                                state.filePath.endsWith("mp4", ignoreCase = true) ||
                                state.filePath.endsWith("webm", ignoreCase = true) ||
                                state.filePath.endsWith("mov", ignoreCase = true)
                        )

    // The Scaffold's paddingValues go on the Box, so the preview and actions start below TopBar
    // instead of under it.
    Scaffold(
        topBar = {
            TopBar(state.fileName)
        },
    ) { paddingValues ->
        Box(
            modifier =
            Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            Column(
                modifier =
                Modifier
                    .background(ModusTheme.colors.background),
            ) {
                // With weight 2f against the action column's 1f, the preview area gets two thirds
                // of the height and the actions one third.
                Column(
                    modifier =
                    Modifier
                        .weight(2f)
                        .padding(15.dp),
                ) {
                    // Camera videos and sniffed gallery videos both get the player, which streams
                    // from filePath. Every other document goes through the bitmap preview.
                    if (viewModel.documentType == CameraDocumentType.VIDEO || videoSelectedFromGallery) {
                        VideoPlayerWithSeekbar(
                            modifier =
                            Modifier.fillMaxSize().weight(1f),
                            uri = state.filePath,
                        )
                    } else {
                        // The spinner stays up while imageBitmap is null, which is the case before
                        // the preview image is loaded.
                        if (state.imageBitmap == null) {
                            CircularProgressIndicator()
                        } else {
                            Box(
                                modifier =
                                Modifier
                                    .fillMaxSize()
                                    .weight(1f),
                            ) {
                                // The !! holds because this branch is reached only after the null
                                // check above.
                                Image(
                                    bitmap = state.imageBitmap!!,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }
                        }
                    }
                    // The tiny 0.06f weight leaves a thin strip under the preview, so long
                    // descriptions are cut to one line with an ellipsis.
                    Text(
                        modifier =
                        Modifier
                            .fillMaxWidth()
                            .weight(0.06f),
                        text = state.description,
                        color = ModusTheme.colors.onSurface,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                // Bottom arrangement keeps the action row and buttons against the screen's lower
                // edge.
                Column(
                    modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Bottom,
                ) {
                    Spacer(modifier = Modifier.height(25.dp))
                    Row(
                        modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Markup works on still images only, so it is hidden for the same video
                        // cases that get the player above. That leaves two actions spread evenly
                        // in the row instead of three.
                        if (viewModel.documentType != CameraDocumentType.VIDEO && !videoSelectedFromGallery) {
                            // The markup route carries the image path, name and folder id as three
                            // query parameters built by chained addQueryParamToRoutePath calls.
                            // The target screen receives them through onNavigate.
                            FileActionItem(
                                text = text(SharedRes.strings.markup),
                                painter =
                                painterResource(SharedRes.images.file_upload_markup),
                                onClick = {
                                    onNavigate(
                                        "/alt-image-markup"
                                            .addQueryParamToRoutePath(
                                                "IMAGE_FILE_PATH",
                                                state.filePath,
                                            )
                                            .addQueryParamToRoutePath(
                                                "IMAGE_FILE_NAME",
                                                state.fileName,
                                            ).addQueryParamToRoutePath(
                                                "IMAGE_DOCUMENT_FOLDER_ID",
                                                state.folderId,
                                            ),
                                    )
                                },
                            )
                        }
                        // Rename does not navigate. It only asks the view model to set
                        // bottomSheetContent, and ScreenBottomSheet opens the rename editor when
                        // that state changes.
                        FileActionItem(
                            text = text(SharedRes.strings.file_options_rename),
                            painter =
                            painterResource(SharedRes.images.file_upload_rename),
                            onClick = {
                                viewModel.raiseEvent(
                                    DocumentPropertiesViewEvent.ShowBottomSheet(
                                        DocumentPropertiesSheetContent.RenameContent,
                                    ),
                                )
                            },
                        )
                        // Works like rename, but selects the description editor.
                        FileActionItem(
                            text = text(SharedRes.strings.description),
                            painter =
                            painterResource(SharedRes.images.file_description),
                            onClick = {
                                viewModel.raiseEvent(
                                    DocumentPropertiesViewEvent.ShowBottomSheet(
                                        DocumentPropertiesSheetContent.DescriptionContent,
                                    ),
                                )
                            },
                        )
                    }

                    // Inside this 1.5f column, the save and back buttons each take weight 1f, so
                    // they split its height equally.
                    Column(
                        modifier =
                        Modifier
                            .weight(1.5f)
                            .fillMaxWidth(),
                    ) {
                        // After raising OnSave, the handler reads uiState.value directly instead
                        // of the collected state, so it gets the value current at click time.
                        // Whether documentResult already reflects the save depends on the view
                        // model handling OnSave before this line runs.
                        ModusButton(
                            text(SharedRes.strings.save),
                            Modifier
                                .weight(1f)
                                .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 5.dp)
                                .fillMaxWidth()
                                .kmpTestTag("documentPropertiesSaveButton"), null, onClick = {
                                viewModel.raiseEvent(DocumentPropertiesViewEvent.OnSave)
                                val state = viewModel.uiState.value
                                onSave(state.documentResult)
                            },
                        )
                        // OnBack(true) is raised before onBack(), so the view model sees the event
                        // before the caller navigates away.
                        ModusButton(
                            text(SharedRes.strings.back),
                            Modifier
                                .weight(1f)
                                .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 10.dp)
                                .fillMaxWidth()
                                .kmpTestTag("documentPropertiesBackButton"), null, buttonType = ButtonType.STANDARD,
                            style = ButtonStyle.OUTLINE_PRIMARY,
                            onClick = {
                                viewModel.raiseEvent(DocumentPropertiesViewEvent.OnBack(true))
                                onBack()
                            },
                        )
                    }
                }
            }
        }
        // This sits outside the Box but inside the Scaffold content. It composes nothing while
        // bottomSheetContent is None.
        ScreenBottomSheet(
            state = state,
            raiseEvent =
            viewModel::raiseEvent,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(fileName: String) {
    // Colours come from ModusTheme, so the bar follows the app theme instead of Material defaults.
    TopAppBar(title = { Text(fileName) }, colors = TopAppBarDefaults.topAppBarColors(
        containerColor = ModusTheme.colors.surfaceContainerLowest,
        titleContentColor = ModusTheme.colors.onSurface
    )
    )
}

/**
 * Icon-over-label action button with a fixed 100 by 70 dp touch area, so all actions in the row
 * are the same size whatever their label length.
 */
@Composable
fun FileActionItem(
    text: String,
    painter: Painter,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(width = 100.dp, height = 70.dp),
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = ModusTheme.colors.onSurface
        )
    ) {
        // Bottom arrangement pushes the icon and label to the lower edge of the button.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = ModusTheme.colors.onSurface
            )
            Text(
                modifier = Modifier.fillMaxSize(),
                text = text,
                color = ModusTheme.colors.onSurface,
                fontSize = 12.sp,
                fontWeight = ModusTheme.typography.h3.fontWeight,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Chooses between a Dialog and a bottom sheet from the window width. The coroutine scope and sheet
 * state are remembered here and passed to SheetContent, so both containers share one close path.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ScreenBottomSheet(state: DocumentPropertiesViewState, raiseEvent: (DocumentPropertiesViewEvent) -> Unit) {
    // hide() is a suspend function, so every close path launches it in this composition-bound
    // scope.
    val coroutineScope = rememberCoroutineScope()
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    val windowSizeClass = calculateWindowSizeClass()
    // Every width class other than Compact counts as a tablet, so both Medium and Expanded windows
    // get the Dialog.
    val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

    // Nothing is composed while the content is None. Raising CloseBottomSheet is what makes the
    // editor leave the screen.
    if (state.bottomSheetContent != DocumentPropertiesSheetContent.None) {
        if (isTablet) {
            // Back presses and outside taps are ignored, and onDismissRequest is empty. The Dialog
            // closes only through the editor's own confirm or cancel callbacks.
            Dialog(
                onDismissRequest = { },
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false,
                ),
            ) {
                SheetContent(state, raiseEvent, coroutineScope, sheetState)
            }
        } else {
            // A swipe-down or scrim tap first awaits the hide animation and then raises
            // CloseBottomSheet, so the sheet slides away before its content is removed. The status
            // bar and cutout padding keep the full-height sheet clear of system areas, because its
            // own window insets are set to zero.
            ModalBottomSheet(
                onDismissRequest = {
                    coroutineScope.launch {
                        sheetState.hide()
                        raiseEvent(DocumentPropertiesViewEvent.CloseBottomSheet)
                    }
                },
                modifier =
                Modifier.statusBarsPadding().displayCutoutPadding(),
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                dragHandle = null,
                contentWindowInsets = { WindowInsets(0) },
            ) {
                // fillMaxSize lets the editor use the whole sheet height.
                Box(
                    modifier =
                    Modifier
                        .fillMaxSize(),
                ) {
                    SheetContent(state, raiseEvent, coroutineScope, sheetState)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetContent(
    state: DocumentPropertiesViewState,
    raiseEvent: ((DocumentPropertiesViewEvent) -> Unit),
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
) {
    when (state.bottomSheetContent) {
        DocumentPropertiesSheetContent.DescriptionContent -> {
            // The editor opens with the current description. On confirm, UpdateDescription is
            // raised before the hide starts, so the new value reaches the view model even though
            // the close happens asynchronously.
            DocumentDescriptionBottomSheetView(
                description = state.description,
                onNewDescriptionEntered = {
                    raiseEvent(DocumentPropertiesViewEvent.UpdateDescription(it))
                    coroutineScope.launch {
                        sheetState.hide()
                        raiseEvent(DocumentPropertiesViewEvent.CloseBottomSheet)
                    }
                },
                onCancelButtonClicked = {
                    coroutineScope.launch {
                        sheetState.hide()
                        raiseEvent(DocumentPropertiesViewEvent.CloseBottomSheet)
                    }
                },
            )
        }
        DocumentPropertiesSheetContent.RenameContent -> {
            // Same flow as the description editor, but it edits fileName and raises UpdateName.
            // The TopBar title then shows whatever name the state holds afterwards.
            DocumentRenameBottomSheetView(
                fileName = state.fileName,
                onNewNameEntered = {
                    raiseEvent(DocumentPropertiesViewEvent.UpdateName(it))
                    coroutineScope.launch {
                        sheetState.hide()
                        raiseEvent(DocumentPropertiesViewEvent.CloseBottomSheet)
                    }
                },
                onCancelButtonClicked = {
                    coroutineScope.launch {
                        sheetState.hide()
                        raiseEvent(DocumentPropertiesViewEvent.CloseBottomSheet)
                    }
                },
            )
        }
        DocumentPropertiesSheetContent.None -> {
            /** `None` for bottomSheetContent value indicates bottom sheet doesn't need to be shown.**/
        }
    }
}
