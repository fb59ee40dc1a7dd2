/*
 * Previews the JSON formatter and the child attribute editor on the desktop, each inside
 * ModusTheme called with false.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
@Preview
private fun TypeViewJsonPreview() {
    ModusTheme(false) {
        // The sample input is a JSON object with one key.
        DomainFieldViewJsonFormatter("{\"key\": \"value\"}")
    }
}

@Composable
@Preview
private fun ChildAttributeEditorPreview() {
    ModusTheme(false) {
        // onEvent drops every event, so editing here changes no state.
        ChildAttributeEditor(
            child = mockAttributeUiState,
            onEvent = {}
        )
    }
}
