/*
 * Builds the bottom sheet content for picking an activity type: a searchable list mode, a create
 * mode, and the card drawn for each entry. In list mode, the entry composable gets the search text
 * from a Koin-provided ActivityTypeViewModel and collects it as state. It passes that text, with
 * the ViewModel's change handler, to a stateless layout that filters the given list and renders
 * one card per match. The create-mode layout skips search, selection and download handling and
 * marks its cards with forCreate = true, which changes which badges appear. Each card combines a
 * colour-coded short-code box, badges, the label and, for on-demand types, sync status with
 * download or cancel controls. Every action is reported through callbacks, so the caller owns
 * closing the sheet, selecting and downloading.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.borderStrokeSelectedColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToForegroundColor
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.documents.OfflineTag
import com.welvavex.kmp.util.toCamelCase
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import java.util.Locale
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Renders activity type selection UI, offering search functionality and selection of
 * activity types.
 *
 * This composable provides a bottom sheet interface that displays a searchable list of
 * activity types (classification labels/shortcodes) and allows users to select one.
 *
 * @param activityTypes List of [ActivityTypeDisplayItem] to display
 * @param selectedActivity Currently selected activity type for highlighting (may be null)
 * @param onOptionMenuCloseClick Callback when close button is clicked
 * @param onActivityTypeSelected Callback receiving the selected activity type
 *
 * @see ActivityTypeViewModel For search text state
 * @see ActivityTypeItem For activity type display with color coding
 */
@Composable
fun ActivityTypeBottomSheetContent(
    activityTypes: List<ActivityTypeDisplayItem>,
    selectedActivity: ActivityTypeDisplayItem?,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit
) {
    // The search text lives in the ViewModel rather than in local remembered state, so this
    // composable only reads it and forwards changes.
    val viewModel = koinViewModel<ActivityTypeViewModel>()
    // Reading value from collectAsState subscribes this composable, so each new search text
    // emitted by the ViewModel recomposes it and refilters the list below.
    val searchText = viewModel.searchText.collectAsState().value

    // Passing viewModel::onSearchTextChange closes the loop: typing in the search field goes to
    // the ViewModel, comes back through searchText, and then drives both the field's text and the
    // list filter.
    ActivityTypeBottomSheetContentUI(
        activityTypes,
        selectedActivity,
        searchText,
        onOptionMenuCloseClick,
        onActivityTypeSelected,
        onDownloadForOfflineClick,
        onCancelDownloadInstancesClick,
        viewModel::onSearchTextChange
    )
}

/**
 * Stateless layout: search text and its change handler come in as parameters, so it can be driven
 * without a ViewModel. The layout stacks a fixed 60dp header, a 1dp divider, and a content column
 * capped at 665dp wide holding the search field and the filtered list.
 */
@Composable
fun ActivityTypeBottomSheetContentUI(
    activityTypes: List<ActivityTypeDisplayItem>,
    selectedActivity: ActivityTypeDisplayItem?,
    searchText: String,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
    onSearchTextChange: (String) -> Unit
) {
    // The outer column fills the sheet and aligns children to the start; only the inner content
    // column centers its children horizontally.
    Column(Modifier.fillMaxSize().kmpTestTag("activityTypeBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        /* <<-- Title Row Header -->> */
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("activityTypeBottomSheetTitleContainer"),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each child's own align overrides the Box's TopStart content alignment. The title is
            // centered in the full width, so it stays centered whatever the close button's width.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = text(SharedRes.strings.view_list),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                )
            )

            // The button only calls onOptionMenuCloseClick; hiding the sheet is left to whoever
            // supplies that callback.
            IconButton(
                modifier = Modifier.align(Alignment.CenterEnd),
                onClick = onOptionMenuCloseClick
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close bottom sheet",
                )
            }
        }

        /* <<-- Divider between the header and the rest of the sheet -->> */
        HorizontalDivider(
            Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = ModusTheme.colors.outlineVariant
        )

        /* Main Screen Container with a max width */
        Column(Modifier
            .kmpTestTag("ActivityTypeContentContainer")
            .widthIn(min = 0.dp, max = 665.dp)
            .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {

            /* <<-- Floating Search Bar -->> */
            SearchField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .kmpTestTag("searchField"),
                searchText = searchText,
                onSearchTextChange = { onSearchTextChange(it) }
            )

            /* <<-- View List -->> */
            LazyListScrollable(state = rememberLazyListState()) {
                // The full list is filtered against the current search text on every
                // recomposition, using each item's doesMatchSearchQuery. If nothing matches, the
                // list renders empty with no placeholder, and the selected item is highlighted
                // only if it survives the filter.
                items(items = activityTypes.filter { it.doesMatchSearchQuery(searchText) })
                { item ->
                    ActivityTypeItem(
                        activityTypeDisplayItem = item,
                        activityTypeSelected = selectedActivity,
                        onActivityTypeSelected = { activity ->
                            onActivityTypeSelected(activity)
                        },
                        onDownloadForOfflineClick = onDownloadForOfflineClick,
                        onCancelDownloadInstancesClick = onCancelDownloadInstancesClick
                    )
                }
            }
        }
    }
}

