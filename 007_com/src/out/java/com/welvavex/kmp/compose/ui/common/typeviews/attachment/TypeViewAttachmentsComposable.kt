/*
 * Renders an attribute's attachments as a scrollable list of cards. TypeViewAttachmentsComposable
 * builds a TypeViewAttachmentDisplayItem from the attribute state and passes it to
 * AttachmentsListView, which can show a header and then lays out ExistingAttachmentList, one
 * AttachmentListItemCell per attachment. Row taps and option-sheet actions come out as
 * TypeViewAttachmentsUIEvent values, and AttachmentsListView wraps each one in a ValueChangedEvent
 * tagged with the attribute's column name before calling onValueChanged. Each cell picks its
 * thumbnail first by sync status and then by attachment type, and photo bitmaps are decoded on the
 * IO dispatcher.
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
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.StringUtils
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.util.getVideoThumbnailBitmap
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry point for an attribute editor. It converts attributeUiState through
 * createAttachmentDisplayItem and calls AttachmentsListView without a subHeader, so no count
 * header is drawn on this path.
 */
@Composable
fun TypeViewAttachmentsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    val typeViewDisplayItem = createAttachmentDisplayItem(attributeUiState)

    AttachmentsListView(backgroundColor, typeViewDisplayItem = typeViewDisplayItem, onValueChanged = onValueChanged)
}


/**
 * Hosts the optional header and the list in one full-size Column painted with backgroundColor. It
 * is also the single place where list events are turned into attribute value changes.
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
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header is composed only when subHeader is non-null. An empty string still
            // composes it, and AttachmentsCount then shows the localized count text instead of the
            // empty string.
            subHeader?.let { AttachmentsCount(typeViewDisplayItem,it) }
            // weight(1f) gives the list all height left under the header. Every child event is
            // wrapped with attributeColumnName so the receiver knows which attribute changed.
            ExistingAttachmentList(typeViewDisplayItem, modifier = Modifier.weight(1f)) { event ->
                onValueChanged(
                    AttributeEditorUiEvent.ValueChangedEvent(
                        typeViewDisplayItem.attributeColumnName, event
                    )
                )
            }
        }
    }
}

@Composable
fun AttachmentsCount(displayItem: TypeViewAttachmentDisplayItem, subHeader: String?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null list counts as zero, so a display item with no list yields the count string
        // formatted with 0.
        val attachmentCount = displayItem.existingAttachmentList?.size ?: 0

        val countText = if (subHeader.isNullOrEmpty()) {
            text(SharedRes.strings.attachments_with_count, attachmentCount)
        } else {
            subHeader
        }

        Text(
            text = countText,
            style = ModusTheme.typography.h6,
            color = ModusTheme.colors.onSurface,
            modifier = Modifier.kmpTestTag("attachmentListTitle")
        )
    }
}

/**
 * Lazily lays out one cell per existing attachment and forwards each cell's events unchanged to
 * performAction.
 */
