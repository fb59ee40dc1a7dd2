/*
 * Shows an attribute's 3D model object details as a vertical list of clickable cards, one per
 * object detail. The display item is rebuilt from the attribute state on each recomposition. Each
 * card has four lines: the object class, the id, the product name, and the model id that all cards
 * share. A click on any card sends one open event carrying the whole modelObjectDetails, not the
 * tapped item.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.threedmodels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Suppress("UNUSED")
@Composable
fun TypeView3DModelsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val displayItem = attributeUiState.createTypeView3DModelsDisplayItem()
    // When modelObjectDetails is null, modelId is empty, so line four reads "Model Id: " with
    // nothing after it.
    val modelId: String = displayItem.modelObjectDetails?.modelId?: ""
    // An empty or missing list renders no cards, leaving only the padded Column.
    val objectDetails =  displayItem.modelObjectDetails?.objectDetails ?: emptyList()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Cards follow the list order, so with three details the tags run 3dModelObjectDetail-0 to
        // 3dModelObjectDetail-2.
        objectDetails.forEachIndexed { index, item ->
            // The index keeps each card's test tag unique.
            val tag = "3dModelObjectDetail-$index"
            ModusCard(
                onClick = remember(onUiEvent, displayItem) {
                    {
                        // Every card sends identical event contents, so the receiver is not told
                        // which index was tapped.
                        onUiEvent(AttributeEditorUiEvent.OnOpen3dModelObjectDetailScreen(displayItem.modelObjectDetails))
                    }
                },
                testTag = tag
            ) {
                Column(
                    horizontalAlignment = Alignment.Start
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The object class may wrap to two lines before the ellipsis, and a null
                        // class shows as empty text; these line tags are the same on every card,
                        // and only the card's own tag carries the index.
                        Text(
                            text = item.objectClass ?: "",
                            style = ModusTheme.typography.h4,
                            color = ModusTheme.colors.onSurface,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Start,
                            modifier = Modifier.kmpTestTag("3dModelObjectDetailLine1")
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // The id is converted with toString, limited to one line and drawn in the
                        // variant color to set it apart from the lines around it.
                        Text(
                            text = item.id.toString(),
                            style = ModusTheme.typography.h5,
                            color = ModusTheme.colors.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            textAlign = TextAlign.Start,
                            modifier = Modifier.kmpTestTag("3dModelObjectDetailLine2")
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // A null product or name renders as an empty text.
                        Text(
                            text = item.product?.name?.toString() ?: "",
                            style = ModusTheme.typography.body,
                            color = ModusTheme.colors.onSurface,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            textAlign = TextAlign.Start,
                            modifier = Modifier.kmpTestTag("3dModelObjectDetailLine3")
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // This line comes from the shared details rather than from item, so it is
                        // identical on every card.
                        Text(
                            text = "Model Id: $modelId",
                            style = ModusTheme.typography.body,
                            color = ModusTheme.colors.onSurface,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            textAlign = TextAlign.Start,
                            modifier = Modifier.kmpTestTag("3dModelObjectDetailLine4")
                        )
                        // The trailing spacer leaves 4dp under the last line inside the card.
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }
            }
            // The height is set before the padding, so the padding falls inside the fixed 4dp and
            // the gap between cards stays 4dp rather than growing by 56dp.
            Spacer(
                modifier = Modifier
                    .height(4.dp)
                    .padding(start = 12.dp, end = 12.dp, bottom = 56.dp)
            )
        }


    }
}
