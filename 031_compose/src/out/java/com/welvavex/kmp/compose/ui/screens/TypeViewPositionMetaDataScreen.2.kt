/*
 * Builds the demo screen for position metadata views. Content hands the title and back callback to
 * ScreenWrapper and fills its body with a padded column. The column shows a group header, then a
 * position-metadata view set to the TEXT kind, then a plain string view. Every value is a literal,
 * so nothing changes between recompositions.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object TypeViewPositionMetaDataScreen {

    const val route = "/type-view-position-meta-data"

    const val title = "TypeView Position MetaData"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {

        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBackClick = onBack
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Sizes.SPACE_MEDIUM.dp),
                verticalArrangement = Arrangement.spacedBy(Sizes.SPACE_REGULAR.dp)
            ) {
                TypeViewComponent.elementGroup("TypeView Position MetaData")

                // Default
                TypeViewComponent.typeViewPositionMetaData(
                    labels = "Position Label",
                    metaDataEnum = MetaDataEnum.TEXT,
                    values = "Text Value"
                )

                // This view takes the same label and value strings as the metadata view above, but
                // renders them through the plain string view instead.
                TypeViewComponent.typeViewString(
                    label = "Position Label",
                    value = "Text Value"
                )
            }
        }
    }
}
