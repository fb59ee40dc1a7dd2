/*
 * Renders a 3D-model attribute as a vertical column of tappable cards, one for each object detail
 * in the display item built from the attribute's UI state. Each card shows four text lines: the
 * object class, the id, the product name and the model id shared by all entries. A tap on any card
 * sends one open-detail event through onUiEvent that carries the whole detail collection, not just
 * the tapped entry. The detail screen therefore gets the same payload whichever card is tapped.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.threedmodels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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

/**
 * What this draws depends only on attributeUiState, and onUiEvent is invoked only from card
 * clicks.
 */
@Composable
internal fun TypeView3DModelsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {

    // The display item is rebuilt on every recomposition, because this call is not wrapped in
    // remember.
    val displayItem = attributeUiState.createTypeView3DModelsDisplayItem()
    // A null modelId falls back to an empty string, so the fourth line then shows only the "Model
    // Id: " label.
    val modelId = displayItem.modelObjectDetails?.modelId ?: ""
    // With no details the list is empty and nothing is drawn inside the Column.
    val objectDetails = displayItem?.modelObjectDetails?.objectDetails ?: emptyList()

    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // The index only feeds the card name, so the third card is named "3dModelObjectDetail-2".
        // Inside the lambda, objectDetails is the single entry and shadows the outer list.
        objectDetails.forEachIndexed { index, objectDetails ->
            ModusCard(
                onClick = remember(onUiEvent, displayItem) {
                    {
                        // The payload is displayItem.modelObjectDetails, which is the same object
                        // for every card.
                        onUiEvent(
                            AttributeEditorUiEvent.OnOpen3dModelObjectDetailScreen(
                                objectDetailList = displayItem.modelObjectDetails
                            )
                        )
                    }
                },
                name = "3dModelObjectDetail-$index"
            ) {

                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // This 16dp horizontal padding adds to the outer Column's 12dp, so text starts
                    // 28dp in, before any inset ModusCard adds.
                    Column(
                        modifier = Modifier.padding(
                            horizontal = 16.dp,
                            vertical = 8.dp
                        ), verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // The object class is the only line allowed to wrap to two lines before it
                        // is ellipsized. The tags Line1 to Line4 let tests find each line.
                        Text(
                            text = objectDetails.objectClass,
                            modifier = Modifier.kmpTestTag(
                                "3dModelObjectDetailLine1"
                            ),
                            color = ModusTheme.colors.onSurface,
                            style = ModusTheme.typography.h4,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // The id is converted with toString, so whatever type it has is shown as
                        // text.
                        Text(
                            text = objectDetails.id.toString(),
                            modifier = Modifier.kmpTestTag(
                                "3dModelObjectDetailLine2"
                            ),
                            color = ModusTheme.colors.onSurfaceVariant,
                            style = ModusTheme.typography.h5,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // A missing product or name gives an empty line, which still takes up
                        // space and keeps its test tag.
                        Text(
                            text = objectDetails.product?.name?.toString() ?: "",
                            modifier = Modifier.kmpTestTag(
                                "3dModelObjectDetailLine3"
                            ),
                            color = ModusTheme.colors.onSurface,
                            style = ModusTheme.typography.body,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // The model id comes from the parent details, not from this entry, so it
                        // repeats on every card.
                        Text(
                            text = "Model Id: $modelId",
                            modifier = Modifier.kmpTestTag(
                                "3dModelObjectDetailLine4"
                            ),
                            color = ModusTheme.colors.onSurface,
                            style = ModusTheme.typography.body,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }
            }

            // Adds a gap after each card, including the last one.
            Spacer(
                modifier = Modifier
                    .height(4.dp)
                    .padding(start = 12.dp, end = 12.dp, bottom = 56.dp)
            )
        }
    }
}
