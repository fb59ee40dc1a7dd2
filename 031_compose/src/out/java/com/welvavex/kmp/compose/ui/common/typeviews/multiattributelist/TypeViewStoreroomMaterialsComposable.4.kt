/*
 * Renders a storeroom materials page as a full-height column: a scrolling area holding an optional
 * info banner, a materials section and an associate-costs section, then a divider and a bottom
 * save button. Attributes come from params.editorAttributes in the iteration order of its keys.
 * When the view model is a StoreroomAttributesViewModel, it supplies the banner message and
 * decides whether the button is enabled. The save click requests focus on the button before
 * calling params.onSave.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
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
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.Attribute
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/** Storeroom materials type view page content. */
@Suppress("LongMethod")
@Composable
fun StoreroomMaterialPageContent(params: PageContentParams) {
    val editorAttributes = params.editorAttributes
    val viewModel = params.viewModel
    // This is null when the view model is another type, and then the banner is never shown.
    val materialInfoMessage =
        (viewModel as? StoreroomAttributesViewModel)?.materialInfoMessageOnTopState
            ?.collectAsState()
    // The order of the map's keys sets the order of the associate-costs rows.
    val fieldsOrder: List<String> = editorAttributes.keys.toList()
    // The first choice-with-input field is the materials field
    val materialsFieldName: String? = fieldsOrder.firstOrNull { name: String ->
        editorAttributes[name]?.fieldType == FieldType.FieldTypeChoiceWithInput
    }
    // A non-null materialsAttr implies a non-null materialsFieldName, so the check before drawing
    // it is partly redundant.
    val materialsAttr: AttributeUiState? = materialsFieldName?.let { editorAttributes[it] }
    // Example: A is choice-with-input with a label, B is a visible text field with a label, and C
    // has no label; only B is kept.
    val associateCostsFields = fieldsOrder.filter { name: String ->
        val attr = editorAttributes[name]
        val sectionLabel = attr?.config?.sectionLabel
        sectionLabel != null &&
            attr?.fieldType != FieldType.FieldTypeChoiceWithInput &&
            attr?.visible == true
    }
    // Remembered so that the same requester stays attached to the save button across
    // recompositions.
    val focusRequester = remember { FocusRequester() }

    // Seeded from the first composition and kept across configuration changes; field names
    // appearing in a later composition are added by the effect that follows.
    var expandedSections by rememberSaveable {
        mutableStateOf(
            setOf("materials") + associateCostsFields
        )
    }
    // Restarts whenever the list's contents change. Names that drop out of the list are never
    // removed from the set.
    LaunchedEffect(associateCostsFields) {
        expandedSections = expandedSections + associateCostsFields
    }

    // Starts false, so the button stays disabled until the effect below has run.
    var reviewEnabled by remember { mutableStateOf(false) }
    // Recomputed only when the attribute map changes. Any other view model type leaves the button
    // disabled.
    LaunchedEffect(params.editorAttributes) {
        reviewEnabled =
            (params.viewModel as? StoreroomAttributesViewModel)
                ?.shouldEnableReviewButtonForMaterialCost() ?: false
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(ModusTheme.colors.surface)
    ) {
        // The weight of 1 gives the scrolling area all the height left over, which keeps the
        // button row pinned to the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            materialInfoMessage?.value?.let { MaterialInfoMessageOnTopBanner(message = it) }
            StoreroomSectionTitle(text = text(SharedRes.strings.materials))
            if (materialsFieldName != null && materialsAttr != null) {
                Attribute(
                    materialsAttr,
                    params.onValueChanged,
                    params.onUiEvent,
                    ModusTheme.colors.surface,
                )
            }

            if (associateCostsFields.isNotEmpty()) {
                StoreroomSectionTitle(text = text(SharedRes.strings.associate_costs))
                associateCostsFields.forEach { fieldName: String ->
                    val attr: AttributeUiState = editorAttributes[fieldName] ?: return@forEach
                    // Repeats the visibility filter, in case the attribute map changes between
                    // building the list and drawing the rows.
                    if (!attr.visible) return@forEach

                    val isExpanded = fieldName in expandedSections
                    if (!isExpanded) return@forEach

                    Attribute(
                        attr,
                        params.onValueChanged,
                        params.onUiEvent,
                        ModusTheme.colors.surface,
                    )
                }
            }
        }

        DividerLine()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surface)
                .padding(16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModusButton(
                modifier = Modifier
                    .kmpTestTag("multiAttributeListSaveButton")
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .focusable(enabled = true),
                buttonText = params.submitButtonText,
                trailingIcon = null,
                buttonStyle = ButtonStyle.PRIMARY,
                enabled = reviewEnabled,
                onClick = remember(params) {
                    {
                        // Moving focus to the button first takes focus away from any text field
                        // being edited before the save runs.
                        focusRequester.requestFocus()
                        params.onSave()
                    }
                }
            )
        }
    }
}
