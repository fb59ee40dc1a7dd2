/*
 * Holds two desktop previews, each wrapped in DesktopPreviewLayout. One renders TypeViewComposable
 * for a JSON field with a short sample value and the definition from TypeViewConfigJson. The other
 * gives StatelessChildAttributeEditor a form state with one integer and one string attribute.
 * Every callback is a no-op, so nothing typed in a preview is kept.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewComposable
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewConfigJson
import com.welvavex.kmp.compose.ui.common.typeviews.child.StatelessChildAttributeEditor
import com.welvavex.kmp.compose.ui.content.domainitem.FormState
import com.welvavex.kmp.compose.ui.content.domainitem.IntegerAttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.StringAttributeUiState
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout
import kotlinx.coroutines.flow.MutableStateFlow

@Preview
@Composable
private fun TypeViewJsonPreview() {
    DesktopPreviewLayout {
        // The triple-quoted literal keeps the inner quotes unescaped, so the state holds the exact
        // text {"test":"comment"}.
        TypeViewComposable(
            attributeDefinition = TypeViewConfigJson.attributeDefinition,
            uiState = StringAttributeUiState(
                fieldType = FieldType.FieldTypeJSON,
                value = """{"test":"comment"}""",
            ),
            onEvent = {},
            onValueChangedEvent = {},
        )
    }
}

@Preview
@Composable
private fun ChildAttributeEditorPreview() {
    DesktopPreviewLayout {
        // formState is a MutableStateFlow seeded once with two attributes labelled Position Number
        // and Comments. The callbacks passed here never write to it, so the editor keeps showing
        // that initial pair.
        StatelessChildAttributeEditor(
            labelExtraSpacing = 0.dp,
            updateAttributeValue = {},
            formState = MutableStateFlow(
                FormState(
                    attributesUi = mutableListOf(
                        IntegerAttributeUiState(
                            config = AttributeDefinitionData.Config(
                                label = "Position Number"
                            )
                        ),
                        StringAttributeUiState(
                            config = AttributeDefinitionData.Config(
                                label = "Comments"
                            )
                        ),
                    )
                )
            ),
            applyDataMatrixValue = { _, _ -> },
            onEvent = {},
        )
    }
}
