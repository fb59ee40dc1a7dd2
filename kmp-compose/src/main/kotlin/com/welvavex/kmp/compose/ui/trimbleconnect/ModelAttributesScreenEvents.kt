/*
 * Sealed set of model attributes screen events, so a when over them can be exhaustive.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import com.welvavex.data.repository.util.SnackbarType

sealed class ModelAttributesScreenEvents {
    data class SnackbarEvent(val message: String, val type: SnackbarType) :
        ModelAttributesScreenEvents()

    data object OnCloseDisplayGroupEvent : ModelAttributesScreenEvents()
    data object Model3DEvent : ModelAttributesScreenEvents()
}
