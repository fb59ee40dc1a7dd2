/*
 * Shared Compose pieces for type-view text inputs: a narrow colored bar marking a field's
 * category, a read-only row showing a label with its value and any attachments, and a small
 * clickable action text. The functions keep no state of their own apart from the rich-text state
 * remembered during composition. Data and click callbacks come from the caller, and styling comes
 * from ModusTheme. Most drawn elements carry a kmpTestTag so UI tests can locate them.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.BasicRichText
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.imageVectorFillColorHighlightBlue
import com.welvavex.kmp.compose.ui.common.FieldAttachmentIconComposable
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.stringResource

/**
 * Groups these composables in one object that is visible only inside this module.
 */
internal object TextInputCommonComposable {

    @Composable
    fun CategoryColorBar(
        categoryColor: Color,
    ) {
        // The 8.dp width minus the 5.dp end padding leaves a 3.dp strip for the colored divider,
        // with 5.dp of space after it. fillMaxHeight makes the bar span the height the parent row
        // gives it.
        HorizontalDivider(
            modifier = Modifier
                .fillMaxHeight()
                .width(8.dp)
                .padding(end = 5.dp)
                .kmpTestTag("typeViewInputCategoryColorBar"),
            color = categoryColor,
        )
    }

    /**
     * Read-only view of a label and its value; the value is shown as HTML rich text
     * or as plain text followed by an optional bold suffix, and attachments as an icon that opens them.
     */
    @Composable
    fun TextInputReadOnlyViewComposable(
        label: String,
        value: String,
        attributeAttachmentCount: Int,
        isRichText: Boolean = false,
        suffix: String? = null,
        onAttachmentPhotoPresentIconClick: () -> Unit,
    ) {
        // heightIn keeps the read-only row at least as tall as a default Material text field,
        // while still letting long values grow it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TextFieldDefaults.MinHeight)
                .padding(bottom = 4.dp)
                .kmpTestTag("typeViewReadOnlyContainerView"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column all width left over after the attachment icon, which
            // keeps the icon at the row's end.
            Column(
                Modifier.weight(1f).padding(bottom = 3.dp),
            ) {
                Text(
                    text = label,
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .kmpTestTag("typeViewInputReadOnlyLabel"),
                    style = ModusTheme.typography.h6,
                    color = ModusTheme.colors.onSurface,
                )

                // value is parsed as HTML only in this branch, and suffix is ignored here. Plain
                // values take the else branch.
                if (isRichText) {
                    // The state survives recompositions, but setHtml below runs on every
                    // recomposition, so the displayed content follows the latest value.
                    val state = rememberRichTextState()
                    state.setHtml(value)

                    BasicRichText(
                        modifier = Modifier.kmpTestTag("typeViewRichTextReadOnlyValue"),
                        state = state,
                    )
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The plain value is shown verbatim. An empty string still produces an
                        // empty Text that keeps its vertical padding.
                        Text(
                            text = value,
                            modifier = Modifier
                                .padding(vertical = 4.dp)
                                .kmpTestTag("typeViewInputReadOnlyValue"),
                            style = ModusTheme.typography.body2,
                            color = ModusTheme.colors.onSurface,
                        )

                        // Both null and "" skip the suffix, and the check smart-casts suffix to
                        // non-null inside the block. For example, value "12" with suffix "kg"
                        // shows "12" followed by a bold "kg" after a 10.dp gap.
                        if (!suffix.isNullOrEmpty()) {
                            ModusText(
                                text = suffix,
                                style = ModusTheme.typography.body2.copy(fontWeight = FontWeight.Bold),
                                modifier = Modifier.padding(start = 10.dp, end = 5.dp),
                                color = ModusTheme.colors.onSurface,
                            )
                        }
                    }
                }
            }
            // Existing attachments get the icon that opens them; with none, no icon (a read-only field takes no new ones).
            if (attributeAttachmentCount > 0) {
                // The count is passed on unchanged, so a field with 3 attachments gives the icon
                // 3.
                FieldAttachmentIconComposable(attributeAttachmentCount, onAttachmentsIconClick = onAttachmentPhotoPresentIconClick)
            }
        }
    }


    /**
     * Clickable upper-case "calculate" text button.
     */
    @Composable
    fun CalculateOrFillButtonComposable(
        onClickEvent: () -> Unit,
    ) {
        // Padding comes before clickable in the chain, so only the text itself is tappable and not
        // the padded margin. The fontSize of 12.sp overrides the size in smallText.
        Text(
            stringResource(SharedRes.strings.calculate).uppercase(),
            modifier = Modifier
                .padding(start = 20.dp, top = 5.dp, bottom = 4.dp)
                .clickable { onClickEvent() }
                .kmpTestTag("typeViewCalculateButton"),
            style = ModusTheme.typography.smallText.copy(
                color = imageVectorFillColorHighlightBlue,
                fontSize = 12.sp,
            ),
        )
    }
}
