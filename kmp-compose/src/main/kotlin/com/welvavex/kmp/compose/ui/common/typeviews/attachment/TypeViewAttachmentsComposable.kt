/*
 * Renders an attachment question as a scrollable list of cards, one per attachment, each with a
 * thumbnail chosen by sync status and attachment type, name, size and description text, and an
 * optional options menu. TypeViewAttachmentsComposable builds a TypeViewAttachmentDisplayItem from
 * the attribute state and hands it to AttachmentsListView, which may add a count header and then
 * shows ExistingAttachmentList. Each cell reports taps and menu choices as
 * TypeViewAttachmentsUIEvent values, and AttachmentsListView wraps every one of them in a
 * ValueChangedEvent tagged with the attribute's column name. Within a cell, a remembered menu-open
 * flag and the option button's measured bounds drive OptionPopupMenu. Photo thumbnails load on
 * Dispatchers.IO inside a LaunchedEffect, while video thumbnails are fetched directly during
 * composition.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropDownPopupMenuItemContent
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupAction
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupDisplayItem
import com.welvavex.kmp.compose.ui.content.dropdownpopup.queriesDisplayIcon
import com.welvavex.shared.resources.SharedRes
import com.welvavex.util.getImageBitmap
import com.welvavex.shared.resources.text
import com.welvavex.util.getVideoThumbnailBitmap
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Entry point for Attachment Question with a Card Style UI
@Composable
fun TypeViewAttachmentsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // Built by a plain call in the composable body, so the display item is created again on every
    // recomposition of this function.
    val typeViewDisplayItem = attributeUiState.createAttachmentDisplayItem()
    // subHeader keeps its default of null here, so no count header is shown above the list.
    AttachmentsListView(
        backgroundColor = backgroundColor,
        typeViewDisplayItem = typeViewDisplayItem,
        onValueChanged = onValueChanged,
    )
}

@Composable
fun AttachmentsListView(
    backgroundColor: Color = ModusTheme.colors.background,
    subHeader: String? = null,
    typeViewDisplayItem: TypeViewAttachmentDisplayItem,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(backgroundColor),
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(backgroundColor),
        ) {
            // The header appears only for a non-null subHeader. An empty string still shows it,
            // and AttachmentsCount then falls back to the formatted count text.
            subHeader?.let {
                AttachmentsCount(typeViewDisplayItem, subHeader)
            }
            // Every list event (view, rename, delete, markup, description) goes out as the value
            // of one ValueChangedEvent keyed by attributeColumnName. The receiver tells the
            // actions apart by the event's type.
            ExistingAttachmentList(typeViewDisplayItem) { result ->
                onValueChanged(
                    AttributeEditorUiEvent.ValueChangedEvent(
                        typeViewDisplayItem.attributeColumnName,
                        result,
                    ),
                )
            }
        }
    }
}

@Composable
fun AttachmentsCount(
    displayItem: TypeViewAttachmentDisplayItem,
    subHeader: String?,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null list counts as zero attachments.
        val listSize = displayItem.existingAttachmentList?.size ?: 0
        Text(
            text =
                if (subHeader.isNullOrEmpty()) {
                    // For example, with three attachments and an empty subHeader, the
                    // attachments_with_count string is formatted with 3.
                    text(SharedRes.strings.attachments_with_count, listSize)
                } else {
                    subHeader
                },
            modifier = Modifier.kmpTestTag("attachmentListTitle"),
            style = ModusTheme.typography.h6,
            color = ModusTheme.colors.onSurface,
        )
    }
}

@Composable
fun ExistingAttachmentList(
    displayItem: TypeViewAttachmentDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit,
) {
    // Remembered so the scroll position survives recomposition.
    val listState = rememberLazyListState()
    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                // In a scrolling form page (no height bound) the list takes at most 400 dp; where the
                // screen bounds it, the size filled above stands.
                .heightIn(max = 400.dp)
                .kmpTestTag("attachmentList"),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(5.dp),
        contentPadding = PaddingValues(bottom = 120.dp),
    ) {
        // A null list renders no rows. No item key is given, so each cell's remembered state
        // belongs to its position in the list rather than to a particular attachment.
        items(displayItem.existingAttachmentList ?: emptyList()) { listDisplayItem ->
            AttachmentListItemCell(listDisplayItem, displayItem, performAction)
        }
    }
}

@Composable
private fun AttachmentListItemCell(
    listDisplayItem: AttachmentListDisplayItem,
    typeViewDisplayItem: TypeViewAttachmentDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit,
) {
    // Whether this cell's options menu is open. The button toggles it, and dismissing or choosing
    // an item clears it.
    val optionMenuState = remember { mutableStateOf(false) }
    // Set by the option button's onGloballyPositioned callback to the button's bounds in root
    // coordinates, and passed to OptionPopupMenu for the menu's x offset. It is an ordinary local,
    // not Compose state, so writing it does not trigger recomposition, and each recomposition
    // starts it again at Rect.Zero.
    var optionIconOffset = Rect.Zero
    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(4.dp),
        backgroundColor = ModusTheme.colors.surface,
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weighted so the text and thumbnail take all width not used by the options button. A
            // tap here sends ViewAttachmentEvent whatever the sync status, whereas the menu's View
            // item is enabled only for SYNCED items.
            Row(
                modifier =
                    Modifier
                        .weight(1f)
                        .kmpTestTag("attachmentItemContainerTag")
                        .clickable {
                            performAction(TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listDisplayItem))
                        },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Fixed 55 dp slot with centered content, so the thumbnail, spinner and download
                // icon all line up across cells.
                Box(
                    modifier = Modifier.size(55.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // SYNCED items show a type-specific thumbnail, DOWNLOADING items show a
                    // spinner, and any other status shows the download icon.
                    when (listDisplayItem.syncStatus) {
                        AttachmentSyncStatus.SYNCED -> {
                            when (listDisplayItem.attachmentType) {
                                AttachmentType.PHOTO -> {
                                    PhotoThumbnailComposable(listDisplayItem)
                                }

                                AttachmentType.VIDEO -> {
                                    VideoThumbnailComposable(listDisplayItem)
                                }

                                else -> {
                                    // Any type other than PHOTO or VIDEO, including null, gets a
                                    // static file-type icon.
                                    OtherMediaThumbnailComposable(listDisplayItem)
                                }
                            }
                        }

                        AttachmentSyncStatus.DOWNLOADING -> {
                            CircularProgressIndicator(
                                modifier =
                                    Modifier
                                        .size(30.dp)
                                        .semantics {
                                            contentDescription = "Attachment Downloading in Progress"
                                        },
                                color = ModusTheme.colors.primary,
                            )
                        }

                        else -> {
                            Icon(
                                painterResource(SharedRes.images.ic_download),
                                contentDescription = "Attachment yet to download",
                                modifier =
                                    Modifier
                                        .size(50.dp)
                                        .padding(horizontal = 3.dp, vertical = 2.dp),
                                tint = ModusTheme.colors.onSurface,
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.width(5.dp))
                Column(
                    modifier =
                        Modifier.padding(
                            horizontal = 5.dp,
                            vertical = 5.dp,
                        ),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = listDisplayItem.attachmentName,
                        modifier = Modifier.padding(bottom = 5.dp),
                        style = ModusTheme.typography.body1,
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // Both parts blank gives an empty line. Otherwise they are joined with a
                    // bullet, e.g. "1.2 MB" and "image/jpeg" become "1.2 MB • image/jpeg". If only
                    // one part is blank, the bullet still appears with nothing on that side.
                    val description =
                        if (listDisplayItem.byteCountString.isBlank() &&
                            listDisplayItem.contentType.isBlank()
                        ) {
                            ""
                        } else {
                            listDisplayItem.byteCountString +
                                " \u2022 " + listDisplayItem.contentType
                        }
                    // Always composed, even when empty, so its bottom padding is always present.
                    Text(
                        text = description,
                        modifier = Modifier.padding(bottom = 5.dp),
                        style = ModusTheme.typography.body,
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                    )
                    // The user's description line is added only when it has non-whitespace text.
                    if (listDisplayItem.attachmentDescription.isNotBlank()) {
                        Text(
                            text = listDisplayItem.attachmentDescription,
                            modifier = Modifier.padding(bottom = 2.dp),
                            style = ModusTheme.typography.body,
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start,
                        )
                    }
                }
            }
            // The options button and menu exist only when the whole view is editable and this
            // attachment is editable. Otherwise the cell offers only the tap-to-view row.
            if (!typeViewDisplayItem.isReadOnlyView) {
                if (listDisplayItem.isEditable) {
                    // Option menu popup Icon
                    Box(
                        modifier = Modifier.padding(end = 5.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Records its own bounds after each layout and toggles the menu flag when
                        // clicked.
                        IconButton(
                            modifier =
                                Modifier
                                    .kmpTestTag("optionMenuTag")
                                    .onGloballyPositioned { coordinates ->
                                        optionIconOffset = coordinates.boundsInRoot()
                                    },
                            onClick = { optionMenuState.value = !optionMenuState.value },
                        ) {
                            optionIcon()
                        }

                        // Always composed next to the button inside the same Box. It becomes
                        // visible only while optionMenuState is true.
                        OptionPopupMenu(
                            optionMenuState,
                            optionIconOffset,
                            listDisplayItem,
                            performAction,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun OtherMediaThumbnailComposable(listDisplayItem: AttachmentListDisplayItem) {
    // The icon is chosen purely from the attachment type, through getAttachmentThumbImage.
    val imageIcon = getAttachmentThumbImage(listDisplayItem.attachmentType)
    Image(
        painter = painterResource(imageIcon),
        contentDescription = "Synced Attachment",
        modifier =
            Modifier
                .size(50.dp)
                .padding(horizontal = 3.dp, vertical = 2.dp),
    )
}

@Composable
fun BoxScope.VideoThumbnailComposable(displayItem: AttachmentListDisplayItem) {
    // Fetched directly during composition, with no remember and no background dispatcher, so it
    // runs again on every recomposition. A null mediaPath or a null result falls through to the
    // plain play icon.
    val imageBitmap =
        displayItem.mediaPath
            ?.let { getVideoThumbnailBitmap(it, false) }
    if (imageBitmap != null) {
        Image(
            bitmap = imageBitmap,
            contentDescription = "Synced Attachment Video Thumbnail",
            modifier = Modifier.size(50.dp),
            contentScale = ContentScale.Crop,
        )
        // Both images sit in the caller's centered 55 dp Box, so this 20 dp play icon is drawn on
        // top of the middle of the 50 dp frame.
        Image(
            painter = painterResource(SharedRes.images.ic_play),
            contentDescription = "Play Icon",
            modifier = Modifier.size(20.dp),
            alignment = Alignment.Center,
        )
    } else {
        // Fallback when no frame is available: a tinted 35 dp play icon takes the thumbnail's
        // place.
        Icon(
            painterResource(SharedRes.images.ic_play),
            contentDescription = "Attachment Video Play Icon",
            modifier =
                Modifier
                    .size(35.dp)
                    .padding(horizontal = 3.dp, vertical = 2.dp),
            tint = ModusTheme.colors.onSurface,
        )
    }
}

// Thumbnails are decoded at most this many pixels wide and high.
private const val PHOTO_THUMBNAIL_SIZE = 256

/**
 * Uses the same limit for width and height. Its only caller runs it inside
 * withContext(Dispatchers.IO).
 */
