/*
 * Shows a document's properties screen: a preview of the file, its description, and actions to
 * mark it up, rename it, edit its description, save or go back. Every part reads from the view
 * model's single uiState flow and sends user actions back as DocumentPropertiesViewEvent values
 * through raiseEvent. Rename and description edits go through a modal bottom sheet. The view model
 * sets bottomSheetContent, ScreenBottomSheet opens when that value is not None, and closing the
 * sheet sends CloseBottomSheet so the state returns to None. Images show a bitmap preview and the
 * markup action, while videos show a player instead.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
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
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds the full screen from the view model's state. onNavigate and onSave go to the caller.
 * onBack runs only after the matching event has been raised on the view model.
 */
@Composable
fun DocumentPropertiesView(
    viewModel: DocumentPropertiesViewModel,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {},
    onSave: (Any?) -> Unit
) {
    // Collecting the flow as Compose state makes every state change (bitmap, name, description,
    // sheet content) recompose this screen.
    val state by viewModel.uiState.collectAsState()

    // Load image preview on first composition
    LaunchedEffect(Unit) {
        // The loaded bitmap comes back through state.imageBitmap. Until it is set, the preview
        // area shows a progress spinner.
        viewModel.raiseEvent(DocumentPropertiesViewEvent.LoadPreviewImage)
    }

    // Treats a gallery pick as video if the name starts with "MOV_" or the path ends in mp4, webm
    // or mov, ignoring case. For example, a path ending "clip.MP4" matches through endsWith("mp4",
    // true). Other document types never set this flag; VIDEO is checked separately below.
    val videoSelectedFromGallery =
        viewModel.documentType == CameraDocumentType.GALLERY &&
            (
                state.fileName.startsWith("MOV_") ||
                    state.filePath.endsWith("mp4", true) ||
                    state.filePath.endsWith("webm", true) ||
                    state.filePath.endsWith("mov", true)
            )

    Scaffold(
        topBar = {
            TopBar(state.fileName)
        }
    ) {
        Box(modifier = Modifier.fillMaxSize()) {

            Column(Modifier.background(ModusTheme.colors.background)) {

                // This preview column has weight 2f and the action column has weight 1f, so the
                // preview gets about two thirds of the height.
                Column(Modifier.weight(2f).padding(15.dp)) {
                    // The same test decides whether the markup action appears. Keep the two
                    // conditions in step so the image and markup only show together.
                    if (viewModel.documentType != CameraDocumentType.VIDEO && !videoSelectedFromGallery) {
                        // A null bitmap means the preview is still loading, so a spinner shows in
                        // place of the image.
                        if (state.imageBitmap == null) {
                            CircularProgressIndicator()
                        } else {
                            Box(modifier = Modifier.fillMaxSize().weight(1f)) {
                                // The !! relies on the null check just above, made against the
                                // same state snapshot in this composition.
                                Image(
                                    bitmap = state.imageBitmap!!,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        }
                    } else {
                        // The file path is passed as the player's uri, for both camera videos and
                        // videos picked from the gallery.
                        VideoPlayerWithSeekbar(
                            modifier = Modifier.fillMaxSize().weight(1f),
                            uri = state.filePath
                        )
                    }

                    // The description is cut to one ellipsized line. Its small weight keeps it
                    // from taking space away from the preview.
                    Text(
                        text = state.description,
                        fontSize = 14.sp,
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth().weight(.06f)
                    )
                }

                Column(
                    Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.Bottom
                ) {
                    Spacer(modifier = Modifier.height(25.dp))
                    Row(
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.weight(1f).fillMaxWidth()
                    ) {
                        if (viewModel.documentType != CameraDocumentType.VIDEO && !videoSelectedFromGallery) {
                            // Markup is offered only for images. It navigates to the markup route
                            // and passes the file path, name and folder id as query parameters on
                            // that route.
                            FileActionItem(
                                text = text(SharedRes.strings.markup),
                                painter = painterResource(SharedRes.images.file_upload_markup),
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
                                            )
                                            .addQueryParamToRoutePath(
                                                "IMAGE_DOCUMENT_FOLDER_ID",
                                                state.folderId,
                                            )
                                    )
                                }
                            )
                        }

                        // Rename does not navigate. It asks the view model to set
                        // bottomSheetContent to RenameContent, and ScreenBottomSheet then opens
                        // the matching sheet.
                        FileActionItem(
                            text = text(SharedRes.strings.file_options_rename),
                            painter = painterResource(SharedRes.images.file_upload_rename),
                            onClick = {
                                viewModel.raiseEvent(
                                    DocumentPropertiesViewEvent.ShowBottomSheet(
                                        DocumentPropertiesSheetContent.RenameContent
                                    )
                                )
                            }
                        )

                        // Works like rename, but with DescriptionContent, which opens the
                        // description editor sheet.
                        FileActionItem(
                            text = text(SharedRes.strings.description),
                            painter = painterResource(SharedRes.images.file_description),
                            onClick = {
                                viewModel.raiseEvent(
                                    DocumentPropertiesViewEvent.ShowBottomSheet(
                                        DocumentPropertiesSheetContent.DescriptionContent
                                    )
                                )
                            }
                        )
                    }

                    Column(Modifier.weight(1.5f).fillMaxWidth()) {
                        // After raising OnSave, the handler reads uiState.value directly rather
                        // than the collected state. This reads the documentResult current at the
                        // moment of the click. The raise must come first so the read happens after
                        // the event.
                        ModusButton(
                            text = text(SharedRes.strings.save),
                            modifier = Modifier.weight(1f)
                                .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 5.dp)
                                .fillMaxWidth()
                                .kmpTestTag("documentPropertiesSaveButton"),
                            onClick = {
                                viewModel.raiseEvent(DocumentPropertiesViewEvent.OnSave)
                                onSave(viewModel.uiState.value.documentResult)
                            },
                        )
                        // Raises OnBack(true) on the view model before calling the caller's
                        // onBack, so the view model sees the event before navigation leaves the
                        // screen.
                        ModusButton(
                            text = text(SharedRes.strings.back),
                            modifier = Modifier.weight(1f)
                                .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 10.dp)
                                .fillMaxWidth()
                                .kmpTestTag("documentPropertiesBackButton"),
                            type = ButtonType.STANDARD,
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

        //Bottom Sheet
        ScreenBottomSheet(state, viewModel::raiseEvent)
    }
}

/**
 * A plain top app bar whose title is the current file name, using the theme's surface and text
 * colors.
 */
@Composable
fun TopBar(
    fileName:String
) {
    TopAppBar(
        title = {
            Text(text = fileName)
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = ModusTheme.colors.surfaceContainerLowest,
            titleContentColor = ModusTheme.colors.onSurface,
        ),
    )
}

/**
 * A fixed 100 by 70 dp button with a small icon stacked over a centered label, both placed at the
 * bottom of the button.
 */
@Composable
fun FileActionItem(
    text:String,
    painter: Painter,
    onClick:()->Unit
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(width = 100.dp, height = 70.dp),
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = ModusTheme.colors.onSurface
        )
    ) {
            Column(modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ){


                Icon(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = ModusTheme.colors.onSurface
                )

                // fillMaxSize lets the label take the space left under the icon, and the text is
                // centered in it.
                Text(
                    text = text,
                    modifier = Modifier.fillMaxSize(),
                    fontSize = 12.sp,
                    color = ModusTheme.colors.onSurface,
                    fontWeight = ModusTheme.typography.h3.fontWeight,
                    textAlign = TextAlign.Center
                )
            }

    }
}

