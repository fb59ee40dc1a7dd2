/*
 * Renders a picker: a header whose close button calls onHideBottomSheet, then one row per feature
 * type showing its type name and count, with taps reported through onTypeSelected.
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
){
    Column(
        modifier = Modifier.background(color = ModusTheme.colors.surface)
    ) {
        // One localized choose_type string serves as both the header title and its test tag.
        DragHandleWithTitleAndClose(
            title = SharedRes.strings.choose_type.text(),
            showClose = true,
            onClose = onHideBottomSheet,
            testTag = SharedRes.strings.choose_type.text()
        )

        // Rows keep the order of featureTypes, and an empty list shows only the header. Each click
        // lambda is remembered with onTypeSelected and featureType as keys, so it is rebuilt only
        // when one of them changes.
        featureTypes.forEach { featureType ->
            CommonListItemView(
                text = featureType.type.toTypeName(),
                showCount = true,
                count = featureType.count,
                rightImageResource = SharedRes.images.chevron_right,
                onClick = remember(onTypeSelected, featureType) {
                    { onTypeSelected(featureType) }
                }
            )
        }
    }
}
