/*
 * Calling the object from a coroutine hands its stored error text to the view model as an error
 * snackbar.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.SnackbarType

class ValueChangedErrorSnackbar(
    private val model: GISFeatureCreateViewModel,
    private val error: String
) {

    suspend operator fun invoke() {
        model.showSnackBarMessage(
            error,
            SnackbarType.ERROR
        )
    }
}
