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
 * Without onTypeSelected, tapping a row does nothing.
 */
@Composable
fun FeatureTypeList(
    featureTypes: List<FeatureTypeData>,
    onTypeSelected: (FeatureTypeData) -> Unit = {},
    onHideBottomSheet: () -> Unit
) {
    Column(modifier = Modifier.background(ModusTheme.colors.surface)) {
        // The title doubles as the test tag.
        DragHandleWithTitleAndClose(
            title = text(SharedRes.strings.choose_type),
            showClose = true,
            onClose = onHideBottomSheet,
            testTag = text(SharedRes.strings.choose_type)
        )

        // Every type is composed at once in a plain Column rather than lazily; an empty list
        // leaves only the header. Tapping anywhere on a row selects its type.
        featureTypes.forEach { featureType ->
            CommonListItemView(
                text = featureType.type.toTypeName(),
                showCount = true,
                count = featureType.count,
                rightImageResource = SharedRes.images.chevron_right,
                onClick = { onTypeSelected(featureType) }
            )
        }
    }
}
