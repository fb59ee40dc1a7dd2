/*
 * Supplies shared Compose pieces for text-input type views: a narrow colored bar, a read-only row
 * with a label and a value, and a tappable "calculate" text. The read-only row shows its value as
 * plain text, or parses it as HTML into rich text when the flag is set, and adds the attachment
 * icon only when attachments exist. Most elements pass through kmpTestTag with a fixed tag string
 * so tests can find them. The only state any of them keeps is the rich-text state remembered
 * during composition.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.BasicRichText
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.imageVectorFillColorHighlightBlue
import com.welvavex.kmp.compose.ui.common.FieldAttachmentIconComposable
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource
import java.util.Locale

object TextInputCommonComposable {

    @Composable
    fun CategoryColorBar(categoryColor: Color) {
        // Padding comes after the 8.dp width in the chain, so only about 3.dp of color is drawn
        // and a 5.dp gap is left after it; fillMaxHeight makes the bar as tall as its parent
        // allows.
        Divider(
            modifier = kmpTestTag(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(8.dp)
                    .padding(end = 5.dp),
                tag = "typeViewInputCategoryColorBar"
            ),
            color = categoryColor
        )
    }

    @Composable
    fun TextInputReadOnlyViewComposable(
        label: String,
        value: String,
        attributeAttachmentCount: Int,
        isRichText: Boolean = false,
        onAttachmentPhotoPresentIconClick: () -> Unit
    ) {
        // heightIn keeps the row at least as tall as a Material text field's minimum height, even
        // when the label and value are short.
        Row(
            modifier = kmpTestTag(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = TextFieldDefaults.MinHeight)
                    .padding(bottom = 4.dp),
                tag = "typeViewReadOnlyContainerView",
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the column all the width left after the attachment icon, so a long
            // value wraps instead of pushing the icon out of the row.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 3.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = label,
                    modifier = kmpTestTag(
                        modifier = Modifier.padding(vertical = 4.dp),
                        tag = "typeViewInputReadOnlyLabel"
                    ),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.h6
                )
                if (isRichText) {
                    // The state object is remembered across recompositions, but setHtml runs on
                    // every recomposition, so the value is parsed again each time and the shown
                    // text follows the latest value.
                    val state = rememberRichTextState()
                    state.setHtml(value)

                    BasicRichText(
                        state,
                        modifier = kmpTestTag(
                            modifier = Modifier,
                            tag = "typeViewRichTextReadOnlyValue"
                        )
                    )
                } else {
                    Text(
                        text = value,
                        modifier = kmpTestTag(
                            modifier = Modifier.padding(vertical = 4.dp),
                            tag = "typeViewInputReadOnlyValue"
                        ),
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.body2
                    )
                }
            }
            // Existing attachments get the icon that opens them; with none, no icon (a read-only field takes no new ones).
            if (attributeAttachmentCount > 0) {
                FieldAttachmentIconComposable(attributeAttachmentCount, onAttachmentsIconClick = onAttachmentPhotoPresentIconClick)
            }
        }
    }

    @Composable
    fun CalculateOrFillButtonComposable(
        onClickEvent: () -> Unit
    ) {
        // Uppercasing with Locale.ROOT keeps the letters the same whatever the device locale is,
        // so rules such as Turkish dotted and dotless i do not apply.
        Text(
            text = stringResource(res = SharedRes.strings.calculate).uppercase(Locale.ROOT),
            modifier = kmpTestTag(
                modifier = Modifier
                    .padding(start = 20.dp, top = 5.dp, bottom = 4.dp)
                    .clickable {
                        // clickable comes after padding in the modifier chain, so the 20.dp start
                        // padding and the vertical padding are not part of the tap area.
                        onClickEvent()
                    },
                tag = "typeViewCalculateButton"
            ),
            style = ModusTheme.typography.smallText.copy(
                color = imageVectorFillColorHighlightBlue, fontSize = 12.sp,
            )
        )
    }
}
