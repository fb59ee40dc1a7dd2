/*
 * Two argument-free map-wide events, each a singleton data object.
 */
package com.welvavex.kmp.compose.ui.content.map

sealed class GlobalMapEvent {
    data object ResetMap : GlobalMapEvent()
    data object ResetMapDataSource : GlobalMapEvent()
}