private fun photoThumbnailLoader(path: String): ImageBitmap? =
    getImageBitmap(path, PHOTO_THUMBNAIL_SIZE, PHOTO_THUMBNAIL_SIZE)

// The icon of the attachment's options button.
@Composable
private fun optionIcon() {
    Icon(
        painter = painterResource(SharedRes.images.ic_more_vertical),
        contentDescription = "Attachment Options",
        tint = ModusTheme.colors.onSurface
    )
}

@Composable
fun BoxScope.PhotoThumbnailComposable(displayItem: AttachmentListDisplayItem) {
    // Keyed on mediaPath, so a new path shows the placeholder until its own load finishes.
    var imageBitmap by remember(displayItem.mediaPath) { mutableStateOf<ImageBitmap?>(null) }
    // Keyed on mediaPath, so a new path cancels any running load and starts another. A null path
    // never loads, and the placeholder stays.
    LaunchedEffect(key1 = displayItem.mediaPath) {
        displayItem.mediaPath?.let { path ->
            imageBitmap = withContext(Dispatchers.IO) { photoThumbnailLoader(path) }
        }
    }
    // The generic file icon is shown until the load completes, and also stays if the loader
    // returns null.
    imageBitmap?.let { image ->
        Image(
            bitmap = image,
            contentDescription = "Synced Attachment",
            modifier = Modifier.size(50.dp),
            contentScale = ContentScale.Crop,
        )
    } ?: run {
        Image(
            painter = painterResource(SharedRes.images.ic_file_other),
            contentDescription = "Synced Attachment",
            modifier =
                Modifier
                    .size(50.dp)
                    .padding(horizontal = 3.dp, vertical = 2.dp),
        )
    }
}

