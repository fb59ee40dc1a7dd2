/*
 * Renders an attribute editor's list of related domain items as tappable cards, with an optional
 * toolbar above them. The entry composable derives a display item from the AttributeUiState, draws
 * the toolbar, then lays out one card per domain item in a lazy list. Every interaction is
 * reported upward as an AttributeEditorUiEvent through onUiEvent. None of these composables keeps
 * state of its own except the remembered list scroll state. Each card picks its footer from the
 * footer content it carries and from create mode: an action footer, an attachment footer, or a
 * plain footer with an optional map button.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.ExperimentalLayoutApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.AssetBadge
import com.welvavex.kmp.compose.modus.BadgeSize
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.ActionFooterComposable
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Entry point for the domain-items type view. It reads all data from attributeUiState and sends
 * every user action through onUiEvent, including map taps, which are wrapped as value changes.
 */
@Suppress("CyclomaticComplexMethod", "LongMethod")
@Composable
fun TypeViewDomainItemsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // The display item is not remembered, so it is derived again from attributeUiState on every
    // recomposition of this function.
    val typeViewDomainItemDisplayItem = createTypeViewDomainItemDisplayItem(attributeUiState)

    val domainItems = typeViewDomainItemDisplayItem.domainItems

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            horizontalAlignment = Alignment.End
        ) {
            AllFilterBar(attributeUiState, onUiEvent)

            // The 56.dp bottom padding reserves that much empty space below the last card inside
            // the scrollable list.
            LazyListScrollable(
                modifier = Modifier.fillMaxSize()
                    .kmpTestTag("childDomainItemList")
                    .padding(start = 12.dp, end = 12.dp, bottom = 56.dp),
                state = rememberLazyListState(),
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // The index only feeds each card's test tag. A map tap on any card sends a
                // ValueChangedEvent that pairs this attribute's column name with the tapped asset
                // id, so choosing a location is reported as a change to this attribute's value.
                itemsIndexed(domainItems) { index, domainItem ->
                    RelatedDomainItemListItem(
                        attributeUiState = attributeUiState,
                        domainItemDisplayItem = domainItem,
                        onUiEvent = onUiEvent,
                        onViewOnMap = { assetId ->
                            onUiEvent(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    typeViewDomainItemDisplayItem.attributeColumnName,
                                    assetId
                                )
                            )
                        },
                        attributeColumnName = typeViewDomainItemDisplayItem.attributeColumnName,
                        index = index,
                        isCreate = attributeUiState.isCreate
                    )
                }
            }
        }
    }
}

