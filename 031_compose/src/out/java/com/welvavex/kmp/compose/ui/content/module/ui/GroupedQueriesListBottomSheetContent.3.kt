/*
 * Renders one selectable row for a saved query in a grouped-query management list. The row decides
 * whether the query can be toggled from its download status and id. It tints its background only
 * when the query is both checked and enabled. While a clear activity runs, it adds a spinner at
 * the end. It keeps no state of its own and passes every toggle to the caller.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * The caller owns isChecked. The row only reports toggles through onCheckedChange and never
 * changes the value itself.
 */
@Composable
private fun ManageGroupedQueryRow(
    savedQuery: QueryState,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    val downloaded = savedQuery.downloadStatus == DownloadStatus.DOWNLOADED
    // The default query has id -1 and can't be selected
    val isDefault = savedQuery.queryId == -1L
    // Only a downloaded, non-default query can be toggled. For example, a DOWNLOADED query with id
    // -1 stays disabled.
    val isEnabled = downloaded && !isDefault
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .background(
                if (isChecked && isEnabled) ModusTheme.colors.primaryContainer else ModusTheme.colors.surface
            )
            .padding(start = 24.dp, end = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets this inner row take whatever width remains after the optional 56dp
        // spinner box.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // checked is gated by isEnabled, so a disabled row shows as unchecked even when the
            // caller passes true. Both test tags use the title, so queries with the same title
            // share tags.
            ModusCheckbox(
                modifier = Modifier
                    .weight(1f)
                    .kmpTestTag("ManageGroupedQueryCheckBox_${savedQuery.title}"),
                checked = isEnabled && isChecked,
                text = savedQuery.title,
                onCheckedChange = { onCheckedChange(it) },
                enabled = isEnabled,
                checkboxTestTag = "ManageGroupedQueryCheckBox_${savedQuery.title}_checkbox"
            )
        }
        // The 56dp spinner box appears only while clearing, and it narrows the checkbox area when
        // it does.
        if (savedQuery.clearActivityInProgress) {
            Box(
                modifier = Modifier.size(56.dp),
                contentAlignment = Alignment.TopStart
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center)
                        .semantics { },
                    color = ModusTheme.colors.primary
                )
            }
        }
    }
}