@Composable
private fun OptionPopupMenu(
    optionMenuState: MutableState<Boolean>,
    optionIconOffset: Rect,
    listDisplayItem: AttachmentListDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit,
) {
    // View is always listed but can be picked only for SYNCED attachments.
    val viewItem =
        DropdownPopupDisplayItem(
            initialTitle = stringResource(SharedRes.strings.view),
            queryId = DropdownPopupAction.ViewAttachment,
            isEnabled = listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED,
        )
    // Delete is offered for every editable attachment, whatever its sync status.
    val deleteItem =
        DropdownPopupDisplayItem(
            initialTitle = stringResource(SharedRes.strings.delete),
            queryId = DropdownPopupAction.DeleteAttachment,
        )
    // Option menu popup Item
    val listOfPopupItems = mutableListOf(viewItem, deleteItem)
    // Insert order matters. Unsynced items get [View, Delete], and synced items get [View, Rename,
    // Description, Delete]. Both inserts must run before the markup insert, which relies on index
    // 3 existing.
    if (listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
        listOfPopupItems.add(
            1,
            DropdownPopupDisplayItem(
                initialTitle = stringResource(SharedRes.strings.rename_or_notes),
                queryId = DropdownPopupAction.RenameAttachment,
            ),
        )
        listOfPopupItems.add(
            2,
            DropdownPopupDisplayItem(
                initialTitle = stringResource(SharedRes.strings.description),
                queryId = DropdownPopupAction.DescriptionAttachment,
            ),
        )
    }
    // Markup is offered for synced photos only
    if (listDisplayItem.attachmentType == AttachmentType.PHOTO &&
        listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED
    ) {
        // Only reached for synced items, which already have four entries, so index 3 is valid. A
        // synced photo ends with [View, Rename, Description, Markup, Delete].
        listOfPopupItems.add(
            3,
            DropdownPopupDisplayItem(
                initialTitle = stringResource(SharedRes.strings.markup),
                queryId = DropdownPopupAction.MarkUpAttachment,
            ),
        )
    }
    val expanded = optionMenuState.value
    // Start offset taken from the option icon's left bound
    val startOffset =
        with(LocalDensity.current) {
            // Converts the button's left edge from pixels to dp and lifts the menu by 8 dp. For
            // example, a left edge of 300 px at density 2.0 gives an x offset of 150 dp.
            DpOffset(x = optionIconOffset.left.toDp(), y = -(8.dp))
        }
    // Tapping outside the menu clears the shared flag, which closes it.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = {
            optionMenuState.value = false
        },
        modifier =
            Modifier
                .width(180.dp)
                .kmpTestTag("optionMenuPopup")
                .background(ModusTheme.colors.background),
        offset = startOffset,
    ) {
        // Each click closes the menu first and then sends the matching event. A disabled item,
        // such as View on an unsynced attachment, cannot be clicked. Any action not listed in the
        // when is ignored.
        listOfPopupItems.forEach { item ->
            DropdownMenuItem(
                onClick = {
                    optionMenuState.value = false
                    when (item.queryId) {
                        DropdownPopupAction.ViewAttachment -> {
                            performAction(TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listDisplayItem))
                        }
                        DropdownPopupAction.RenameAttachment -> {
                            performAction(TypeViewAttachmentsUIEvent.RenameOrNotesEvent(listDisplayItem))
                        }
                        DropdownPopupAction.DeleteAttachment -> {
                            performAction(TypeViewAttachmentsUIEvent.DeleteAttachmentEvent(listDisplayItem))
                        }
                        DropdownPopupAction.MarkUpAttachment -> {
                            performAction(TypeViewAttachmentsUIEvent.MarkUpAttachmentEvent(listDisplayItem))
                        }
                        DropdownPopupAction.DescriptionAttachment -> {
                            performAction(TypeViewAttachmentsUIEvent.ChangeDescriptionAttachmentEvent(listDisplayItem))
                        }
                        else -> {
                            // Unknown Action Do Nothing
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = item.isEnabled,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
            ) {
                // Icon and title rendering are delegated to the shared dropdown helpers, which
                // also receive the enabled and selected flags.
                DropDownPopupMenuItemContent(
                    queriesDisplayIcon(item),
                    item.title,
                    item.isEnabled,
                    item.isItemSelected,
                )
            }
        }
    }
}

/**
 * Maps a non-media attachment type to its file icon. A null type, or any type without its own
 * branch (such as PHOTO or VIDEO if ever passed), falls back to ic_file_other.
 */
private fun getAttachmentThumbImage(attachmentType: AttachmentType?): ImageResource {
    val imageIcon =
        when (attachmentType) {
            AttachmentType.ARCHIVE -> {
                SharedRes.images.ic_file_archive
            }

            AttachmentType.DOCUMENT -> {
                SharedRes.images.ic_file_document
            }

            AttachmentType.SPREADSHEET -> {
                SharedRes.images.ic_file_spreadsheet
            }

            AttachmentType.PRESENTATION -> {
                SharedRes.images.ic_file_presentation
            }

            AttachmentType.AUDIO -> {
                SharedRes.images.ic_file_audio
            }

            AttachmentType.PDF -> {
                SharedRes.images.ic_file_pdf
            }

            else -> SharedRes.images.ic_file_other
        }
    return imageIcon
}
