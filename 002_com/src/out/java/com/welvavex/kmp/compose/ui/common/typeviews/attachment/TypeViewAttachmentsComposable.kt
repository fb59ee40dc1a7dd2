/*
 * Renders an attachment attribute as a titled, scrollable list of cards, each showing a thumbnail
 * chosen by sync status, the name, a size and type line, an optional description and, for editable
 * items, an options menu. Data goes from AttributeUiState into a TypeViewAttachmentDisplayItem,
 * which AttachmentsListView hands to both the count header and the lazy list. Cells and their
 * menus emit TypeViewAttachmentsUIEvent values, and AttachmentsListView wraps these in a
 * ValueChangedEvent tagged with the attribute's column name before calling onValueChanged. Each
 * cell keeps its own remembered menu-open flag. Photo thumbnails load on the IO dispatcher, while
 * video thumbnails are fetched during composition.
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
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupAction
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.util.getVideoThumbnailBitmap
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry point for the attachment attribute editor. It derives the display item from the attribute
 * state and delegates all rendering to AttachmentsListView, forwarding only onValueChanged and the
 * background colour.
 */
@Composable
@Suppress("FunctionName")
fun TypeViewAttachmentsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    // Not wrapped in remember, so the display item is rebuilt from attributeUiState on every
    // recomposition of this function.
    val typeViewDisplayItem = createAttachmentDisplayItem(attributeUiState)
    AttachmentsListView(
        backgroundColor = backgroundColor,
        typeViewDisplayItem = typeViewDisplayItem,
        onValueChanged = onValueChanged
    )
}

/**
 * Lays out the count header above the attachment list, filling the available space with the given
 * background. This is the only place where per-item UI events are turned into editor value
 * changes.
 */
@Composable
fun AttachmentsListView(
    backgroundColor: Color = ModusTheme.colors.background,
    subHeader: String? = null,
    typeViewDisplayItem: TypeViewAttachmentDisplayItem,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header reads the same display item as the list below it, so the count it shows
            // comes from the same existingAttachmentList that the list renders.
            AttachmentsCount(typeViewDisplayItem, subHeader)
            // Adapter closure: every event from a cell or its menu reaches onValueChanged as the
            // event's value, with attributeName set to typeViewDisplayItem.attributeColumnName.
            // That lets the editor tell which attribute the change belongs to.
            val attachmentAttributeEditorUiEvent: (TypeViewAttachmentsUIEvent) -> Unit = {
                onValueChanged(
                    AttributeEditorUiEvent.ValueChangedEvent(
                        attributeName = typeViewDisplayItem.attributeColumnName,
                        value = it
                    )
                )
            }
            ExistingAttachmentList(
                displayItem = typeViewDisplayItem,
                performAction = attachmentAttributeEditorUiEvent
            )
        }
    }
}

/**
 * Shows the list title row. An explicit subHeader takes priority; otherwise the title is a
 * localized string formatted with the attachment count.
 */
@Composable
fun AttachmentsCount(
    displayItem: TypeViewAttachmentDisplayItem,
    subHeader: String?
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // takeIf rejects only null or empty text, so a subHeader of " " is still used as the
        // title. Example: with subHeader null and three attachments, the title is the
        // attachments_with_count string formatted with 3; with a null list it is formatted with 0.
        val title = subHeader.takeIf { !it.isNullOrEmpty() }
            ?: text(SharedRes.strings.attachments_with_count, displayItem.existingAttachmentList?.size ?: 0)

        Text(
            text = title,
            modifier = Modifier.kmpTestTag("attachmentListTitle"),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.h6
        )
    }
}

/**
 * Lazy, scrollable column with one AttachmentListItemCell per attachment, 5dp apart. The list
 * state is remembered, so the scroll position survives recomposition.
 */
@Composable
fun ExistingAttachmentList(
    displayItem: TypeViewAttachmentDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit
) {
    val listState = rememberLazyListState()
    // The 120dp bottom content padding leaves empty scroll space after the last card.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("attachmentList"),
        state = listState,
        contentPadding = PaddingValues(bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // A null existingAttachmentList renders as an empty list rather than failing.
        items(displayItem.existingAttachmentList ?: emptyList()) { attachment ->
            AttachmentListItemCell(attachment, displayItem, performAction)
        }
    }
}

/**
 * One attachment card. The left area, which is clickable, shows the thumbnail and text. A trailing
 * options button opens OptionPopupMenu, and it appears only when the view is not read-only and the
 * item is editable.
 */
