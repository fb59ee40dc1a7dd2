/*
 * Two composables show one count-total display item in read-only form, each stacking a sub-label
 * above a body-styled text that holds one number from the item's value. Both read the item's
 * mandatory and isReadOnlyView flags the same way. They differ only in whether they read count or
 * total, and in which label and test tags they use.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldSubLabel
import com.welvavex.kmp.util.StringUtils

// Read-only containers that render the count and total labels and values of a count-total field.
@Composable
fun CountTextReadOnlyContainer(
    displayItem: TypeViewCountTotalDisplayItem,
) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // verified is the inverse of isReadOnlyView, so the label is marked verified only when the
        // item is not a read-only view. The remembered empty lambda keeps the same no-op callback
        // across recompositions.
        FieldSubLabel(
            labelStr = displayItem.countLabel,
            testTag = "typeViewReadOnlyCountLabel",
            required = displayItem.mandatory,
            verified = !displayItem.isReadOnlyView,
            decoderCallback = remember { {} },
        )
        // If value is null or its count is null, the text is empty; otherwise StringUtils turns
        // the count into text.
        Text(
            text = (displayItem.value?.count)?.let { StringUtils.toString(it) } ?: "",
            modifier = Modifier
                .padding(vertical = 4.dp)
                .kmpTestTag("typeViewInputReadOnlyCountValue"),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2,
        )
    }
}

/**
 * Mirrors the count container, but reads totalLabel and value.total and uses its own test tags.
 */
@Composable
fun TotalTextReadOnlyContainer(
    displayItem: TypeViewCountTotalDisplayItem,
) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FieldSubLabel(
            labelStr = displayItem.totalLabel,
            testTag = "typeViewReadOnlyTotalLabel",
            required = displayItem.mandatory,
            verified = !displayItem.isReadOnlyView,
            decoderCallback = remember { {} },
        )
        // As with count, a null value or a null total renders an empty string rather than a
        // placeholder.
        Text(
            text = (displayItem.value?.total)?.let { StringUtils.toString(it) } ?: "",
            modifier = Modifier
                .padding(vertical = 4.dp)
                .kmpTestTag("typeViewInputReadOnlyTotalValue"),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2,
        )
    }
}
