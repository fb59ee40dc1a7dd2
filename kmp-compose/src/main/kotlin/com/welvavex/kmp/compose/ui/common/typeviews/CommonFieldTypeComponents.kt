/*
 * Renders the small pieces that surround an editable field: labels with a mandatory marker, error
 * and warning rows, attachment icons and HTML instructions. Each piece is driven only by its
 * parameters and draws nothing when its condition fails. The warning row is the one piece that
 * keeps local state, an expanded flag and an overflow flag fed back from text layout. User actions
 * leave through callbacks, and the attachment clicks are wrapped into AttributeEditorUiEvent
 * values for the caller's raiseEvent handler.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.BasicRichText
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.warning
import com.welvavex.kmp.compose.ui.common.FieldAttachmentIconComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Common field type composable components

@Composable
fun FieldLabel(
    text: String,
    testTag: String,
    isMandatory: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit
) {
    val annotatedLabelString = buildAnnotatedString {
        append(text)
        // The red " *" is added only when the field is both mandatory and enabled, so a mandatory
        // but disabled label such as "Name" shows just "Name".
        if(isMandatory && isEnabled) {
            withStyle(style = SpanStyle(color = ModusTheme.colors.onError)) {
                append(" *")
            }
        }
    }

    Text(
        text = annotatedLabelString,
        modifier = Modifier
            .padding(vertical = 4.dp)
            .focusable()
            .clickable(enabled = isEnabled, onClick = { onClick() })
            .kmpTestTag(testTag),
        style = ModusTheme.typography.h6,
        color = ModusTheme.colors.onSurface,
    )
}

@Composable
fun FieldSubLabel(
    text: String,
    testTag: String,
    isMandatory: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit
) {
    val annotatedLabelString = buildAnnotatedString {
        append(text)
        // Unlike FieldLabel, the marker here depends only on isMandatory, so a disabled mandatory
        // sub-label still shows " *".
        if (isMandatory) {
            withStyle(style = SpanStyle(color = ModusTheme.colors.onError)) {
                append(" *")
            }
        }

    }

    Text(
        text = annotatedLabelString,
        modifier = Modifier
            .padding(vertical = 4.dp)
            .focusable()
            .clickable(enabled = isEnabled) { onClick() }
            .kmpTestTag(testTag),
        style = ModusTheme.typography.body2,
        color = ModusTheme.colors.onSurface,
    )
}

@Composable
fun FieldErrorText(errorText: String, testTag: String, errorState: Boolean) {
    // Both checks are needed: with the flag set but an empty message, no icon or empty row is
    // drawn.
    if (errorState && errorText.isNotEmpty()) {
        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(3.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(SharedRes.images.ic_highlight_off),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = ModusTheme.colors.onError
            )
            ModusText(
                text = errorText,
                style = ModusTheme.typography.body2,
                modifier = Modifier
                    .padding(start = 5.dp)
                    .kmpTestTag(testTag),
                color = ModusTheme.colors.onError
            )
        }
    }
}

@Composable
fun FieldWarningText(
    warningText: String,
    testTag: String,
    warningState: Boolean
) {
    if (warningState && warningText.isNotEmpty()) {
        // Both flags live inside the if branch, so they are dropped whenever the warning is hidden
        // and start false again when it reappears.
        var expanded by remember { mutableStateOf(false) }
        var hasOverflow by remember { mutableStateOf(false) }

        // The chevron turns from 0 to 180 degrees, animated, so it points the other way while the
        // text is expanded.
        val rotationAngle by animateFloatAsState(
            targetValue = if (expanded) 180f else 0f,
            label = "chevronRotation"
        )

        // A new message always starts collapsed to two lines; hasOverflow is then recomputed by
        // the next text layout.
        LaunchedEffect(warningText) {
            expanded = false
        }

        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(3.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(SharedRes.images.alert_filled),
                contentDescription = "field-warning",
                modifier = Modifier.size(24.dp),
                tint = warning
            )
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Collapsed, the text is clamped to two lines with an ellipsis, and onTextLayout
                // records whether that clamp cut anything off.
                ModusText(
                    text = warningText,
                    style = ModusTheme.typography.body2,
                    modifier = Modifier
                        .weight(1f)
                        .kmpTestTag(testTag),
                    color = ModusTheme.colors.onSurface,
                    maxLines = if (expanded) Int.MAX_VALUE else 2,
                    overflow = TextOverflow.Ellipsis,
                    onTextLayout = { textLayoutResult ->
                        hasOverflow = textLayoutResult.hasVisualOverflow
                    }
                )
                // Once expanded with unlimited lines, hasVisualOverflow turns false, so without
                // the expanded term the chevron would vanish and the text could not be collapsed
                // again. A three-line warning shows the chevron collapsed (overflow) and expanded
                // (expanded); a one-line warning never shows it.
                val shouldShowIcon = hasOverflow || expanded
                Icon(
                    painter = painterResource(SharedRes.images.chevron_down),
                    contentDescription = if (expanded) "collapse" else "expand",
                    modifier = Modifier
                        .size(24.dp)
                        .alpha(if (shouldShowIcon) 1f else 0f)
                        .clickable(enabled = shouldShowIcon) { expanded = !expanded }
                        .rotate(rotationAngle),
                    tint = ModusTheme.colors.onSurface
                )
            }
        }
    }
}

@Composable
fun FieldTypeAttachmentIcons(
    attachmentCount: Int,
    columnName: String,
    attributeDefinitionId: String,
    raiseEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // Only columns whose name starts with "ob_" get attachment icons. For example, "ob_notes"
    // shows them, while "notes" renders nothing.
    if (!columnName.startsWith("ob_")) return
    // Each icon raises its own event type, both carrying the same column name and attribute
    // definition id, so the handler can tell adding apart from viewing.
    FieldAttachmentIconComposable(
        attributeAttachmentCount = attachmentCount,
        onAddAttachmentIconClick = {
            raiseEvent(
                AttributeEditorUiEvent.AddFieldSpecificAttachmentEvent(
                    columnName,
                    attributeDefinitionId
                )
            )
        },
        onAttachmentsIconClick = {
            raiseEvent(
                AttributeEditorUiEvent.ViewAttachmentClickEvent(
                columnName,
                attributeDefinitionId
            )
            )
        }
    )
}

@Composable
fun Instructions(
    text: String?,
    testTag: String
) {
    // A null text renders nothing, while an empty string still creates and shows a rich text
    // state.
    if (text != null) {
        val state = rememberRichTextState()
        // setHtml runs on every recomposition, so the remembered state is reloaded from the
        // current text each time, not only on first composition.
        state.setHtml(text)
        BasicRichText(
            state = state,
            modifier = Modifier
                .kmpTestTag(testTag)
        )
    }
}