@Composable
fun ExistingAttachmentList(
    displayItem: TypeViewAttachmentDisplayItem, modifier: Modifier = Modifier,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit
) {

    val lazyListState = rememberLazyListState()
    // The 120dp bottom content padding leaves empty space after the last card when scrolled to the
    // end. spacedBy adds 5dp between cards on top of each card's own vertical padding.
    LazyColumn(
        modifier =
        modifier.fillMaxSize().kmpTestTag("attachmentList"),
        state = lazyListState,
        contentPadding = PaddingValues(bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // A null list is treated as empty, which renders no cells and no placeholder.
        val existingAttachmentList = displayItem.existingAttachmentList ?: emptyList()
        // No key is supplied, so remembered state inside each cell, such as detailsVisible, is
        // tied to the item's index. If items are removed or reordered, that state stays with the
        // position, not with the attachment.
        items(existingAttachmentList) { item ->
            AttachmentListItemCell(
                item, displayItem, performAction
            )
        }
    }
}

/**
 * One attachment card. The left area shows the thumbnail and text and reports taps as
 * ViewAttachmentEvent. The right side may show an option menu that opens TypeViewAttachmentsSheet
 * for this item.
 */
@Composable
internal fun AttachmentListItemCell(
    listDisplayItem: com.welvavex.data.repository.attachments.AttachmentListDisplayItem,
    typeViewDisplayItem: TypeViewAttachmentDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit
) {
    val attachmentsSheetState: SheetState = rememberModalBottomSheetState()
    // This sheet state is the one that is shown and hidden around TypeViewAttachmentsSheet below.
    val bottomSheetState: SheetState = rememberModalBottomSheetState()

    // rememberSaveable keeps the open flag across configuration changes. The flag decides whether
    // the sheet composable is in composition at all.
    val detailsVisible = rememberSaveable { mutableStateOf(false) }
    // Provides a coroutine scope because show() and hide() are suspend calls and cannot run
    // directly in click lambdas.
    val scope = rememberCoroutineScope()
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(4.dp),
        backgroundColor = ModusTheme.colors.surface
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier =
                Modifier.weight(1f).kmpTestTag("attachmentItemContainerTag").clickable {
                    performAction(
                        TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listDisplayItem)
                    )
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 55dp box keeps text aligned across rows whatever the thumbnail is. It
                // also supplies the BoxScope that the photo and video thumbnail extensions need.
                Box(
                    modifier = Modifier.size(55.dp), contentAlignment = Alignment.Center
                ) {
                    // SYNCED shows real content. DOWNLOADING shows a spinner. Every other status
                    // shows the download icon.
                    when (listDisplayItem.syncStatus) {
                        AttachmentSyncStatus.SYNCED -> {
                            // Photos and videos get loaded previews, and every other type gets a
                            // static icon chosen by getAttachmentThumbImage.
                            when (listDisplayItem.attachmentType) {
                                AttachmentType.PHOTO -> {
                                    //Load photo thumbnail
                                    PhotoThumbnailComposable(listDisplayItem)
                                }

                                AttachmentType.VIDEO -> {
                                    //Load video thumbnail
                                    VideoThumbnailComposable(listDisplayItem)
                                }

                                else -> {

                                    OtherMediaThumbnailComposable(listDisplayItem)
                                }
                            }
                        }

                        AttachmentSyncStatus.DOWNLOADING -> {
                            //progress bar
                            CircularProgressIndicator(
                                modifier =
                                Modifier.size(30.dp).semantics {
                                    contentDescription = "Attachment Downloading in Progress"
                                },
                                color = ModusTheme.colors.primary
                            )
                        }

                        else -> {
                            //download attachment icon
                            Icon(
                                painter = painterResource(SharedRes.images.ic_download),
                                contentDescription = "Attachment yet to download",
                                modifier =
                                Modifier.size(50.dp).padding(horizontal = 3.dp, vertical = 2.dp),
                                tint = ModusTheme.colors.onSurface
                            )
                        }
                    }
                }
                Spacer(Modifier.width(5.dp))

                Column(
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 5.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    // Long names are cut to two lines and end with an ellipsis.
                    Text(
                        text = listDisplayItem.attachmentName,
                        modifier = Modifier.padding(bottom = 5.dp),
                        style = ModusTheme.typography.body1,
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )

                    // The line is built when either part is non-blank. For example, "2 MB" and
                    // "image/jpeg" give "2 MB • image/jpeg". If only one part is non-blank, the
                    // bullet separator is still included.
                    val attachmentDesc =
                        if (listDisplayItem.byteCountString.isNotBlank() || listDisplayItem.contentType.isNotBlank()) {
                            val desc =
                                "${listDisplayItem.byteCountString} \u2022 ${listDisplayItem.contentType}"
                            desc
                        } else {
                            ""
                        }

                    // The string is empty only when both the byte count and the content type are
                    // blank, and then the line is left out entirely.
                    if (attachmentDesc.isNotEmpty())
                        Text(
                            text = attachmentDesc,
                            modifier = Modifier.padding(bottom = 5.dp),
                            style = ModusTheme.typography.body,
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start,
                        )

                    // Shown only when the secondary description is non-empty after
                    // StringUtils.getStringOrDefault and the display item enables secondary
                    // related item descriptions.
                    if (StringUtils.getStringOrDefault(listDisplayItem.secondaryRelatedItemDescription)
                            .isNotEmpty() &&
                        typeViewDisplayItem.showAttachmentSecondaryRelatedItemDescription
                    ) {
                        val secondaryRelatedItemDesc =
                            StringUtils.getStringOrDefault(listDisplayItem.secondaryRelatedItemDescription)
                        Text(
                            text = secondaryRelatedItemDesc,
                            modifier = Modifier.padding(bottom = 5.dp),
                            style = ModusTheme.typography.body,
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start
                        )
                    }

                    // takeIf drops empty and whitespace-only descriptions, so no blank padded line
                    // is added.
                    listDisplayItem.attachmentDescription.takeIf { it.isNotBlank() }?.let {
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

            // The menu appears only for editable items in a view that is not read-only. Without it
            // there is no way to open the sheet for that item.
            if (!typeViewDisplayItem.isReadOnlyView && listDisplayItem.isEditable) {

                Box(
                    modifier = Modifier.padding(end = 5.dp), contentAlignment = Alignment.Center
                ) {
                    // The flag is set first so the sheet enters composition, and then show()
                    // animates it in from the launched coroutine.
                    IconButton(
                        onClick = {
                            detailsVisible.value = true
                            scope.launch { bottomSheetState.show() }
                        },
                        modifier = Modifier.kmpTestTag("optionMenuTag")
                    ) {
                        Icon(
                            painter = painterResource(SharedRes.images.ic_option_menu),
                            contentDescription = "Option menu",
                            modifier = Modifier,
                            tint = ModusTheme.colors.onSurface,
                        )
                    }

                    // The sheet composable exists only while the flag is true, and it receives
                    // performAction so its actions reach the same event path as row taps.
                    if (detailsVisible.value) {
                        TypeViewAttachmentsSheet(
                            listDisplayItem, bottomSheetState, performAction
                        ) {
                            // hide() suspends until the hide animation finishes. Only after that
                            // is the flag cleared, so the sheet stays composed while it animates
                            // out.
                            scope.launch {
                                bottomSheetState.hide()
                                detailsVisible.value = false
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Static icon for synced non-photo, non-video attachments, chosen from the attachment type.
 */
@Composable
fun OtherMediaThumbnailComposable(listDisplayItem: com.welvavex.data.repository.attachments.AttachmentListDisplayItem) {
    val imageIcon = getAttachmentThumbImage(listDisplayItem.attachmentType)
    Image(
        painter = painterResource(imageIcon),
        contentDescription = "Synced Attachment",
        modifier = Modifier.size(50.dp).padding(horizontal = 3.dp, vertical = 2.dp),
    )
}

/**
 * Shows a cropped video frame with a play badge, or a plain play icon when no frame is available.
 * getVideoThumbnailBitmap is called inline during composition whenever mediaPath is non-null, and
 * it runs again on each recomposition of this composable.
 */
@Composable
fun BoxScope.VideoThumbnailComposable(displayItem: com.welvavex.data.repository.attachments.AttachmentListDisplayItem) {
    val videoThumbnailPainter = displayItem.mediaPath?.let {
        getVideoThumbnailBitmap(
            it,
            false
        )
    }

    // With a frame, both Images are placed in the enclosing 55dp Box, which centers its children,
    // so the 20dp play icon is drawn over the 50dp frame. A null mediaPath or a null bitmap falls
    // back to the 35dp tinted icon.
    if (videoThumbnailPainter != null) {
        Image(
            bitmap = videoThumbnailPainter,
            contentDescription = "Synced Attachment Video Thumbnail",
            modifier = Modifier.size(50.dp),
            contentScale = ContentScale.Crop
        )
        Image(
            painter = painterResource(SharedRes.images.ic_play),
            contentDescription = "Play Icon",
            modifier = Modifier.size(20.dp),
            alignment = Alignment.Center
        )
    } else {
        Icon(
            painter = painterResource(SharedRes.images.ic_play),
            contentDescription = "Attachment Video Play Icon",
            modifier = Modifier.size(35.dp).padding(horizontal = 3.dp, vertical = 2.dp),
            tint = ModusTheme.colors.onSurface,
        )
    }
}

/**
 * Decodes the photo thumbnail on the IO dispatcher inside a LaunchedEffect keyed by mediaPath. The
 * effect restarts only when the path changes.
 */
@Composable
fun BoxScope.PhotoThumbnailComposable(displayItem: com.welvavex.data.repository.attachments.AttachmentListDisplayItem) {
    // remember has no key, so when mediaPath changes the previous bitmap stays on screen until the
    // new decode assigns a value. A null path never clears it.
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

    LaunchedEffect(displayItem.mediaPath) {
        displayItem.mediaPath?.let { path ->
            imageBitmap.value = withContext(Dispatchers.IO) {
                photoThumbnailBitmap(path)
            }
        }
    }
    // Until a bitmap has been loaded, or if the path is null or the decode yields null, the
    // generic ic_file_other image is shown instead.
    imageBitmap.value?.let { bitmapPreview ->
        Image(
            bitmap = bitmapPreview,
            contentDescription = "Synced Attachment",
            modifier = Modifier.size(50.dp),
            contentScale = ContentScale.Crop
        )
    }
        ?: run {
            Image(
                painter = painterResource(SharedRes.images.ic_file_other),
                contentDescription = "Synced Attachment",
                modifier = Modifier.size(50.dp).padding(horizontal = 3.dp, vertical = 2.dp),
            )
        }

}


/**
 * Maps an attachment type to its file icon. A null type and any type not listed, including PHOTO
 * and VIDEO, map to ic_file_other.
 */
private fun getAttachmentThumbImage(attachmentType: AttachmentType?): ImageResource {

    val imageIcon = when (attachmentType) {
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

        else -> {
            SharedRes.images.ic_file_other
        }
    }

    return imageIcon
}
