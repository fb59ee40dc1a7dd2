/*
 * Renders one project entry as a Compose row, with an 80dp image column on the left and a column
 * of text and action buttons on the right. The class holds the display item, a mutable bitmap
 * state and an event callback, and calling the instance (operator invoke) emits the UI. The image
 * column reads the sync status and the bitmap state, so when other code writes appBitmap.value the
 * row recomposes and the placeholder is swapped for the real image. Button presses leave this
 * class only through onProjectAction, as AppChooserEvent values, either directly from the 3D
 * models button or through ProjectListItemActions.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.appChooserIconBackgroundColor
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Content for a single project item in the list.
 */
class ProjectListItemContent(
    private val item: AppListDisplayItem,
    private val appBitmap: MutableState<ImageBitmap?>,
    private val onProjectAction: (AppChooserEvent) -> Unit,
) {
    /**
     * The opt-in is required because FlowRow, used for the action buttons further down, belongs to
     * the experimental layout API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        // The row is at least 218dp tall and 343dp wide. The image column repeats the 218dp
        // minimum so that the image spans the full row height even when the text column is
        // shorter.
        Row(
            modifier = Modifier.heightIn(min = 218.dp).widthIn(min = 343.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The width is fixed at 80dp, while IntrinsicSize.Max lets the column grow to its
            // tallest child's natural height, with 218dp as the floor.
            Column(
                modifier = Modifier
                    .width(80.dp)
                    .height(IntrinsicSize.Max)
                    .heightIn(min = 218.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // While the status is LOADING, the spinner is shown even if a bitmap is
                    // already set. The bitmap or the placeholder is considered only for other
                    // statuses.
                    if (item.syncStatus == ApplicationDetailsSyncStatus.LOADING) {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                            color = ModusTheme.colors.primary
                        )
                    } else {
                        // Reading the MutableState here subscribes this composition to it. A null
                        // value means no image is available yet, and the placeholder branch is
                        // used instead.
                        if (appBitmap.value != null) {
                            // FillHeight scales the bitmap to the box height and keeps its aspect
                            // ratio, so a wide image can overflow the 80dp width.
                            Image(
                                bitmap = appBitmap.value!!,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.FillHeight
                            )
                        } else {
                            // The placeholder is drawn at its own size (ContentScale.None),
                            // centred on a box filled with the icon background colour, so the
                            // column still looks filled.
                            val painter = painterResource(SharedRes.images.application_image_placeholder)
                            Image(
                                painter = painter,
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .align(Alignment.Center)
                                    .background(color = appChooserIconBackgroundColor),
                                contentScale = ContentScale.None
                            )
                        }
                    }
                }
            }

            // The 16dp padding is applied on all four sides. The children are spaced 8dp apart and
            // centred vertically as a group within the row height.
            Column(
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                        top = 16.dp,
                        bottom = 16.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                // Status name
                if (item.statusName.isNotEmpty()) {
                    // The badge appears only for a non-empty status name. A whitespace-only name
                    // is still non-empty and would render an empty-looking badge.
                    ModusStatusBadge(
                        modifier = Modifier.kmpTestTag("projectStatusName"),
                        text = item.statusName
                    )
                }
                // Setting minLines and maxLines both to 2 makes every title take exactly two lines
                // of height, which keeps rows uniform. Longer titles are clipped without an
                // ellipsis.
                Text(
                    modifier = Modifier.kmpTestTag("projectTitle"),
                    text = item.title,
                    style = ModusTheme.typography.h4.copy(fontWeight = FontWeight.W600),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Clip,
                    maxLines = 2,
                    minLines = 2,
                )
                // The label is always shown. If targetDate or its date is null, the Elvis operator
                // yields an empty string and the text ends with "label: " and nothing after it.
                Text(
                    modifier = Modifier.kmpTestTag("projectTargetDate"),
                    text = "${stringResource(SharedRes.strings.project_target_date)}: ${item.targetDate?.date?.let { DateUtilsJvm.format(it) } ?: ""}",
                    style = ModusTheme.typography.h5.copy(fontWeight = FontWeight.W700),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    maxLines = 1,
                )
                // The description is limited to one line, and overflow ends in an ellipsis.
                Text(
                    modifier = Modifier.kmpTestTag("projectDescription"),
                    text = item.description,
                    style = ModusTheme.typography.body.copy(fontWeight = FontWeight.Normal),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The 3D models button is shown only when this global flag is true at composition
                // time.
                if (GlobalState.isWelvavexConnectEnabled) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.End
                    ) {
                        // The click sends a View3DModelsEvent carrying the whole item to the same
                        // callback that the other actions use.
                        RoundedImageButton(
                            modifier = Modifier.kmpTestTag("domainItemListItemView3DModelsButton"),
                            icon = painterResource(SharedRes.images.ic_three_d_models_outline),
                            size = 32.dp,
                            contentDescription = "3d_model",
                            onClick = { onProjectAction(AppChooserEvent.View3DModelsEvent(item)) }
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // If the actions don't fit the width, they wrap onto further end-aligned lines
                    // with 5dp between lines.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterVertically),
                    ) {
                        // Passing the same callback and item means the events from these actions
                        // reach the caller through the same single channel.
                        ProjectListItemActions(
                            onProjectAction = onProjectAction,
                            item = item
                        )
                    }
                }
            }
        }
    }
}
