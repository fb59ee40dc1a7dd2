/*
 * One-off events of the GIS feature create view; the only one is a snackbar with message and type.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.SnackbarType

sealed class GISFeatureCreateViewEvents {
    data class SnackbarEvent(val message: String, val type: SnackbarType) : GISFeatureCreateViewEvents()
}
