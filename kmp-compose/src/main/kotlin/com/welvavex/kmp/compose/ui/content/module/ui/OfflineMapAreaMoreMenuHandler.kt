/*
 * Wraps the view model's more-menu click method in a lambda that list rows can take as their
 * callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal fun MapViewModel.offlineMapAreaMoreMenuHandler(): (OfflineMapAreaListItem) -> Unit =
    { item -> onClickOfflineMapAreaMoreMenu(item) }