@Composable
private fun AttachmentListItemCell(
    listDisplayItem: AttachmentListDisplayItem,
    typeViewDisplayItem: TypeViewAttachmentDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit
) {
    // Held in remember so the open or closed state of this cell's menu persists across
    // recompositions. The IconButton toggles it, and the menu's dismiss and item clicks close it.
    val optionMenuState = remember { mutableStateOf(false) }
    // Receives the button's root-relative bounds from onGloballyPositioned and is passed to
    // OptionPopupMenu to place the popup horizontally.
    var optionIconOffset = Rect.Zero

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(4.dp),
        backgroundColor = ModusTheme.colors.surface
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) makes this area take all the width left over by the options button. A tap
            // anywhere in it sends ViewAttachmentEvent whatever the sync status, unlike the menu's
            // View entry, which is enabled only when the item is synced.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .kmpTestTag("attachmentItemContainerTag")
                    .clickable {
                        performAction(TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listDisplayItem))
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier.size(55.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Sync status chooses the 55dp thumbnail slot: SYNCED shows type-specific
                    // media, DOWNLOADING shows a 30dp spinner, and every other status shows a
                    // download icon.
                    when (listDisplayItem.syncStatus) {
                        AttachmentSyncStatus.SYNCED -> {
                            when (listDisplayItem.attachmentType) {
                                // Only PHOTO and VIDEO get thumbnails loaded from mediaPath. All
                                // other types, including a null type, get a static icon chosen by
                                // getAttachmentThumbImage.
                                AttachmentType.PHOTO -> PhotoThumbnailComposable(listDisplayItem)
                                AttachmentType.VIDEO -> VideoThumbnailComposable(listDisplayItem)
                                else -> OtherMediaThumbnailComposable(listDisplayItem)
                            }
                        }
                        AttachmentSyncStatus.DOWNLOADING -> CircularProgressIndicator(
                            modifier = Modifier
                                .size(30.dp)
                                .semantics { contentDescription = "Attachment Downloading in Progress" },
                            color = ModusTheme.colors.primary
                        )
                        else -> Icon(
                            painter = painterResource(SharedRes.images.ic_download),
                            contentDescription = "Attachment yet to download",
                            modifier = Modifier
                                .size(50.dp)
                                .padding(horizontal = 3.dp, vertical = 2.dp),
                            tint = ModusTheme.colors.onSurface
                        )
                    }
                }
                Spacer(modifier = Modifier.width(5.dp))
                Column(
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 5.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Long names are cut to two lines with an ellipsis.
                    Text(
                        text = listDisplayItem.attachmentName,
                        modifier = Modifier.padding(bottom = 5.dp),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = ModusTheme.typography.body1
                    )
                    // The line is empty only when both parts are blank. If just one is blank, the
                    // separator still appears: byteCountString "2 MB" with a blank contentType
                    // gives "2 MB • ", and the reverse case gives " • pdf".
                    val desc = if (listDisplayItem.byteCountString.isBlank() && listDisplayItem.contentType.isBlank()) {
                        ""
                    } else { "${listDisplayItem.byteCountString} • ${listDisplayItem.contentType}" }
                    Text(
                        text = desc,
                        modifier = Modifier.padding(bottom = 5.dp),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        style = ModusTheme.typography.body
                    )
                    // isBlank treats whitespace-only descriptions as absent, so no third text line
                    // is drawn for them.
                    if (!listDisplayItem.attachmentDescription.isBlank()) {
                        Text(
                            text = listDisplayItem.attachmentDescription,
                            modifier = Modifier.padding(bottom = 2.dp),
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start,
                            style = ModusTheme.typography.body
                        )
                    }
                }
            }
            // Both conditions must hold: a read-only view hides the menu for every item, and a
            // non-editable item hides it even in an editable view.
            if (!typeViewDisplayItem.isReadOnlyView && listDisplayItem.isEditable) {
                Box(
                    modifier = Modifier.padding(end = 5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // onGloballyPositioned records the button's bounds in root coordinates after
                    // each layout pass, for use as the popup's x offset.
                    IconButton(
                        onClick = {
                            optionMenuState.value = !optionMenuState.value
                        },
                        modifier = Modifier
                            .kmpTestTag("optionMenuTag")
                            .onGloballyPositioned { coordinates ->
                                optionIconOffset = coordinates.boundsInRoot()
                            }
                    ) {
                        optionMenuIcon()
                    }
                    // The menu is always composed inside this Box. Its visibility comes only from
                    // optionMenuState, not from this call site.
                    OptionPopupMenu(optionMenuState, optionIconOffset, listDisplayItem, performAction)
                }
            }
        }
    }
}

