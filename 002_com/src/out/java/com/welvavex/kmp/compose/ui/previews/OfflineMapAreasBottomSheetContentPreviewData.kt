/*
 * Builds three fixed sample entries for previews once, in the object's init block, and exposes
 * them as a read-only list. The content function draws nothing. The entries differ in their first
 * value, their two mutable states and their seventh argument, so previews can show contrasting
 * rows.
 */
package com.welvavex.kmp.compose.ui.previews

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.repository.util.getCurrentTimestampSeconds

object OfflineMapAreasBottomSheetContentPreviewData {
    @Composable
    fun content() {
    }

    /**
     * This is assigned exactly once, in init, from the mutable list built there.
     */
    val items : List<OfflineMapAreaListItem>

    init {
        val tmpItems = mutableListOf<OfflineMapAreaListItem>()

        tmpItems.add(
            OfflineMapAreaListItem(
                getCurrentTimestampSeconds(),
                "District 1",
                "1",
                mutableStateOf(10),
                mutableStateOf(true),
                "",
                1,
                "",
                false,
                null,
            )
        )
        tmpItems.add(
            OfflineMapAreaListItem(
                0,
                "District 2",
                "2",
                mutableStateOf(0),
                mutableStateOf(false),
                "",
                0,
                "",
                false,
                null,
            )
        )
        // The first value is 20000 seconds past now, about 5.6 hours, and the seventh argument is
        // 100,000,000, giving an extreme row.
        tmpItems.add(
            OfflineMapAreaListItem(
                getCurrentTimestampSeconds() + 20000,
                "District 3",
                "3",
                mutableStateOf(30),
                mutableStateOf(false),
                "",
                100_000_000,
                "",
                false,
                null,
            ),
        )

        items = tmpItems
    }
}
