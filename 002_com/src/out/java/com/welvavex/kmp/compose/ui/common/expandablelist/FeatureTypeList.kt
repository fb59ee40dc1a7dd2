package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Without onTypeSelected, tapping the chevrons does nothing.
 */
@Composable
fun FeatureTypeList(
    featureTypes: List<FeatureTypeData>,
    onTypeSelected: (FeatureTypeData) -> Unit = {},
    onHideBottomSheet: () -> Unit
) {
    Column(modifier = Modifier.background(ModusTheme.colors.surface)) {
        // The title doubles as the accessibility label.
        DragHandleWithTitleAndClose(
            title = text(SharedRes.strings.choose_type),
            showClose = true,
            onClick = onHideBottomSheet,
            accessibilityLabel = text(SharedRes.strings.choose_type)
        )

        // Every type is composed at once in a plain Column rather than lazily; an empty list
        // leaves only the header. Selection fires only from the chevron end icon.
        featureTypes.forEach { featureType ->
            CommonListItemView(
                text1 = featureType.type.toTypeName(),
                showCount = true,
                count = featureType.count,
                endIcon = SharedRes.images.chevron_right,
                onEndIconClick = { onTypeSelected(featureType) }
            )
        }
    }
}