/**
 * Static 50dp icon for synced attachments that are neither photo nor video. The image resource is
 * chosen by attachment type.
 */
@Composable
fun OtherMediaThumbnailComposable(listDisplayItem: AttachmentListDisplayItem) {
    Image(
        painter = painterResource(getAttachmentThumbImage(listDisplayItem.attachmentType)),
        contentDescription = "Synced Attachment",
        modifier = Modifier
            .size(50.dp)
            .padding(horizontal = 3.dp, vertical = 2.dp)
    )
}

/**
 * The BoxScope receiver means this is called inside the thumbnail Box, whose centre alignment
 * stacks the 20dp play icon over the 50dp cropped frame.
 */
@Composable
fun BoxScope.VideoThumbnailComposable(
    displayItem: AttachmentListDisplayItem
) {
    // Fetched directly during composition and not remembered, so it runs again on every
    // recomposition of this cell. A null mediaPath yields no bitmap.
    val imageBitmap = displayItem.mediaPath?.getVideoThumbnailBitmap(false)
    // let returns the Unit result of the last Image when a bitmap exists, so the elvis fallback, a
    // tinted 35dp play icon, is drawn only when no bitmap was obtained.
    imageBitmap?.let {
        Image(
            bitmap = it,
            contentDescription = "Synced Attachment Video Thumbnail",
            modifier = Modifier.size(50.dp),
            contentScale = ContentScale.Crop,

        )
        Image(
            painter = painterResource(SharedRes.images.ic_play),
            contentDescription = "Play Icon",
            modifier = Modifier.size(20.dp),
            alignment = Alignment.Center
        )
    } ?: (
            Icon(
                painter = painterResource(SharedRes.images.ic_play),
                contentDescription = "Attachment Video Play Icon",
                modifier = Modifier
                    .size(35.dp)
                    .padding(horizontal = 3.dp, vertical = 2.dp),
                tint = ModusTheme.colors.onSurface
            )
            )
}

/**
 * Shows a cropped 50dp photo thumbnail. The placeholder is drawn until the background load assigns
 * a bitmap, and the state change then triggers recomposition.
 */
@Composable
fun BoxScope.PhotoThumbnailComposable(
    displayItem: AttachmentListDisplayItem
) {
    // The remember has no key, so when mediaPath changes the old bitmap stays visible until the
    // new load finishes.
    var imageBitmap by remember { mutableStateOf<ImageBitmap?>(null) }

    // ✅ Load Image Asynchronously
    LaunchedEffect(displayItem.mediaPath) {
        // Keyed on mediaPath, so a new path cancels the running load and starts another. A null
        // path skips loading and leaves the current value as it is.
        displayItem.mediaPath?.let { mediaPath ->
            imageBitmap = withContext(Dispatchers.IO) {
                mediaPath.loadPhotoBitmap() // ✅ Fetch image in background
            }
        }
    }

    // ✅ Show Image or Placeholder
    imageBitmap?.let { bitmap ->
        Image(
            bitmap = bitmap,
            contentDescription = "Synced Attachment",
            modifier = Modifier.size(50.dp),
            contentScale = ContentScale.Crop
        )
    } ?: run {
        // The fallback is shown both while loading and when the load leaves imageBitmap null.
        Image(
            painter = painterResource(SharedRes.images.ic_file_other), // ✅ Static fallback
            contentDescription = "Synced Attachment",
            modifier = Modifier
                .size(50.dp)
                .padding(horizontal = 3.dp, vertical = 2.dp)
        )
    }
}

/**
 * Builds the option list for one attachment, then shows it as a 180dp dropdown. A chosen entry
 * closes the menu and is mapped to the matching TypeViewAttachmentsUIEvent.
 */
