/*
 * Shows a bottom sheet panel listing feature types: a header whose close button calls
 * onHideBottomSheet, then one row per entry with its type name, its count and a chevron, where
 * tapping a row passes that entry to onTypeSelected.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun FeatureTypeList(
    featureTypes: List<FeatureTypeData>,
    onTypeSelected: (FeatureTypeData) -> Unit = {},
    onHideBottomSheet: () -> Unit
) {
    // The surface colour is set on the whole column, so the header and every row share it.
    Column(
        modifier = Modifier.background(ModusTheme.colors.surface)
    ) {
        // Header
        DragHandleWithTitleAndClose(
            title = text(SharedRes.strings.choose_type),
            showClose = true,
            onClose = onHideBottomSheet,
            testTag = text(SharedRes.strings.choose_type)
        )

        // Rows follow list order; an empty list leaves only the header.
        featureTypes.forEach { data ->
            val label = data.type.toTypeName()

            // Keep stable to avoid recreating per row
            val onClick = remember(data, onTypeSelected) { { onTypeSelected(data) } }

            CommonListItemView(
                text = label,
                showCount = true,
                count = data.count,
                rightImageResource = SharedRes.images.chevron_right,
                onClick = onClick
            )

        }
    }
}