/**
 * Create-mode layout with a different title. It has no search field, so every given type is
 * listed. No item is highlighted, the download and cancel callbacks are no-ops, and forCreate =
 * true limits badges to those flagged showOnCreate.
 */
@Composable
fun ActivityTypeBottomSheetContentUIForCreate(
    activityTypes: List<ActivityTypeDisplayItem>,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit
) {
    // Same header, divider and width-capped container as the list layout, with separate test tags
    // so tests can tell the two sheets apart.
    Column(
        Modifier.fillMaxSize().kmpTestTag("activityTypeCreateBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        /* <<-- Title Row Header -->> */
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("activityTypeCreateBottomSheetTitleContainer"),
            contentAlignment = Alignment.TopStart
        ) {
            // Title text comes from the shared create_activity string instead of view_list.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = text(SharedRes.strings.create_activity),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                )
            )

            // Closing is again delegated entirely to the caller's callback.
            IconButton(
                modifier = Modifier.align(Alignment.CenterEnd),
                onClick = onOptionMenuCloseClick
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close bottom sheet"
                )
            }
        }

        /* <<-- Divider between the header and the rest of the sheet -->> */
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = ModusTheme.colors.outlineVariant
        )

        /* Main Screen Container with a max width */
        Column(
            modifier = Modifier
                .kmpTestTag("ActivityTypeCreateContentContainer")
                .widthIn(min = 0.dp, max = 665.dp)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A plain LazyColumn with default state is used here, in place of LazyListScrollable
            // with a remembered list state.
            LazyColumn {
                // Items are rendered in the given order, unfiltered.
                items(items = activityTypes) { item ->
                    ActivityTypeItem(
                        activityTypeDisplayItem = item,
                        activityTypeSelected = null,
                        onActivityTypeSelected = { activity ->
                            onActivityTypeSelected(activity)
                        },
                        onDownloadForOfflineClick = {},
                        onCancelDownloadInstancesClick = {},
                        forCreate = true
                    )
                }
            }
        }
    }
}

