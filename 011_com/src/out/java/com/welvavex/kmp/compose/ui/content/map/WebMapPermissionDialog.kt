/*
 * Shows the access-restricted dialog for the web map by wrapping GenericDialog: its primary button
 * calls onAuthenticate and dismissing it calls onDismiss.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties

@Composable
fun WebMapAccessRestrictedDialog(
    dialogProperties: GenericDialogProperties,
    onAuthenticate:() -> Unit,
    onDismiss: () -> Unit,
) {
    // Only the title and message text styles are replaced with theme typography; every other
    // caller property passes through the copy unchanged.
    GenericDialog(
        message = "", dialogProperties = dialogProperties.copy(
            titleTextStyle =  ModusTheme.typography.h3,
            messageTextStyle = ModusTheme.typography.body1
        ), onPrimaryClick = { onAuthenticate() }, onDismiss = { onDismiss() }
    )
}
