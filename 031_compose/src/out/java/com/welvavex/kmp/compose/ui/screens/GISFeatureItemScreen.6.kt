/*
 * Decides whether to show an add-attachment button for the attribute tied to the selected display
 * group, and sends clicks to a callback from the caller. The attribute is found in two steps from
 * the view model's edit-attributes state: first the custom field page whose id matches the group,
 * then the attribute whose column name matches that page. The button's visibility combines the
 * attribute's flags, the read-only state and the attachments setting.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GISFeatureItemScreen() {

    // Add button for the attribute bound to the selected display group; shown only for
    // editable photo attributes when attachments are enabled and the view is not read-only.
    @Composable
    private fun RowScope.AddAttachmentButton(viewModel: GISFeatureItemViewModel, scope: CoroutineScope, onAttachEvent: (Int, Int) -> Unit, selectedDisplayGroup: DisplayGroupsDisplayItem?, readOnlyView: State<Boolean>) {
        // Each lookup yields null when the state, the group or a match is missing, and a null
        // attribute hides the button.
        val customFieldPage = viewModel.featureEditAttributesUIState.value?.customFieldPages?.find { it.id == selectedDisplayGroup?.id }
        val attribute = viewModel.featureEditAttributesUIState.value
            ?.domainItemAttributes
            ?.values
            ?.find { it.columnName == customFieldPage?.attributeUIStateColumnName }
        // Starts as false until the flow emits, so the button stays hidden at first composition.
        val attachmentsEnabled by viewModel.gisFeatureHelper.attachmentsEnabled.collectAsState(false)
        var showButton = attribute?.showAddButton == true
        var editable = attribute?.editable == true
        // For photo fields, both flags come from editable and canAddAttachments together; for
        // example, editable true with canAddAttachments false hides the button.
        if (attribute != null && attribute.fieldType == FieldType.FieldTypePhotos) {
            val addAttachmentsEnabled = attribute.editable && attribute.canAddAttachments
            showButton = addAttachmentsEnabled
            editable = addAttachmentsEnabled
        }
        // Any width class other than Compact counts as a tablet and enlarges the icon from 32 to
        // 40 dp.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        if (attribute != null && attribute.fieldType == FieldType.FieldTypePhotos && showButton && editable && !readOnlyView.value && attachmentsEnabled) {
            ImageButton(resource = SharedRes.images.ic_add, modifier = Modifier.size(size = if (isTablet) 40.dp else 32.dp), text = text(SharedRes.strings.add), color = ModusTheme.colors.primary, onClick = {
                when (attribute.fieldType) {
                    // The callback runs inside a coroutine started on the given scope, not
                    // directly in the click handler.
                    FieldType.FieldTypePhotos -> scope.launch { onAttachEvent( 2225556, 2) }
                    else -> {}
                }
            })
        }
    }
}
