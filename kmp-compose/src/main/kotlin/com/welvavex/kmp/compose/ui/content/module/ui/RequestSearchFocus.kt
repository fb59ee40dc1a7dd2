/*
 * Focuses the search field and refills it with the query, leaving a collapsed cursor after the
 * last character.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

internal suspend fun requestSearchFocus(
    focusRequester: FocusRequester,
    searchQuery: String,
    textState: MutableState<TextFieldValue>
) {
    // Set the text field so the cursor is put at the end
    focusRequester.requestFocus()
    textState.value = TextFieldValue(
        text = searchQuery,
        selection = if (searchQuery.isEmpty()) {
            TextRange.Zero
        } else {
            // Example: the query "pump" gives TextRange(4, 4), a caret placed after the fourth
            // character.
            TextRange(searchQuery.length, searchQuery.length)
        }
    )
}
