/*
 * Shows a document's preview (an image, or a video player for videos) with its description, action
 * items and Save/Back buttons, plus an editing sheet for renaming or describing the file. State
 * comes from the view model's uiState flow, and every user action is sent back as a
 * DocumentPropertiesViewEvent through raiseEvent. The markup item leaves the screen through
 * onNavigate with a route that carries the file's path, name and folder id. ScreenBottomSheet
 * reads the same state and shows an editor only while bottomSheetContent is not None. Closing an
 * editor runs the hide animation first and then raises CloseBottomSheet.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.launch

/**
 * onNavigate defaults to a no-op, so the markup item does nothing unless a caller supplies it;
 * onSave receives the view model's documentResult.
 */
@Composable
fun DocumentPropertiesView(
    viewModel: DocumentPropertiesViewModel,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {},
    onSave: (Any?) -> Unit,
) {
    // Delegating to collectAsState recomposes this screen each time the view model emits a new
    // state.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, this runs once when the screen enters composition and asks the view model to
    // load the preview; until imageBitmap is set, a spinner is shown.
    LaunchedEffect(Unit) {
        viewModel.raiseEvent(DocumentPropertiesViewEvent.LoadPreviewImage)
    }
    // Gallery picks have no VIDEO type, so videos are detected by a "MOV_" name prefix or a path
    // ending in mp4, webm or mov, ignoring case; for example, ".../clip.MP4" counts as a video.
    val videoSelectedFromGallery = (
        viewModel.documentType == CameraDocumentType.GALLERY &&
            (
                uiState.fileName.startsWith("MOV_") ||
                    uiState.filePath.endsWith("mp4", true) ||
                    uiState.filePath.endsWith("webm", true) ||
                    uiState.filePath.endsWith("mov", true)
                )
        )

    Scaffold(topBar = { TopBar(uiState.fileName) }, content = { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // The two inner columns share the height 2:1 by weight, giving the preview area two
            // thirds and the actions one third.
            Column(modifier = Modifier.background(ModusTheme.colors.background)) {
                // 150.dp / 10 is 15.dp of padding on every side.
                Column(
                    modifier = Modifier.weight(2f)
                        .padding(150.dp / 10),
                ) {
                    // The same test gates the markup item below, so videos get a player and no
                    // markup action.
                    if (viewModel.documentType != CameraDocumentType.VIDEO && !videoSelectedFromGallery) {
                        val imgBitmap = uiState.imageBitmap
                        // A null bitmap means the preview has not finished loading yet.
                        if (imgBitmap == null) {
                            CircularProgressIndicator()
                        } else {
                            Box(Modifier.fillMaxSize().weight(1f)) {
                                Image(imgBitmap, null, Modifier.fillMaxSize())
                            }
                        }
                    } else {
                        VideoPlayerWithSeekbar(
                            modifier = Modifier.fillMaxSize().weight(1f),
                            videoPath = uiState.filePath,
                        )
                    }
                    // With weights 1 and 0.06, the media takes most of the column and the
                    // description gets one centred line, cut with an ellipsis.
                    Text(
                        modifier = Modifier.fillMaxWidth().weight(0.06f),
                        text = uiState.description,
                        color = ModusTheme.colors.onSurface,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        textAlign = TextAlign.Center,
                    )
                }
                Column(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.Bottom) {
                    // The fixed 25.dp gap keeps the action row from touching the preview area.
                    Spacer(Modifier.height(25.dp))
                    // SpaceEvenly spreads two or three items, depending on whether the markup item
                    // is shown.
                    Row(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (viewModel.documentType != CameraDocumentType.VIDEO && !videoSelectedFromGallery) {
                            FileActionItem(
                                text = text(SharedRes.strings.markup),
                                painter = painterResource(SharedRes.images.file_upload_markup),
                                onClick = {
                                    onNavigate("/alt-image-markup".addQueryParamToRoutePath("IMAGE_FILE_PATH", uiState.filePath)
                                        .addQueryParamToRoutePath("IMAGE_FILE_NAME", uiState.fileName)
                                        .addQueryParamToRoutePath("IMAGE_DOCUMENT_FOLDER_ID", uiState.folderId))
                                },
                            )
                        }
                        // Rename and Description do not open anything directly; they raise
                        // ShowBottomSheet, and the editor appears once uiState carries that
                        // content.
                        FileActionItem(
                            text = text(SharedRes.strings.file_options_rename),
                            painter = painterResource(SharedRes.images.file_upload_rename),
                            onClick = {
                                viewModel.raiseEvent(DocumentPropertiesViewEvent.ShowBottomSheet(DocumentPropertiesSheetContent.RenameContent))
                            },
                        )
                        FileActionItem(
                            text = text(SharedRes.strings.description),
                            painter = painterResource(SharedRes.images.file_description),
                            onClick = {
                                viewModel.raiseEvent(DocumentPropertiesViewEvent.ShowBottomSheet(DocumentPropertiesSheetContent.DescriptionContent))
                            },
                        )
                    }
                    Column(
                        modifier = Modifier.weight(1.5f).fillMaxWidth(),
                    ) {
                        // The result is read from uiState.value instead of the delegated uiState,
                        // so any change that raising OnSave has already applied is included in
                        // what onSave gets.
                        ModusButton(
                            text = text(SharedRes.strings.save),
                            modifier = Modifier.weight(1f).padding(15.dp, 10.dp, 15.dp, 5.dp)
                                .fillMaxWidth().kmpTestTag("documentPropertiesSaveButton"),
                            onClick = {
                                viewModel.raiseEvent(DocumentPropertiesViewEvent.OnSave)
                                onSave(viewModel.uiState.value.documentResult)
                            },
                        )
                        // OnBack is raised before the caller's onBack, so the view model sees the
                        // event before navigation leaves the screen.
                        ModusButton(
                            text = text(SharedRes.strings.back),
                            modifier = Modifier.weight(1f).padding(15.dp, 5.dp, 15.dp, 10.dp).fillMaxWidth()
                                .kmpTestTag("documentPropertiesBackButton"),
                            onClick = {
                                viewModel.raiseEvent(DocumentPropertiesViewEvent.OnBack(true))
                                onBack()
                            },
                            type = ButtonType.STANDARD,
                            style = ButtonStyle.OUTLINE_PRIMARY,
                        )
                    }
                }
            }
        }
        ScreenBottomSheet(uiState) {
            // Sheet events are forwarded unchanged; the sheet sits in the Scaffold content outside
            // the Box, so it is drawn over the screen.
            viewModel.raiseEvent(it)
        }
    })
}

