/*
 * Builds a lookup from each quick action's display name to its button details, and renders the
 * header of a domain item detail screen from a DetailsHeader. Each map entry pairs a
 * QuickActionItems value with a localized label, an image resource and a string identifier. Both
 * composables read a DetailsHeader and hold no state between them. BadgesRow lays the header's
 * badges out in a horizontal row. CardConfigView stacks the title, an HTML description and the
 * detail lines, showing only the sections that have text.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.material.RichText
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.util.toImageBitmap

// Quick action button details, keyed by the action's display name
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
    QuickActionItems.CREATE_ACTIVITY.displayName to ActionButtonDetail(
        QuickActionItems.CREATE_ACTIVITY,
        text(SharedRes.strings.create_activity),
        SharedRes.images.hard_hat_outline,
        "createActivityButton"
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
    QuickActionItems.EDIT.displayName to ActionButtonDetail(
        QuickActionItems.EDIT,
        text(SharedRes.strings.edit),
        SharedRes.images.ic_edit,
        "editButton"
    ),
    QuickActionItems.DELETE.displayName to ActionButtonDetail(
        QuickActionItems.DELETE,
        text(SharedRes.strings.delete),
        SharedRes.images.delete_outline,
        "deleteButton"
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
 * Shows the header's badges in one horizontally scrolling row. When the badge list is empty, the
 * outer Row is still composed but has no children.
 */
@Composable
fun BadgesRow(detailsHeader: DetailsHeader) {
    // Both the outer Row and the LazyRow centre vertically, so the fixed 56dp lane lines up with
    // whatever sits beside this row in the parent layout.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Skips the LazyRow entirely when there are no badges, so no empty 56dp lane is reserved.
        if (detailsHeader.badges.isNotEmpty()) {
            // The LazyRow composes only the badges in view and scrolls sideways when they
            // overflow. Its height is fixed at 56dp, and each badge is centred vertically inside
            // it.
            LazyRow(
                modifier = Modifier.height(56.dp).padding(0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items have no key, so they are matched by position across recompositions.
                // Modifier order matters here. The background and border are drawn outside the
                // padding, and the padding sits outside the 24dp height. A badge is therefore 24 +
                // 2 + 2 = 28dp tall and 8dp wider than its content. When borderColor is null, the
                // border uses the background colour, so every badge keeps the same 1dp outline
                // size. The badge icon is converted on every recomposition and is left out when
                // badgeIcon is null.
                items(items = detailsHeader.badges) { badge ->

                    ModusBadge(
                        modifier = Modifier
                            .background(
                                color = badge.backgroundColor,
                                shape = ModusTheme.shapes.standardButton
                            )
                            .border(
                                width = 1.dp,
                                color = badge.borderColor ?: badge.backgroundColor,
                                shape = ModusTheme.shapes.standardButton
                            )
                            .padding(
                                horizontal = 4.dp,
                                vertical = 2.dp,
                            )
                            .height(24.dp)
                            .wrapContentHeight(Alignment.CenterVertically),
                        text = badge.text,
                        textColor = badge.textColor,
                        imageBitmap = badge.badgeIcon?.toImageBitmap()
                    )

                }
            }
        }

    }
}

/**
 * Shows the title, the description and the detail lines in a column, from top to bottom. A section
 * with an empty string is not composed. A 4dp spacer follows the title and the description, but
 * not the detail lines.
 */
@Composable
fun CardConfigView(detailsHeader: DetailsHeader) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The rich text state is remembered outside the description branch. This keeps it alive
        // even while the description is empty, and it keeps the same remember call in every
        // composition.
        val subtitle = rememberRichTextState()
        // An empty title removes both the Text and its spacer, so the description moves up to the
        // top.
        if (detailsHeader.title.isNotEmpty()) {
            // The title does not soft-wrap, and its overflow is cut with an ellipsis. It carries
            // its own test tag so UI tests can find it.
            Text(
                text = detailsHeader.title,
                modifier = Modifier.kmpTestTag("domainItemDetailTitleTag"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 2,
                style = ModusTheme.typography.h4,
            )
            // The 4dp gap is added only when a title is present, so the column never starts with
            // blank space.
            Spacer(modifier = Modifier.height(4.dp))
        }
        // The description may itself be empty, in which case neither the rich text nor its spacer
        // appears.
        if (detailsHeader.description.isNotEmpty()) {
            // The description is HTML and is rendered as rich text
            LaunchedEffect(detailsHeader.description) {
                // Keyed on the description string, the effect parses the HTML again only when the
                // text changes. It runs after composition, so the first frame draws the state
                // before the HTML is loaded. For example, switching from "<b>A</b>" to "<b>B</b>"
                // restarts the effect once. Recomposing with the same string does not restart it.
                subtitle.setHtml(detailsHeader.description)
            }
            // Draws the parsed state in a single line with an ellipsis, in a muted colour, so it
            // reads as a subtitle under the title.
            RichText(
                state = subtitle,
                modifier = Modifier.kmpTestTag("domainItemDetailSubTitleTag"),
                color = ModusTheme.colors.onSurfaceVariant,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = ModusTheme.typography.h5
            )
            // This spacer separates the description from the first detail line and is added only
            // when the description is shown.
            Spacer(modifier = Modifier.height(4.dp))
        }
        // Only strings that are exactly empty are dropped, so a string of spaces still takes up a
        // line. Every detail line shares one test tag, so tests match them as a group in list
        // order. Each line is limited to one line with an ellipsis.
        detailsHeader.details.filter { it.isNotEmpty() }.forEach { detail ->
            Text(
                text = detail,
                modifier = Modifier.kmpTestTag("domainItemDetailTag"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = ModusTheme.typography.body
            )
        }
    }
}
