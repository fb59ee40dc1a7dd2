/*
 * Builds one related-item row in Compose as a vertical column from a single
 * DomainItemListDisplayItem. The parts are stacked in this order: an optional badge row, a text
 * block, then exactly one of three footers. The footer is picked from the item's cardFooter
 * contents and the isCreate flag. The callbacks onUiEvent and onViewOnMap are not used here; they
 * are passed on to whichever footer is drawn.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.ActionFooterComposable

// Draws the body of a related-domain-item list row: badges, title, subtitle, details and the footer.
@Composable
fun RelatedDomainItemListItem(
    domainItemDisplayItem: DomainItemListDisplayItem,
    isCreate: Boolean,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeViewUiEvent) -> Unit,
    attributeColumnName: String,
    onViewOnMap: (domainItemId: Long) -> Unit,
) {
    // Top arrangement keeps the badges, text block and footer packed from the top, in declaration
    // order.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Badges
        if (domainItemDisplayItem.badges.isNotEmpty()) {
            // The badge row is only composed when there is at least one badge. It has no bottom
            // padding because the text column below adds 8.dp of vertical padding of its own.
            FlowRow(
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The FlowRow receiver is passed in explicitly, so the badge helper emits its
                // children into this wrapping row rather than into the outer Column.
                relatedDomainItemListItemBadges(domainItemDisplayItem, this)
            }
        }
        // Main content (title, subtitle, details)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Title
            Text(
                modifier = Modifier.kmpTestTag("domainItemListItemTitleTag"),
                text = domainItemDisplayItem.title,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h4,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            // The title may wrap to two lines before it is ellipsized, while the subtitle below is
            // cut to a single line.
            Spacer(Modifier.height(4.dp))

            // Subtitle
            Text(
                modifier = Modifier.kmpTestTag("domainItemListItemSubTitleTag"),
                text = domainItemDisplayItem.description,
                color = ModusTheme.colors.onSurfaceVariant,
                style = ModusTheme.typography.h5,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // There is no Spacer between the individual detail lines, only this one before the
            // first detail.
            Spacer(
                modifier = Modifier.height(4.dp),
            )

            // Details
            domainItemDisplayItem.details.filter {
                // Empty detail strings are dropped, so they leave no blank rows. For example,
                // ["A", "", "B"] renders two single-line Texts, "A" and "B".
                it.isNotEmpty()
            }.forEach { detail ->
                Text(
                    modifier = Modifier.kmpTestTag("domainItemListItemDetailsTag"),
                    text = detail,
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // Footer
        if (domainItemDisplayItem.cardFooter?.actionItems != null && !isCreate) {
            // The action footer takes priority: it is drawn whenever the card footer has action
            // items and the row is not being created, even if attachment items also exist.
            ActionFooterComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                domainItemDisplayItem = domainItemDisplayItem,
                attributeColumnName = attributeColumnName,
                onViewOnMap = onViewOnMap,
            )
        } else if (domainItemDisplayItem.cardFooter?.attachmentItems != null && !isCreate) {
            // This branch is only reached when actionItems is null and attachmentItems is
            // non-null, which is what the non-null assertions depend on.
            AttachmentDomainItemFooter(
                onUiEvent = onUiEvent,
                attributeColumnName = attributeColumnName,
                domainItemDisplayItem = domainItemDisplayItem,
                attachmentItems = domainItemDisplayItem.cardFooter!!.attachmentItems!!,
            )
        } else {
            // This is the fallback whenever isCreate is true or neither item list is present. So
            // in create mode, this footer is always used, whatever cardFooter holds.
            RelatedDomainItemFooter(
                domainItemDisplayItem = domainItemDisplayItem,
                onViewOnMap = onViewOnMap,
            )
        }
    }
}