/**
 * Opens the modal sheet whenever state names any sheet content. The sheet state skips the
 * half-open step, so the sheet only opens fully or hides.
 */
@Composable
fun ScreenBottomSheet(
    state: DocumentPropertiesViewState,
    raiseEvent: (DocumentPropertiesViewEvent) -> Unit
) {

    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Plays the hide animation first and sends CloseBottomSheet only once the sheet is really no
    // longer visible. If the hide is interrupted and the sheet stays visible, the state keeps its
    // content and the sheet stays open.
    fun dismissSheet() {
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            if (!sheetState.isVisible) {
                raiseEvent(DocumentPropertiesViewEvent.CloseBottomSheet)
            }
        }
    }

    // The dialog is composed only for a non-None content, so showDialog is always true here. When
    // the content returns to None, the dialog leaves composition.
    if(state.bottomSheetContent!=DocumentPropertiesSheetContent.None){
        ResponsiveBottomSheetDialog(
            showDialog = state.bottomSheetContent != DocumentPropertiesSheetContent.None,
            sheetState = sheetState,
            dragHandleTitle = dragHandleTitle(state),
            showActionButtons = true,
            onDismiss = { dismissSheet() }
        ) {
            // The same scope and sheet state are passed down so the save and cancel buttons inside
            // the sheet close it with the same animation and close event as a drag-dismiss.
            SheetContent(state, raiseEvent, scope, sheetState)
        }
    }
}

/**
 * Chooses the editor for the current sheet content. Each save sends its update event before hiding
 * the sheet.
 */
@Composable
private fun SheetContent(
    state: DocumentPropertiesViewState,
    raiseEvent: (DocumentPropertiesViewEvent) -> Unit,
    scope: CoroutineScope,
    sheetState: SheetState
) {
    // Same hide-then-close order as in ScreenBottomSheet, bound to the scope and sheet state
    // passed in.
    fun dismissSheet() {
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            if (!sheetState.isVisible) {
                raiseEvent(DocumentPropertiesViewEvent.CloseBottomSheet)
            }
        }
    }
    // None or any other value draws nothing, leaving the sheet body empty.
    when (state.bottomSheetContent) {
        DocumentPropertiesSheetContent.DescriptionContent -> {
            // Saving sends the edited description to the view model before the sheet hides. Cancel
            // only hides the sheet.
            DocumentDescriptionBottomSheetView(
                description = state.description,
                onSave = { description ->
                    raiseEvent(DocumentPropertiesViewEvent.UpdateDescription(description))
                    dismissSheet()
                },
                onCancel = { dismissSheet() }
            )
        }

        DocumentPropertiesSheetContent.RenameContent -> {
            // Saving sends the new name through UpdateName. That name then shows in the top bar
            // through state.fileName.
            DocumentRenameBottomSheetView(
                fileName = state.fileName,
                onSave = { newName ->
                    raiseEvent(DocumentPropertiesViewEvent.UpdateName(newName))
                    dismissSheet()
                },
                onCancel = { dismissSheet() }
            )
        }

        else -> {
        }
    }
}

/**
 * Gives the drag handle a title that matches the open editor. Any other content gets an empty
 * title.
 */
private fun dragHandleTitle(state: DocumentPropertiesViewState): String {
    return when (state.bottomSheetContent) {
        is DocumentPropertiesSheetContent.RenameContent -> text(SharedRes.strings.file_options_rename)
        is DocumentPropertiesSheetContent.DescriptionContent -> text(SharedRes.strings.description)
        else -> ""
    }
}
