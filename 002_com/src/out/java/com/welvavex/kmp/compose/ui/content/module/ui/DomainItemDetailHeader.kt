/*
 * Builds the header of a domain item's detail screen and a lookup table for its quick action
 * buttons. The table maps each listed QuickActionItems value's displayName to an
 * ActionButtonDetail holding that value, a localized label, an image resource and an identifier
 * string, so a caller that has only a display name can fetch the button's look. BadgesRow and
 * CardConfigView each read one DetailsHeader and render on their own: the first lays out its
 * badges in a horizontal lazy list, and the second stacks its title, description and detail lines,
 * skipping empty text. Neither keeps state; both redraw from the header they are given.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.util.toImageBitmap

/**
 * Keys are displayName strings, not enum values, so looking up a name not listed here returns
 * null. Labels are resolved by text() once, when this top-level value is initialized. MAP and ZOOM
 * share both label and icon but stay separate entries because their keys come from different enum
 * values; if two values ever had the same displayName, mapOf would keep only the later entry.
 */
val actionButtonDetailsMap = mapOf(
    QuickActionItems.MAP.displayName to ActionButtonDetail(
        QuickActionItems.MAP,
        text(SharedRes.strings.zoom),
        SharedRes.images.location_on,
        "mapButton"
    ),
    QuickActionItems.DIRECTIONS.displayName to ActionButtonDetail(
        QuickActionItems.DIRECTIONS,
        text(SharedRes.strings.directions),
        SharedRes.images.ic_directions,
        "directionsButton"
    ),
    QuickActionItems.LOCATE.displayName to ActionButtonDetail(
        QuickActionItems.LOCATE,
        text(SharedRes.strings.locate),
        SharedRes.images.ic_compass,
        "locateButton"
    ),
    QuickActionItems.OPEN_IN_WEB_APP.displayName to ActionButtonDetail(
        QuickActionItems.OPEN_IN_WEB_APP,
        text(SharedRes.strings.open_in_web_app),
        SharedRes.images.open_in_new,
        "openInWebMapButton"
    ),
    QuickActionItems.ZOOM.displayName to ActionButtonDetail(
        QuickActionItems.ZOOM,
        text(SharedRes.strings.zoom),
        SharedRes.images.location_on,
        "zoomButton"
    ),
    QuickActionItems.ZOOM_TO_LOCATION.displayName to ActionButtonDetail(
        QuickActionItems.ZOOM_TO_LOCATION,
        text(SharedRes.strings.zoom_to_location),
        SharedRes.images.location_on,
        "zoomToLocationButton"
    ),
    QuickActionItems.ATTACH.displayName to ActionButtonDetail(
        QuickActionItems.ATTACH,
        text(SharedRes.strings.attach),
        SharedRes.images.ic_attachments,
        "attachmentsButton"
    ),
    QuickActionItems.CREATE_RELATED_ACTIVITY.displayName to ActionButtonDetail(
        QuickActionItems.CREATE_RELATED_ACTIVITY,
        text(SharedRes.strings.create_related_activity),
        SharedRes.images.hard_hat_outline,
        "createRelatedActivityButton"
    ),
    QuickActionItems.MANUAL_SYNC.displayName to ActionButtonDetail(
        QuickActionItems.MANUAL_SYNC,
        text(SharedRes.strings.sync),
        SharedRes.images.ic_sync,
        "manualSyncButton"
    ),
    QuickActionItems.MORE.displayName to ActionButtonDetail(
        QuickActionItems.MORE,
        text(SharedRes.strings.more),
        SharedRes.images.ic_more_vertical,
        "moreButton"
    ),
    QuickActionItems.VIEW_ASSET_DETAILS.displayName to ActionButtonDetail(
        QuickActionItems.VIEW_ASSET_DETAILS,
        text(SharedRes.strings.view_asset_details),
        SharedRes.images.info_outline,
        "viewAssetDetailsButton"
    ),
    QuickActionItems.VIEW_ACTIVITIES_DETAILS.displayName to ActionButtonDetail(
        QuickActionItems.VIEW_ACTIVITIES_DETAILS,
        text(SharedRes.strings.view_activity_details),
        SharedRes.images.info_outline,
        "viewActivityDetailsButton"
    ),
    QuickActionItems.DISCARD_DRAFT.displayName to ActionButtonDetail(
        QuickActionItems.DISCARD_DRAFT,
        text(SharedRes.strings.discard_local_draft),
        SharedRes.images.delete_outline,
        "discardDraftButton"
    ),
    QuickActionItems.DUPLICATE.displayName to ActionButtonDetail(
        QuickActionItems.DUPLICATE,
        text(SharedRes.strings.duplicate),
        SharedRes.images.ic_copy,
        "duplicateButton"
    ),
    QuickActionItems.MODEL_3D.displayName to ActionButtonDetail(
        QuickActionItems.MODEL_3D,
        text(SharedRes.strings.three_d_model),
        SharedRes.images.ic_three_d_models_filled,
        "3dModelButton"
    ),
    QuickActionItems.OPEN_BCF_TOPIC_IN_WEB_APP.displayName to ActionButtonDetail(
        QuickActionItems.OPEN_BCF_TOPIC_IN_WEB_APP,
        text(SharedRes.strings.open_bcf_topic_in_web),
        SharedRes.images.open_in_new,
        "openBcfTopicInWebButton"
    ),
    QuickActionItems.DOCUMENTS.displayName to ActionButtonDetail(
        QuickActionItems.DOCUMENTS,
        text(SharedRes.strings.documents),
        SharedRes.images.folder,
        "documentsButton"
    ),
)

