/*
 * Maps quick-action display names to their button label, icon and test tag, and renders a detail
 * header from a DetailsHeader in two layouts. CardConfigView stacks the title, an HTML description
 * and detail lines. AppCardConfigView puts an image column beside a text column that starts with
 * BadgesRow, then shows the title, an optional date and a plain-text description. Each composable
 * only reads the DetailsHeader it receives. Any section whose value is empty (or null, for the
 * date and image) is skipped along with its spacing.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.material.RichText
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.appChooserIconBackgroundColor
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.util.getImageBitmap
import dev.icerock.moko.resources.compose.painterResource

/**
 * Keyed by each QuickActionItems entry's displayName, so lookups use the display string, not the
 * enum. A name with no entry gives null from get. With mapOf, if two entries ever shared a
 * displayName, the later pair would replace the earlier one. Each value bundles the enum item, its
 * label, its image resource and a test tag string. MAP and ZOOM share the zoom label and
 * location_on icon but keep separate tags ("mapButton" vs "zoomButton").
 */
val actionButtonDetailsMap = mapOf<String, ActionButtonDetail>(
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
        SharedRes.images.info_outline, "viewAssetDetailsButton"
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
    QuickActionItems.REMOVE_ASSET_FROM_DOMAIN_ITEM.displayName to ActionButtonDetail(
        QuickActionItems.REMOVE_ASSET_FROM_DOMAIN_ITEM,
        text(SharedRes.strings.remove_asset_from_domain_item),
        SharedRes.images.link_off,
        "removeAssetFromDomainItemButton"
    )
)

/**
 * Renders the header's badges in one horizontal strip. When the badge list is empty, the outer Row
 * is still emitted but has no children.
 */
@Composable
fun BadgesRow(detailsHeader: DetailsHeader) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (detailsHeader.badges.isNotEmpty()) {
            // Fixed at 56dp tall with 8dp between badges, centred vertically. Being lazy, it only
            // composes the badges that fit in view as the row scrolls.
            LazyRow(
                modifier = Modifier.height(56.dp).padding(0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // No key is passed, so items are tracked by position: reordering the badges
                // recomposes them by index, not by identity.
                items(detailsHeader.badges) { badge ->
                    BadgeItem(badge)
                }
            }
        }
    }
}

/**
 * Vertical stack of title, description and detail lines for a domain item. Each block appears only
 * when its text is non-empty.
 */
@Composable
fun CardConfigView(detailsHeader: DetailsHeader) {
    Column(verticalArrangement = Arrangement.Center) {
        // Created before any condition so the same state object is remembered on every
        // recomposition, whether or not a description is currently shown.
        val richTextState = rememberRichTextState()
        // The title may wrap to two lines, then ends with an ellipsis.
        if (detailsHeader.title.isNotEmpty()){
            Text(
                modifier = Modifier.kmpTestTag("domainItemDetailTitleTag"),
                text = detailsHeader.title,
                style = ModusTheme.typography.h4,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                textAlign = TextAlign.Start,
            )
            // The 4dp gap sits inside the title branch, so a missing title leaves no leading
            // space.
            Spacer(modifier = Modifier.height(4.dp))
        }
        if (detailsHeader.description.isNotEmpty()) {
            // Keyed on the description: setHtml reruns only when the description string changes,
            // so the text is parsed as HTML, not shown raw. The effect runs after composition, so
            // the first frame can show the state's earlier content.
            LaunchedEffect(detailsHeader.description){
                richTextState.setHtml(detailsHeader.description)
            }
            // Held to a single line with an ellipsis, so a long HTML description is cut after its
            // first line.
            RichText(
                state = richTextState,
                modifier = Modifier.kmpTestTag("domainItemDetailSubTitleTag"),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textAlign = TextAlign.Start
            )
            Spacer(modifier = Modifier.height(4.dp))
        }
        // Blank entries are dropped before rendering. For example, ["A", "", "B"] gives two Text
        // rows. Every row shares the "domainItemDetailTag" test tag. isDetailsMultiLine lifts the
        // line limit to Int.MAX_VALUE; otherwise each detail is cut to one line.
        detailsHeader.details.filter { it.isNotEmpty() }.forEach {
            Text(
                modifier = Modifier.kmpTestTag("domainItemDetailTag"),
                text = it,
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (detailsHeader.isDetailsMultiLine) Int.MAX_VALUE else 1,
                textAlign = TextAlign.Start
            )
        }
    }
}

/**
 * Application-style header: a row capped at 200dp high, with an 80dp image column on the left and
 * the badges and text on the right.
 */
@Composable
fun AppCardConfigView(detailsHeader: DetailsHeader) {
    Row(
        modifier = Modifier.heightIn(max = 200.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(80.dp).fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // A null imagePath leaves the box empty with no placeholder. Otherwise the path is
                // passed to getImageBitmap with 200 and 200, and a null bitmap falls back to the
                // placeholder image.
                detailsHeader.imagePath?.let { path ->
                    val bitmap = getImageBitmap(path, 200, 200)
                    if (bitmap != null)
                        // ContentScale.FillHeight scales the bitmap so its height fills the
                        // column, keeping its aspect ratio. A wide image is therefore not fitted
                        // to the 80dp width.
                        Image(
                            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                            bitmap = bitmap,
                            contentDescription = null,
                            contentScale = ContentScale.FillHeight
                        )
                    else
                        Image(
                            modifier = Modifier.fillMaxSize().align(Alignment.Center)
                                .background(appChooserIconBackgroundColor),
                            painter = painterResource(SharedRes.images.application_image_placeholder),
                            contentDescription = null,
                            contentScale = ContentScale.None,
                        )
                }
            }
        }
        // 16dp padding on both sides separates the text from the image column. BadgesRow comes
        // first, so badges sit above the title.
        Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp).fillMaxHeight()) {
            BadgesRow(detailsHeader)
            // Same two-line ellipsised title as CardConfigView, but with the "applicationDetail"
            // test-tag prefix.
            if (detailsHeader.title.isNotEmpty()) {
                Text(
                    modifier = Modifier.kmpTestTag("applicationDetailTitleTag"),
                    text = detailsHeader.title,
                    style = ModusTheme.typography.h4,
                    color = ModusTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.height(4.dp))
            }
            // Shown only when dateText is non-null. It has no line limit or overflow setting, so a
            // long date wraps. No spacer follows it.
            if (detailsHeader.dateText != null) {
                Text(
                    modifier = Modifier.kmpTestTag("applicationDetailDateTag"),
                    text = detailsHeader.dateText,
                    style = ModusTheme.typography.h6,
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start
                )
            }
            // Unlike CardConfigView, the description is passed straight to Text. Any HTML markup
            // appears as literal characters, and the text is cut at two lines.
            if (detailsHeader.description.isNotEmpty()) {
                Text(
                    modifier = Modifier.kmpTestTag("applicationDetailSubTitleTag"),
                    text = detailsHeader.description,
                    style = ModusTheme.typography.body,
                    color = ModusTheme.colors.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    textAlign = TextAlign.Start
                )
            }
        }
    }
}
