/*
 * Invoking this object from a coroutine shows its stored message on the given view model as an
 * error snackbar.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.SnackbarType

class FeatureAttributeErrorSnackbar(
    private val model: GISFeatureCreateViewModel,
    private val message: String
) {

    suspend operator fun invoke() {
        model.showSnackBarMessage(
            message,
            SnackbarType.ERROR
        )
    }

}