/**
 * Renders the header's badges as a scrollable horizontal strip. With an empty badge list the outer
 * Row is still emitted but holds nothing, so the fixed 56 dp LazyRow takes no space for items
 * without badges.
 */
@Composable
internal fun BadgesRow(
    detailsHeader: DetailsHeader
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (detailsHeader.badges.isNotEmpty()) {
            // Render a row of badges
            LazyRow(
                modifier = Modifier.height(56.dp).padding(0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Badges are keyed by position, since no key is passed to items. The border falls
                // back to the background colour, so a badge without borderColor still gets a 1 dp
                // edge in its own fill colour and keeps the same size as bordered badges.
                // Background and border come before padding in the chain, so they cover the padded
                // area; the 24 dp height then applies inside the padding, and wrapContentHeight
                // centres the content in it. The icon is converted only when badgeIcon is
                // non-null; otherwise null is passed.
                items(detailsHeader.badges) { badge ->
                    // Render a single badge
                    ModusBadge(
                        modifier = Modifier
                            .background(badge.backgroundColor, shape = ModusTheme.shapes.standardButton)
                            .border(
                                width = 1.dp,
                                color = badge.borderColor ?: badge.backgroundColor,
                                shape = ModusTheme.shapes.standardButton
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                            .height(24.dp)
                            .wrapContentHeight(Alignment.CenterVertically),
                        text = badge.text,
                        textColor = badge.textColor,
                        icon = badge.badgeIcon?.let { icon ->
                            icon.toImageBitmap()
                        }
                    )
                }
            }
        }
    }
}

/**
 * Stacks the header's text fields top to bottom, each left-aligned and cut with an ellipsis when
 * too long.
 */
@Composable
internal fun CardConfigView(
    detailsHeader: DetailsHeader
) {
    // Center arrangement only matters when the caller gives the column more height than its
    // content. Details follow the description without spacers, and empty strings are filtered out
    // first: for details "A", "", "B" two lines are drawn, A then B, both tagged
    // domainItemDetailTag.
    Column(verticalArrangement = Arrangement.Center) {
        /* Title */
        if (detailsHeader.title.isNotEmpty()) {
            // The title may wrap to two lines before the ellipsis; the description and each detail
            // line are held to one line.
            Text(
                text = detailsHeader.title,
                modifier = Modifier.kmpTestTag("domainItemDetailTitleTag"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = ModusTheme.typography.h4
            )
            // Each spacer sits inside its field's emptiness check, so an empty title or
            // description leaves no 4 dp gap behind.
            Spacer(Modifier.height(4.dp))
        }

        /* Description */
        if (detailsHeader.description.isNotEmpty()) {
            Text(
                text = detailsHeader.description,
                modifier = Modifier.kmpTestTag("domainItemDetailSubTitleTag"),
                color = ModusTheme.colors.onSurfaceVariant,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ModusTheme.typography.h5
            )
            Spacer(Modifier.height(4.dp))
        }

        /* Details */
        detailsHeader.details.filter { it.isNotEmpty() }.forEach { text ->
            Text(
                text = text,
                modifier = Modifier.kmpTestTag("domainItemDetailTag"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ModusTheme.typography.body,
            )
        }
    }
}
