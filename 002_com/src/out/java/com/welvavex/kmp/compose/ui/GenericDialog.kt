package com.welvavex.kmp.compose.ui

import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme

/*
* Generic dialog 
* @param value object that will be passed back to the calling object in the call to onConfirmButton
* @param dialogProperties see GenericDialogProperties
* @param onConfirmButton callback when confirm button is pressed. This callback will call again with the same value 
* passed in the call. Callee must have closed the dialog or any confirm action will need to do the closing
* @param onDismissButton callback when cancel button is pressed 
* @parma confirmButtonEnabled boolean which indicates if the confirm button is displayed as enabled or not
* @param customDialogBodyContent composable for custom dialog body, shown when dialogProperties has no message. 
* Can be used to add more information specific to the dialog instance
 */
@Composable
fun <T> GenericDialog(
    modifier: Modifier = Modifier,
    value: T,
    dialogProperties: GenericDialogProperties,
    onConfirmButton: (T)-> Unit,
    onDismissButton: () -> Unit,
    confirmButtonEnabled: MutableState<Boolean> = mutableStateOf(true),
    customDialogBodyContent: @Composable (() -> Unit)? = {}
) {
    // A tap outside the dialog or a back press calls the same onDismissButton callback as the
    // cancel button, so the caller cannot tell them apart.
    AlertDialog (
        onDismissRequest = {
            onDismissButton()
        },
        confirmButton = {
            if (!dialogProperties.positiveButtonText.isNullOrEmpty()) {
                // The confirm button is hidden when positiveButtonText is null or empty. Because
                // enabled is read from the MutableState, changing it redraws the button. A click
                // does not close the dialog.
                ModusButton(
                    dialogProperties.positiveButtonText.toString(),
                    modifier = Modifier.kmpTestTag("confirmButton"),
                    style = ButtonStyle.TEXT_ONLY,
                    enabled = confirmButtonEnabled.value,
                    onClick = {
                        onConfirmButton(value)
                    })
            }
        },
        modifier = modifier,
        dismissButton = {
            if (!dialogProperties.negativeButtonText.isNullOrEmpty()) {
                // The dismiss button has no enabled flag and is hidden when negativeButtonText is
                // null or empty.
                ModusButton(
                    dialogProperties.negativeButtonText.toString(),
                    modifier = Modifier.kmpTestTag("dismissButton"),
                    style = ButtonStyle.TEXT_ONLY,
                    onClick = {
                        onDismissButton()
                    })
            }
        },
        title = {
            if (!dialogProperties.title.isNullOrEmpty()) {
                Text(
                    text = dialogProperties.title.toString(),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.h6
                )
            }
        },
        text = {
            if (!dialogProperties.message.isNullOrEmpty()) {
                Text(
                    text = dialogProperties.message.toString(),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body2
                )
            } else {
                // The custom body is shown only when the message is null or empty, so a non-empty
                // message always replaces it. Passing null for customDialogBodyContent leaves the
                // text slot blank.
                if (customDialogBodyContent != null)
                {
                    customDialogBodyContent()
                }
            }
        },
        containerColor = ModusTheme.colors.surface

    )
}