/**
 * Draws one related domain item as a card: optional badges, then the title, description and
 * details, then one footer. Tapping anywhere on the card sends a DomainItemSelectedEvent carrying
 * the item id, the attribute column and whether the item is a draft.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelatedDomainItemListItem(
    attributeUiState: AttributeUiState,
    domainItemDisplayItem: DomainItemListDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onViewOnMap: (assetId: Long) -> Unit,
    attributeColumnName: String,
    index: Int,
    isCreate: Boolean
) {
    ModusCard(
        onClick = {
            onUiEvent(
                AttributeEditorUiEvent.DomainItemSelectedEvent(
                    domainItemDisplayItem.domainItemId,
                    attributeColumnName,
                    domainItemDisplayItem.isDraftDomainItem()
                )
            )
        },
        testTag = "relatedDomainItem-$index"
    ) {
        Column(
            horizontalAlignment = Alignment.Start
        ) {
            // The badge row is skipped when there are no badges, so an unbadged card does not get
            // an empty padded row at its top.
            if (domainItemDisplayItem.badges.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    RelatedDomainItemBadge(domainItemDisplayItem = domainItemDisplayItem)
                }
            }

            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // Title
                Text(
                    text = domainItemDisplayItem.title,
                    modifier = Modifier.kmpTestTag("domainItemListItemTitleTag"),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = ModusTheme.typography.h4
                )
                // Subtitle
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = domainItemDisplayItem.description,
                    modifier = Modifier.kmpTestTag("domainItemListItemSubTitleTag"),
                    color = ModusTheme.colors.onSurfaceVariant,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ModusTheme.typography.h5
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Blank detail strings are dropped before rendering, so they leave no empty lines.
                // Each remaining detail is clipped to one ellipsized line.
                domainItemDisplayItem.details
                    .filter { it.isNotEmpty() }
                    .forEach { detail ->
                        Text(
                            text = detail,
                            modifier = Modifier.kmpTestTag("domainItemListItemDetailsTag"),
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ModusTheme.typography.body
                        )
                    }
            }
            // The order of the checks decides the footer. Action items win over attachments when
            // both are present, and in create mode neither applies, so the plain footer is shown.
            // For example, a null cardFooter fails both checks and also falls through to
            // RelatedDomainItemFooter.
            if (domainItemDisplayItem.cardFooter?.actionItems != null && !isCreate) {
                ActionFooterComposable(
                    onUiEvent = onUiEvent,
                    attributeUiState = attributeUiState,
                    domainItemDisplayItem = domainItemDisplayItem,
                    attributeColumnName = attributeColumnName,
                    onViewOnMap = onViewOnMap
                )
            } else if (domainItemDisplayItem.cardFooter?.attachmentItems != null &&
                !isCreate) {
                // The two non-null assertions rely on the condition just above, which already
                // checked cardFooter and attachmentItems for null.
                AttachmentDomainItemFooter(
                    onUiEvent = onUiEvent,
                    attributeColumnName = attributeColumnName,
                    domainItemDisplayItem = domainItemDisplayItem,
                    attachmentListDisplayItem =
                    domainItemDisplayItem.cardFooter!!.attachmentItems!!
                )
            } else {
                RelatedDomainItemFooter(
                    domainItemDisplayItem = domainItemDisplayItem,
                    onViewOnMap = onViewOnMap
                )
            }
        }
    }
}

/**
 * Footer for items that carry attachments: an optional unsynced icon, then an attachment button
 * with a count badge. The button sends a DomainItemSelectedEvent with only the item id and the
 * column name. onUiEvent defaults to a no-op.
 */
@Composable
fun AttachmentDomainItemFooter(
    onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
    attributeColumnName: String,
    domainItemDisplayItem: DomainItemListDisplayItem,
    attachmentListDisplayItem: List<AttachmentListDisplayItem>
) {
    Row(
        modifier = Modifier
            .padding(
                start = 16.dp,
                end = 16.dp,
                bottom = 8.dp
            ).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (domainItemDisplayItem.isUnsynced) {
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = stringResource(SharedRes.strings.unsynced),
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }
        // An empty attachment list hides both the button and the badge, so the row then holds at
        // most the unsynced icon.
        if (attachmentListDisplayItem.isNotEmpty()) {
            Box {
                RoundedImageButton(
                    painter = painterResource(SharedRes.images.attachment_icon),
                    imageSize = 32.dp,
                    backgroundColor = Color.Transparent,
                    onClick = {
                        onUiEvent(
                            AttributeEditorUiEvent.DomainItemSelectedEvent(
                                domainItemDisplayItem.domainItemId,
                                attributeColumnName
                            )
                        )
                    },
                    testTagText = stringResource(SharedRes.strings.attachments)
                )
                // The badge sits at the Box's top-end corner, shifted 6.dp to the right so it
                // overlaps the button's edge. Its count is the size of the attachment list, so
                // three attachments show a count of 3.
                AssetBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 6.dp),
                    badgeType = ModusBadgeType.AssetBadgeType.Default,
                    badgeSize = BadgeSize.AssetBadgeSize.Default,
                    badgeCount = attachmentListDisplayItem.size,
                    countUpToText = text(SharedRes.strings.badge_asset_99plus)
                )
            }
        }
    }
}