/**
 * Renders a single activity type list item with classification-specific color coding
 * and selection highlighting.
 *
 * This component provides:
 * - Color-coded box with classification shortcode
 * - Classification name/label
 * - Selection indicator via border highlight
 * - Click handling to notify selection callback
 *
 * @param activityTypeDisplayItem The [ActivityTypeDisplayItem] to display
 * @param activityTypeSelected The currently selected activity type (for highlighting)
 * @param onActivityTypeSelected Callback when this item is clicked
 * @param forCreate Only badges whose showOnCreate matches this flag are shown
 *
 * @see classificationShortCodeToColor For mapping shortcodes to colors
 * @see classificationShortCodeToForegroundColor For text color contrast
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ActivityTypeItem(activityTypeDisplayItem: ActivityTypeDisplayItem,
                     activityTypeSelected: ActivityTypeDisplayItem?,
                     onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
                     onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
                     onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
                     forCreate: Boolean = false) {
    // Selection is matched by classificationLabel, not by instance, so every item sharing the
    // selected label is highlighted. When selectedActivity is null, no item is highlighted.
    val isCardSelected = activityTypeSelected != null &&
        activityTypeSelected.classificationLabel == activityTypeDisplayItem.classificationLabel

    // Local composable that captures activityTypeDisplayItem from the enclosing function. It is
    // called only when the item supports on-demand loading. It shows either the offline tag or an
    // unsynced indicator next to the synced item count.
    @Composable
    fun ActivityTypeDownloadButton(
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // When every item is synced, only the offline tag appears and the count is not shown.
            if (activityTypeDisplayItem.areAllItemsSynced){
                // Show Offline Tag
                OfflineTag()
            } else {
                // Show count of items not synced to workspace
                val notSyncedIcon =
                    if (activityTypeDisplayItem.isSyncing)
                        // Syncing and not-synced states use different images. The tint below pairs
                        // with them: onSurface while syncing, the error colour when idle and
                        // unsynced.
                        painterResource(SharedRes.images.workflow_type_syncing_in_progress)
                    else
                        painterResource(SharedRes.images.workflow_type_not_synced)
                // This branch must match the image choice above, because both test the same
                // isSyncing flag.
                val iconTint =
                    if (activityTypeDisplayItem.isSyncing)
                        ModusTheme.colors.onSurface
                    else
                        ModusTheme.colors.error

                // Fixed at 14 by 16dp and marked decorative with a null content description, so
                // the count text carries the information.
                Icon(
                    notSyncedIcon,
                    contentDescription = null,
                    tint = iconTint,
                    modifier = Modifier.size(width = 14.dp, height = 16.dp)
                )

                // A null syncedItemCount renders as an empty string, so the icon still shows
                // without a number.
                Text(
                    text = activityTypeDisplayItem.syncedItemCount ?: "",
                    style = ModusTheme.typography.body,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }
        }
    }

    // Background colour of the code box, looked up from the item's shortCode through the theme
    // mapping. The same colour is reused for the progress ring while syncing.
    fun getActivityTypeColor(): Color {
        return classificationShortCodeToColor(activityTypeDisplayItem.shortCode)
    }

    // Foreground colour for the code text, taken from the matching shortCode mapping so it pairs
    // with the background above.
    fun getActivityTypeTextColor(): Color {
        return classificationShortCodeToForegroundColor(activityTypeDisplayItem.shortCode)
    }

    // The selected card gets a 3dp border in the selected colour; every other card gets a 1dp
    // border in the normal colour.
    @Composable
    fun getActivityTypeBorderColor(): BorderStroke {
        return if (isCardSelected)
            BorderStroke(3.dp, borderStrokeSelectedColor)
        else
            BorderStroke(1.dp, borderStrokeNormalColor)
    }
    // One shape shared by the card; the corner radius is 8dp.
    val cardShape = RoundedCornerShape(8.dp)

    // Chooses the text for the code box. The "ALL_ACTIVITY_TYPES" entry gets toCamelCase applied
    // to its display code; every other code is uppercased with Locale.ROOT, so a display code
    // "rfi" shows as "RFI" regardless of the device language. A null display code yields an empty
    // string, though the box is only drawn when the code is non-null.
    fun activityTypeDisplayTextFormat(): String {
        // All Activity Types
        return if (activityTypeDisplayItem.classificationId == "ALL_ACTIVITY_TYPES") {
            activityTypeDisplayItem.classificationDisplayCode?.toCamelCase().orEmpty()
        } else {
            activityTypeDisplayItem.classificationDisplayCode?.uppercase(Locale.ROOT).orEmpty()
        }
    }

    // The whole card is clickable and reports this item. The modifier sets height 102dp and then
    // 5dp vertical padding, leaving 102 − 2×5 = 92dp for the card itself. That matches the 92dp
    // code box.
    Card(
        onClick = { onActivityTypeSelected(activityTypeDisplayItem) },
        modifier = Modifier
            .height(102.dp)
            .kmpTestTag("AppListItemContainerTag")
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        shape = cardShape,
        border = getActivityTypeBorderColor(),
        elevation = 1.dp
    ) {
        // The surface colour is applied to the row so the card's content area has a uniform
        // background behind the box and text.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.background(ModusTheme.colors.surface)
        ) {
            // Without a display code, the colour box is omitted entirely, and the text column
            // below shrinks from 92dp to 60dp tall.
            if(activityTypeDisplayItem.classificationDisplayCode != null){
                // Square 92dp box filled with the classification colour, holding the formatted
                // code centered.
                Box(
                    modifier = Modifier
                        .size(92.dp)
                        .background(color = getActivityTypeColor()),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = activityTypeDisplayTextFormat(),
                        color = getActivityTypeTextColor(),
                        modifier = Modifier.padding(bottom = 5.dp),
                        style = ModusTheme.typography.h2,
                    )
                }
            }
            // A fixed 5dp gap sits between the code box and the text column; it stays even when
            // the box is omitted.
            Spacer(modifier = Modifier.width(5.dp))
            // weight(1f) makes the text column take the width left after the box, spacer and any
            // trailing download control, so the trailing control stays visible.
            Column(
                modifier = Modifier
                    .padding(start = 8.dp, end = 8.dp)
                    .weight(1f)
                    .height(if (activityTypeDisplayItem.classificationDisplayCode != null) 92.dp else 60.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {

                // Badges are laid out left to right, 8dp apart, above the label.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start)
                ) {
                    // A badge's showOnCreate must equal forCreate, so a badge appears in exactly
                    // one mode: the list sheet shows badges with showOnCreate false, the create
                    // sheet those with true.
                    activityTypeDisplayItem.badges
                        .filter { it.showOnCreate == forCreate }
                        .forEach { badge ->
                            ModusBadge(text = badge.text,
                                modifier = Modifier.background(
                                    color = badge.backgroundColor,
                                    shape = ModusTheme.shapes.badge
                                ),
                                textColor = badge.textColor)
                        }
                }

                // A null classification label is shown as the literal "No label".
                val activityTypeClassificationName = activityTypeDisplayItem.classificationLabel ?: "No label"

                // The label is limited to one line when the sync status row is also shown beneath
                // it, and to two lines otherwise. Longer text ends with an ellipsis.
                Text(
                    modifier = Modifier.padding(bottom = 5.dp),
                    text = activityTypeClassificationName,
                    style = ModusTheme.typography.h4,
                    color = ModusTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if(activityTypeDisplayItem.supportsOnDemandLoading) 1 else 2,
                    textAlign = TextAlign.Start
                )

                // This row only ever holds the sync status; for items without on-demand loading it
                // stays empty.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // The status appears whenever on-demand loading is supported, including the
                    // fully synced case where it shows the offline tag.
                    if(activityTypeDisplayItem.supportsOnDemandLoading) {
                        ActivityTypeDownloadButton()
                    }
                }
            }

            // Download button
            // If the workflow is complete and all items are synced, we can hide the button. If syncing we need to show
            // a spinner and a cancel button.
            if(activityTypeDisplayItem.supportsOnDemandLoading && !activityTypeDisplayItem.areAllItemsSynced) {

                // The trailing control exists only for on-demand items that are not fully synced.
                // It gets 10dp of end padding from the card edge.
                Box(
                    modifier = Modifier.padding(end = 10.dp)
                ) {

                    // While syncing, a 16dp pause button sits under a 32dp progress ring in the
                    // item's classification colour, both centered in the same box. Tapping the
                    // pause button reports the item to onCancelDownloadInstancesClick.
                    if (activityTypeDisplayItem.isSyncing) {
                        Box(
                            modifier = Modifier.size(32.dp).padding(4.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            RoundedImageButton(
                                modifier = Modifier.size(16.dp).align(Alignment.Center),
                                buttonImage = painterResource(SharedRes.images.video_pause),
                                contentDescription = null,
                                onClick = { onCancelDownloadInstancesClick(activityTypeDisplayItem) }
                            )
                            CircularProgressIndicator(
                                modifier = Modifier.size(32.dp).align(Alignment.Center),
                                color = getActivityTypeColor(),
                                strokeWidth = 2.dp
                            )
                        }
                    } else {

                        // Download is allowed only for at most 10 items. For example, an itemCount
                        // of 10 enables the button and 11 disables it.
                        val isEnabled = activityTypeDisplayItem.itemCount <= 10

                        // onClick checks isEnabled again, so onDownloadForOfflineClick is not
                        // called for more than 10 items even if a click reaches the handler.
                        RoundedImageButton(
                            modifier = Modifier.kmpTestTag("domainItemListItemDownloadDetailsButton"),
                            buttonImage = painterResource(SharedRes.images.sync),
                            buttonSize = 32.dp,
                            onClick = {
                                if(isEnabled) onDownloadForOfflineClick(activityTypeDisplayItem)
                            },
                            enabled = isEnabled,
                            contentDescription = text(SharedRes.strings.make_document_available_offline)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Module-internal holder for close-icon slot lambdas. Both draw the shared close image with the
 * same content description; storing them as vals means each is created once rather than on every
 * use.
 */
internal object ActivityTypeBottomSheetContent {

    // Close button icon shown in the bottom sheet header.
    val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.close),
            contentDescription = "Option Menu Bottom Sheet Close Button"
        )
    }

    // Close button icon shown in the second bottom sheet layout.
    val secondaryCloseIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.close),
            contentDescription = "Option Menu Bottom Sheet Close Button"
        )
    }
}
