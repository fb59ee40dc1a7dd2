/*
 * Renders a storeroom edit page as a full-height column. The top part scrolls and shows the cost
 * attributes under one section title and a single choice-with-input attribute under a materials
 * title. Below it are a divider and a save button pinned to the bottom. The page splits
 * editorAttributes by field type on every composition. The button's enabled state is local and is
 * recomputed whenever editorAttributes changes, while a separate one-time effect reports the save
 * button as enabled through onUiEvent.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.screens.Attribute
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun StoreroomEditPageContent(params: PageContentParams) {
    val editorAttributes = params.editorAttributes
    val fieldsOrder = editorAttributes.keys.toList()
    // Only the first key whose attribute has FieldTypeChoiceWithInput is used. If several match,
    // the later ones appear in neither section, and if none match the materials section shows only
    // its title.
    val materialsFieldName = fieldsOrder.firstOrNull { fieldType ->
        editorAttributes[fieldType]?.fieldType == FieldType.FieldTypeChoiceWithInput
    }
    val materialsAttribute = materialsFieldName?.let { editorAttributes[it] }
    // Every entry of another field type goes to costs, and filter on a map keeps the map's
    // iteration order, so costs render in editorAttributes order.
    val costsFields = editorAttributes.filter { it.value.fieldType != FieldType.FieldTypeChoiceWithInput }.keys
    val focusRequester = remember { FocusRequester() }
    // Starts false, so the button is disabled on the first frame until the effect keyed on
    // editorAttributes has run.
    var isButtonEnabled by remember { mutableStateOf(false) }
    // Keyed on Unit, so this runs once when the page enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        params.onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(true))
    }
    // Restarts whenever editorAttributes changes. A StoreroomAttributesViewModel decides from its
    // material cost check, and any other view model enables the button unconditionally.
    LaunchedEffect(editorAttributes) {
        val viewModel = params.viewModel
        if (viewModel is StoreroomAttributesViewModel) {
            // Check material cost validation when attributes change
            isButtonEnabled = viewModel.shouldEnableReviewButtonForMaterialCost()
        } else {
            isButtonEnabled = true
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(color = ModusTheme.colors.onPrimary)
    ) {
        // weight(1f) gives this scrolling area all the height left after the divider and button
        // row, so the button stays at the bottom however long the list is.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            // Associate Costs Section
            StoreroomSectionTitle(
                text = text(SharedRes.strings.associate_costs)
            )
            costsFields.forEach { fieldType ->
                val attribute = editorAttributes[fieldType]
                // Comparing with true skips both missing and hidden attributes in one test.
                if (attribute?.visible == true) {
                    Attribute(
                        attribute = attribute,
                        onValueChanged = params.onValueChanged,
                        onUiEvent = params.onUiEvent,
                        backgroundColor = ModusTheme.colors.surface
                    )
                }
            }

            // Materials Section
            StoreroomSectionTitle(
                text = text(SharedRes.strings.materials)
            )
            // Unlike the cost fields, the materials attribute is shown without checking its
            // visible flag.
            if (materialsFieldName != null && materialsAttribute != null) {
                Attribute(
                    attribute = materialsAttribute,
                    onValueChanged = params.onValueChanged,
                    onUiEvent = params.onUiEvent,
                    backgroundColor = ModusTheme.colors.surface
                )
            }
        }

        DividerLine()

        Row(
            modifier = Modifier.fillMaxWidth()
                .background(color = ModusTheme.colors.surface)
                .padding(16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Remembered per params, so the click lambda is rebuilt only when params changes.
            // focusRequester is itself remembered and stays the same instance.
            val onClick = remember(params) {
                {
                    // Moves focus onto the button before saving, taking it from any input field
                    // that was focused.
                    focusRequester.requestFocus()
                    params.onSave()
                }
            }
            // focusable() is applied after focusRequester so the button can actually receive the
            // focus requested on click.
            ModusButton(
                text = text(SharedRes.strings.update_material),
                modifier = Modifier
                    .kmpTestTag("multiAttributeListSaveButton")
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .focusable(),
                style = ButtonStyle.PRIMARY,
                enabled = isButtonEnabled,
                onClick = onClick
            )
        }
    }
}