/**
 * Default footer: an optional unsynced icon on the left and an optional map button on the right.
 * The button passes this item's domainItemId to onViewOnMap as the asset id.
 */
@Composable
fun RelatedDomainItemFooter(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onViewOnMap: (assetId: Long) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(
                start = 16.dp,
                end = 16.dp,
                bottom = 8.dp
            ).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (domainItemDisplayItem.isUnsynced) {
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = "Unsynced Icon",
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }
        // The weighted spacer takes up all the free width, so the map button stays at the right
        // edge whether or not the unsynced icon is drawn.
        Spacer(modifier = Modifier.weight(1f))

        if (domainItemDisplayItem.showViewOnMap) {
            RoundedImageButton(
                painter = painterResource(SharedRes.images.location_on),
                imageSize = 32.dp,
                onClick = {
                    onViewOnMap.invoke(domainItemDisplayItem.domainItemId)
                },
                testTagText = stringResource(SharedRes.strings.map_marker)
            )
        }
    }
}

/**
 * Optional toolbar above the list. Whether it appears, and what it contains, depends on config
 * flags and on whether any related item can be shown on the map.
 */
@Suppress("FunctionNaming", "LongMethod")
@Composable
private fun AllFilterBar(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // A missing config counts as false for both the filter flag and the sort flag.
    val showFilter = attributeUiState.config?.showFilter ?: false
    val showSort = attributeUiState.config?.showSort ?: false
    // The result is true as soon as one related item has showViewOnMap set. A null list gives
    // false, and so does an empty list, because any() on an empty list returns false.
    val showMapIcon = attributeUiState.relatedDomainItems?.any {
        it.showViewOnMap
    } ?: false
    // The row is drawn when at least one of the four flags is true. showAddButton only decides
    // whether the row appears; no control inside the row depends on it.
    if (attributeUiState.showAddButton || showFilter || showSort || showMapIcon) {
        // The row has a fixed height of 48.dp, and 12.dp of that height is bottom padding below
        // the controls.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (showFilter) {
                IconButton(
                    onClick = {},
                    modifier = Modifier.kmpTestTag("AllFilterIcon")
                ) {
                    Icon(
                        imageVector = Icons.Default.List,
                        contentDescription = null
                    )
                }
            }
            if (showSort) {
                SortByChip {
                    /* Sorting has no action */
                }
            }
            if (showMapIcon) {
                // The weighted spacer pushes the zoom-all button to the right end of the row,
                // after any filter icon and sort chip.
                Spacer(modifier = Modifier.weight(1f))
                // Sends a single OnAssetViewAllOnMapEvent tagged with this attribute's definition
                // id, rather than one event for each item.
                ModusButton(
                    text = text(SharedRes.strings.zoom_all),
                    onClick = {
                        onUiEvent(
                            AttributeEditorUiEvent.OnAssetViewAllOnMapEvent(
                                attributeUiState.attributeDefinitionId
                            )
                        )
                    },
                    iconSource = SharedRes.images.location_on,
                    buttonSize = ButtonSize.X_SMALL,
                    buttonType = ButtonType.PILL,
                    buttonStyle = ButtonStyle.PRIMARY_VARIANT
                )
            }
        }
    }
}

/**
 * Material3 assist chip showing the sort-by label with a drop-down arrow. A click calls
 * onClickEvent and nothing else.
 */
@Suppress("FunctionNaming")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SortByChip(
    onClickEvent: () -> Unit
) {
    // Container and label colors come from the theme's filter-chip colors. The 25.dp rounded shape
    // and the 1.dp elevation set the chip's look.
    AssistChip(
        onClick = {
            onClickEvent()
        },
        label = {
            Text(
                text = stringResource(SharedRes.strings.sort_by)
            )
        },
        modifier = Modifier.padding(horizontal = 2.dp),
        trailingIcon = {
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = null
            )
        },
        shape = RoundedCornerShape(25.dp),
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackground,
            labelColor = filterChipText
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 1.dp)
    )
}
