/*
 * Renders a design-time preview of the position metadata type view, fed with a hand-built
 * attribute state and event handlers that do nothing. A separate screen object holds a route and
 * title and hands them to ScreenWrapper with an empty body.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.desktop.ui.tooling.preview.Preview
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata.TypeViewPositionMetaDataComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Preview
@Composable
fun PreviewTypeViewPositionMetaDataComposable() {
    // The empty value with editable and visible set shows the field as editable with nothing
    // captured yet.
    val attributeUI = AttributeUiState(
        fieldType = FieldType.FieldTypePositionMetaData,
        columnName = "geometry",
        aliasName = "Geometry",
        visible = true,
        value = "",
        showLabelInCard = true,
        editable = true,
    )

    TypeViewPositionMetaDataComposable(
        attributeUiState = attributeUI,
        onUiEvent = { event ->
            when (event) {
                is AttributeEditorUiEvent.ClearGeometryEvent -> {}
                is AttributeEditorUiEvent.CaptureGpsEvent -> {}
                is AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent -> {}
                is AttributeEditorUiEvent.CaptureGpsStreamEvent -> {}
                is AttributeEditorUiEvent.DrawGeometryEvent -> {}
                else -> {}
            }
        },
        onValueChanged = { _: AttributeEditorUiEvent.ValueChangedEvent ->
        }
    )
}

object TypeViewPositionMetaDataScreen {
    const val route = "/type-view-position-meta-data"
    const val title = "TypeView Position MetaData"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {
        // The trailing content lambda is empty, so this screen shows only what ScreenWrapper draws
        // for the title and back callback.
        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBack = onBack
        ) {}
    }
}