@Composable
private fun OptionPopupMenu(
    optionMenuState: MutableState<Boolean>,
    optionIconOffset: Rect,
    listDisplayItem: AttachmentListDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit
) {
    // Starts as [View, Delete], with View enabled only for synced items. The inserts below use
    // fixed indexes, so their order matters.
    val listOfPopupItems = mutableListOf(
        DropdownPopupDisplayItem(
            text = stringResource(SharedRes.strings.view),
            queryId = DropdownPopupAction.ViewAttachment,
            isEnabled = listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED
        ),
        DropdownPopupDisplayItem(
            text = stringResource(SharedRes.strings.delete),
            queryId = DropdownPopupAction.DeleteAttachment
        )
    )
    // For synced items, the list grows from [View, Delete] to [View, Rename, Delete] and then to
    // [View, Rename, Description, Delete], keeping Delete last.
    if (listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
        listOfPopupItems.add(
            1,
            DropdownPopupDisplayItem(
                text = stringResource(SharedRes.strings.rename_or_notes),
                queryId = DropdownPopupAction.RenameAttachment
            )
        )
        listOfPopupItems.add(
            2,
            DropdownPopupDisplayItem(
                text = stringResource(SharedRes.strings.description),
                queryId = DropdownPopupAction.DescriptionAttachment
            )
        )
    }
    // Index 3 is valid only because this case also requires SYNCED, which guarantees four entries
    // beforehand. Result for a synced photo: [View, Rename, Description, Markup, Delete].
    if (listDisplayItem.attachmentType == AttachmentType.PHOTO &&
        listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
        listOfPopupItems.add(
            3,
            DropdownPopupDisplayItem(
                text = stringResource(SharedRes.strings.markup),
                queryId = DropdownPopupAction.MarkUpAttachment
            )
        )
    }

    // Align popup to the left edge of the icon button
    val density = LocalDensity.current
    // Converts the button's left edge from pixels to dp with the current density. For example, a
    // left edge of 300px at density 2 gives a 150dp x offset.
    val offsetX = with(density) { optionIconOffset.left.toDp() }

    // Visibility is read from the shared state, and dismissing by tapping outside sets that state
    // to false.
    DropdownMenu(
        expanded = optionMenuState.value,
        onDismissRequest = {
            optionMenuState.value = false
        },
        modifier = Modifier
            .width(180.dp)
            .kmpTestTag("optionMenuPopup")
            .background(color = ModusTheme.colors.background),
        // Offset slightly above the icon button (negative this dp pushes it up)
        offset = DpOffset(x = offsetX, y = (-8).dp)
    ) {
        // Each click closes the menu before dispatching. Disabled entries, such as View on an
        // unsynced item, do not fire onClick. Actions not matched in the when are ignored.
        listOfPopupItems.forEach { popupItem ->
            DropdownMenuItem(
                onClick = {
                    optionMenuState.value = false
                    when (popupItem.queryId){
                        DropdownPopupAction.ViewAttachment -> performAction(
                            TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listDisplayItem)
                        )

                        DropdownPopupAction.RenameAttachment -> performAction(
                            TypeViewAttachmentsUIEvent.RenameOrNotesEvent(listDisplayItem)
                        )

                        DropdownPopupAction.DeleteAttachment -> performAction(
                            TypeViewAttachmentsUIEvent.DeleteAttachmentEvent(listDisplayItem)
                        )
                        DropdownPopupAction.MarkUpAttachment -> performAction(
                            TypeViewAttachmentsUIEvent.MarkUpAttachmentEvent(listDisplayItem)
                        )
                        DropdownPopupAction.DescriptionAttachment -> performAction(
                            TypeViewAttachmentsUIEvent.ChangeDescriptionAttachmentEvent(listDisplayItem)
                        )
                        else -> {

                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(),
                enabled = popupItem.isEnabled,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
            ) {
                // Each entry's label rendering is delegated to DropdownPopupItemLabel.
                DropdownPopupItemLabel(popupItem)
            }
        }
    }
}

/**
 * Maps an attachment type to its static icon. FILE, null and any type not listed all map to
 * ic_file_other.
 */
private fun getAttachmentThumbImage(attachmentType: AttachmentType?): ImageResource {
    return when(attachmentType) {
        AttachmentType.ARCHIVE -> SharedRes.images.ic_file_archive
        AttachmentType.DOCUMENT -> SharedRes.images.ic_file_document
        AttachmentType.SPREADSHEET -> SharedRes.images.ic_file_spreadsheet
        AttachmentType.PRESENTATION -> SharedRes.images.ic_file_presentation
        AttachmentType.AUDIO -> SharedRes.images.ic_file_audio
        AttachmentType.PDF -> SharedRes.images.ic_file_pdf
        AttachmentType.FILE -> SharedRes.images.ic_file_other
        else -> SharedRes.images.ic_file_other
    }
}