/**
 * Top app bar whose title is the current file name, so a rename shows here as soon as the state
 * changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(fileName: String) {
    TopAppBar(title = {
        Text(fileName)
    }, colors = TopAppBarDefaults.topAppBarColors(
        containerColor = ModusTheme.colors.surfaceContainerLowest,
        titleContentColor = ModusTheme.colors.onSurface,
    ))
}

/**
 * Square-ish 100 by 70 dp tap target with an 18 dp icon above its label, both pushed to the bottom
 * of the button.
 */
@Composable
fun FileActionItem(
    text: String,
    painter: Painter,
    onClick: () -> Unit,
) {
    IconButton(
        modifier = Modifier.size(100.dp, 70.dp),
        onClick = onClick,
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = ModusTheme.colors.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(painter, null, Modifier.size(18.dp), tint = ModusTheme.colors.onSurface)
            // fillMaxSize makes the label take the space left under the icon, so long labels wrap
            // within the button.
            Text(
                text = text,
                modifier = Modifier.fillMaxSize(),
                color = ModusTheme.colors.onSurface,
                fontSize = 12.sp,
                fontWeight = ModusTheme.typography.h3.fontWeight,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shows the rename or description editor chosen by state.bottomSheetContent, as a centred dialog
 * on wide windows and as a modal bottom sheet on compact ones.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ScreenBottomSheet(
    state: DocumentPropertiesViewState,
    raiseEvent: (DocumentPropertiesViewEvent) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Skipping the partial state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Any width class other than Compact, meaning Medium or Expanded, counts as a tablet.
    val isTablet = calculateWindowSizeClass().widthSizeClass !=
        WindowWidthSizeClass.Compact

    // hide() suspends until the slide-out animation ends, so CloseBottomSheet is raised
    // afterwards; if that event clears the content to None, raising it first would drop the sheet
    // from composition mid-animation.
    fun dismissSheet() {
        scope.launch {
            sheetState.hide()
            raiseEvent(DocumentPropertiesViewEvent.CloseBottomSheet)
        }
    }

    // With None nothing is composed, so neither dialog nor sheet exists.
    if (state.bottomSheetContent != DocumentPropertiesSheetContent.None) {
        // One body is built here and reused by both the dialog and the sheet, so each editor's
        // callbacks behave the same on every window size.
        val sheetBody: @Composable () -> Unit = {
            when (state.bottomSheetContent) {
                // Update first sends the new description to the view model, then closes; Close
                // only closes.
                DocumentPropertiesSheetContent.DescriptionContent -> {
                        DocumentDescriptionBottomSheetView(state.description, onUpdateClick = {
                            raiseEvent(DocumentPropertiesViewEvent.UpdateDescription(it))
                            dismissSheet()
                        }, onCloseClick = {
                            dismissSheet()
                        })
                    }

                // Rename mirrors the description flow, starting from the current file name and
                // sending UpdateName.
                DocumentPropertiesSheetContent.RenameContent -> {
                        DocumentRenameBottomSheetView(state.fileName, onRenameClick = {
                            raiseEvent(DocumentPropertiesViewEvent.UpdateName(it))
                            dismissSheet()
                        }, onCloseClick = {
                            dismissSheet()
                        })
                    }

                else -> {
                        // No content found, do nothing
                    }
            }
        }
        if (isTablet) {
            // The empty onDismissRequest, with back press and outside taps disabled, means the
            // dialog closes only through the editor's own Close or confirm callbacks.
            Dialog(
                onDismissRequest = {},
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false,
                ),
            ) {
                sheetBody()
            }
        } else {
            // On phones, swiping down or tapping the scrim calls dismissSheet, so those paths also
            // raise CloseBottomSheet after the animation.
            ModalBottomSheet(
                modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
                contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
                onDismissRequest = {
                    dismissSheet()
                },
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                dragHandle = null,
            ) {
                // Filling the sheet lets the editor lay itself out against the full sheet height.
                Box(modifier = Modifier.fillMaxSize()) {
                    sheetBody()
                }
            }
        }
    }
}
