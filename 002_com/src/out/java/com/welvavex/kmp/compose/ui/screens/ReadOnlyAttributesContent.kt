/*
 * Renders attributes read-only by passing each entry's AttributeUiState to Attribute, together
 * with a value-change callback that does nothing. UI events go straight to onUiEvent. A null
 * attribute map and an empty one take the same placeholder branch. Each real entry is wrapped in
 * key() on its map key, so Compose tracks an attribute's slot by its key rather than by its
 * position.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Read-only list of the domain item attributes in [readOnlyUIStateDelegate], one [Attribute] per entry.
 *
 * When there are no attributes, a single placeholder attribute showing the "failed to load" text is shown.
 * Value changes are ignored; UI events go to [onUiEvent].
 */
internal class ReadOnlyAttributesContent(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val readOnlyUIStateDelegate: State<AttributesUiState>,
) {
    /**
     * Reading readOnlyUIStateDelegate.value inside this composable subscribes to it, so a new
     * AttributesUiState recomposes the whole list.
     */
    @Composable
    operator fun invoke() {
                val state = readOnlyUIStateDelegate.value
                val domainItemAttributes = state.domainItemAttributes
                // A null map and a map with zero entries both land here and render exactly one
                // placeholder.
                if (domainItemAttributes.isNullOrEmpty()) {
                    // The placeholder is a string field whose default value is the localized
                    // failed_to_load text. The unnamed false is passed by position as the fourth
                    // AttributeUiState argument.
                    Attribute(
                        uiState = AttributeUiState(
                            fieldType = FieldType.FieldTypeString,
                            hintText = "Empty Text",
                            helperText = "",
                            false,
                            defaultValue = text(SharedRes.strings.failed_to_load),
                        ),
                        onValueChanged = remember {
                            { _ ->
                                // no-op: read-only
                            }
                        },
                        onUiEvent = onUiEvent,
                        colorOfIcon = ModusTheme.colors.onPrimary,
                    )
                } else {
                                // Entries are emitted in the map's iteration order. The safe call
                                // only satisfies the nullable type, since this branch is reached
                                // only with a non-empty map.
                                readOnlyUIStateDelegate.value.domainItemAttributes?.forEach { attributeGroup ->
                                    key(attributeGroup.key) {
                                            // Keying on attributeGroup.key keeps each Attribute's
                                            // remembered state, including its no-op lambda, with
                                            // its own entry when entries are added, removed or
                                            // reordered.
                                            Attribute(
                                                uiState = attributeGroup.value,
                                                onValueChanged = remember {
                                                    { _ ->
                                                        // no-op: read-only
                                                    }
                                                },
                                                onUiEvent = onUiEvent,
                                                colorOfIcon = ModusTheme.colors.onPrimary,
                                            )
                                    }
                                }
                }
    }
}
