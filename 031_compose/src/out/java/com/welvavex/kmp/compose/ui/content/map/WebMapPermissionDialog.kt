/*
 * Renders the web map access-restricted dialog through GenericDialog, sending its action press to
 * onAuthenticate and its dismissal to onDismiss.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties

@Composable
fun WebMapAccessRestrictedDialog(
    dialogProperties: GenericDialogProperties,
    onAuthenticate: () -> Unit,
    onDismiss: () -> Unit,
) {
    // copy() keeps every other caller-supplied property and replaces only title and description
    // with the theme's h3 and body1 styles.
    val properties = dialogProperties.copy(
        title = ModusTheme.typography.h3,
        description = ModusTheme.typography.body1,
    )
    GenericDialog(
        title = "",
        properties = properties,
        onActionPress = {
            onAuthenticate()
        },
        onDismiss = {
            onDismiss()
        }
    )
}
