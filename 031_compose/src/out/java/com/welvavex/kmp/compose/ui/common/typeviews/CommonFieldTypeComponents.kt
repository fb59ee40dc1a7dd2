/*
 * Provides the composable pieces drawn around a form field: a clickable label and sub-label with a
 * red " *" for required fields, an error row and an expandable warning row, attachment icons, and
 * HTML instructions. The error and warning rows render only when their flag is true and their text
 * is non-empty. The warning row keeps its own expand and overflow state, which lives only as long
 * as that row is in the composition. The attachment icons send attach and view clicks to the
 * caller as AttributeEditorUiEvent values.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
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
import androidx.compose.ui.text.TextLayoutResult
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

/**
 * Adds the " *" only when the field is both mandatory and enabled, so a disabled required field
 * shows a plain label. The caller's modifier is placed before the padding, and clicks are ignored
 * while the label is disabled.
 */
@Composable
internal fun FieldLabel(
    text: String,
    testTag: String,
    isMandatory: Boolean,
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val annotatedLabelString = buildAnnotatedString {
        append(text)
        if (isMandatory && isEnabled) {
            withStyle(style = SpanStyle(color = ModusTheme.colors.onError)) {
                append(" *")
            }
        }
    }
    Text(
        text = annotatedLabelString,
        modifier = modifier
            .padding(
                vertical = 4.dp,
            )
            .focusable()
            .clickable(
                enabled = isEnabled,
                onClick = { onClick() },
            )
            .kmpTestTag(testTag),
        color = ModusTheme.colors.onSurface,
        style = ModusTheme.typography.h6,
    )
}

/**
 * Unlike FieldLabel, this adds the " *" whenever isMandatory is true, even when disabled. It uses
 * body2 instead of h6 and builds its own Modifier, so callers cannot add modifiers.
 */
@Composable
internal fun FieldSubLabel(
    text: String,
    testTag: String,
    isMandatory: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit,
) {
    val annotatedLabelString = buildAnnotatedString {
        append(text)
        if (isMandatory) {
            withStyle(style = SpanStyle(color = ModusTheme.colors.onError)) {
                append(" *")
            }
        }
    }
    Text(
        text = annotatedLabelString,
        modifier = Modifier
            .padding(
                vertical = 4.dp,
            )
            .focusable()
            .clickable(
                enabled = isEnabled,
                onClick = { onClick() },
            )
            .kmpTestTag(testTag),
        color = ModusTheme.colors.onSurface,
        style = ModusTheme.typography.body2,
    )
}

@Composable
internal fun FieldErrorText(
    errorText: String,
    testTag: String,
    errorState: Boolean,
) {
    // Both conditions must hold, so errorState true with errorText "" renders nothing at all, not
    // an empty row.
    if (errorState && errorText.isNotEmpty()) {
        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the icon as decorative; the message itself is
            // carried by the text next to it.
            Icon(
                painter = painterResource(SharedRes.images.ic_highlight_off),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = ModusTheme.colors.onError,
            )

            ModusText(
                text = errorText,
                style = ModusTheme.typography.body2,
                color = ModusTheme.colors.onError,
                modifier = Modifier
                    .padding(start = 5.dp)
                    .kmpTestTag(testTag),
            )
        }
    }
}

@Composable
internal fun FieldWarningText(
    warningText: String,
    testTag: String,
    warningState: Boolean,
) {
    // Uses the same gating as FieldErrorText. The remembered states below exist only while this
    // branch is composed, so hiding and showing the warning again starts it collapsed.
    if (warningState && warningText.isNotEmpty()) {
        // State to manage whether the text is expanded
        var expanded by remember { mutableStateOf(false) }
        // State to track if text is truncated (has overflow)
        var hasOverflow by remember { mutableStateOf(false) }

        // Animate the chevron rotation
        val rotationAngle by animateFloatAsState(
            targetValue = if (expanded) 180f else 0f,
            label = "chevronRotation"
        )

        // Reset expansion state when warning text changes
        LaunchedEffect(warningText) {
            // A new message, which may be longer or shorter, starts collapsed at two lines instead
            // of inheriting the previous expansion.
            expanded = false
        }

        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(SharedRes.images.alert_filled),
                contentDescription = "field-warning",
                modifier = Modifier.size(24.dp),
                tint = warning,
            )

            // Text and chevron icon in a Row
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When collapsed, text longer than two lines is ellipsized and onTextLayout
                // reports hasVisualOverflow true. When expanded, maxLines is unbounded, so
                // overflow turns false; that is why shouldShowIcon also checks expanded. Without
                // it, the chevron would disappear after expanding and the text could not be
                // collapsed again.
                ModusText(
                    text = warningText,
                    style = ModusTheme.typography.body2,
                    overflow = TextOverflow.Ellipsis,
                    color = ModusTheme.colors.onSurface,
                    maxLines = if (expanded) Int.MAX_VALUE else 2,
                    onTextLayout = { textLayoutResult: TextLayoutResult ->
                        hasOverflow = textLayoutResult.hasVisualOverflow
                    },
                    modifier = Modifier
                        .weight(1f)   // ONLY fill text width
                        .kmpTestTag(testTag),
                )
                // Chevron icon that toggles expansion
                val shouldShowIcon = hasOverflow || expanded

                // The chevron is hidden with alpha 0 rather than removed, so its 24dp slot stays
                // and the text width does not jump. Its click is disabled while hidden. Rotation
                // animates from 0 to 180 degrees, pointing the chevron up when expanded.
                Icon(
                    painter = painterResource(SharedRes.images.chevron_down),
                    contentDescription = if (expanded) "collapse" else "expand",
                    modifier = Modifier
                        .size(24.dp)
                        .alpha(if (shouldShowIcon) 1f else 0f)
                        .clickable(enabled = shouldShowIcon) { expanded = !expanded }
                        .rotate(rotationAngle),
                    tint = ModusTheme.colors.onSurface,
                )
            }
        }
    }
}

@Composable
internal fun FieldTypeAttachmentIcons(
    attachmentCount: Int,
    columnName: String,
    attributeDefinitionId: String,
    raiseEvent: (event: AttributeEditorUiEvent) -> Unit,
) {
    // Only columns whose name starts with "ob_" get attachment icons. Any other column emits
    // nothing and raises no events.
    if (!columnName.startsWith("ob_")) return

    // Both callbacks pass the same column name and attribute definition id, so the event type
    // alone tells the handler whether to add or view.
    FieldAttachmentIconComposable(
        attachmentCount = attachmentCount,
        onAttachClick = {
            raiseEvent(
                AttributeEditorUiEvent.AddFieldSpecificAttachmentEvent(columnName, attributeDefinitionId),
            )
        },
        onViewClick = {
            raiseEvent(
                AttributeEditorUiEvent.ViewAttachmentClickEvent(columnName, attributeDefinitionId),
            )
        },
    )
}

@Composable
internal fun Instructions(text: String?, testTag: String) {
    // A null text renders nothing. An empty string still creates the rich text state and renders
    // it.
    text?.let {
        val richTextState = rememberRichTextState()
        // setHtml runs on every recomposition of this block, so the shown content follows the
        // current text rather than only the first value loaded into the remembered state.
        richTextState.setHtml(
            text,
        )
        BasicRichText(
            state = richTextState,
            modifier = Modifier.kmpTestTag(testTag),
        )
    }
}
