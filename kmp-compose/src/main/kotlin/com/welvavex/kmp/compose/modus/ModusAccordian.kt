/*
 * Draws two header rows for collapsible sections in the Modus theme. ModusAccordionWithCheckBox
 * shows an optional checkbox, logo and title with a chevron that turns with a local expanded flag,
 * and reports checkbox and header taps through callbacks. Any content passed in is laid out below
 * the header whatever the expanded flag says, so the caller decides what to show by what it
 * passes. ModusAccordion is a bordered header with text and a fixed chevron that only forwards
 * taps to onClick.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

@Composable
public fun ModusAccordionWithCheckBox(
    mainTitle: String?,
    testTagKey: String,
    logo: ImageResource? = null,
    size: AccordionSize = AccordionSize.DEFAULT,
    isExpanded: Boolean,
    enabled: Boolean = true,
    showSelectableIcon: Boolean = true,
    isCategoryChecked: Boolean,
    updateCheckedChange: (Boolean) -> Unit,
    updateExpandedEvent: () -> Unit,
    content: @Composable (() -> Unit)? = null
) {
    // The state is seeded from isExpanded. remember is keyed on it, so a later isExpanded value
    // from the caller reseeds the state.
    var expanded by remember(isExpanded) { mutableStateOf(isExpanded) }

    // Turns the chevron half a turn when expanded and back when collapsed, easing between 0 and
    // 180 degrees rather than jumping.
    val rotation by animateFloatAsState(if (expanded) 180f else 0f)

    Column(
        Modifier.fillMaxWidth()
            .background(ModusTheme.colors.surface)
    ) {
        // Because clickable comes after the horizontal padding, taps in the 12dp side margins fall
        // outside its area; ModusAccordion applies clickable before its padding instead.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = size.height)
                .padding(horizontal = 12.dp)
                .clickable {
                    // The local state toggles before updateExpandedEvent runs, so the chevron flips even if
                    // the caller does nothing.
                    expanded = !expanded
                    // The callback gets no argument, so the caller learns only that a toggle
                    // happened; if it answers by flipping isExpanded, remember reseeds with a
                    // value that matches the local state.
                    updateExpandedEvent()
                }
                .kmpTestTag(testTagKey),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox shows only for categories that can be selected.
            if (showSelectableIcon) ModusCheckbox(
                modifier = Modifier.wrapContentSize().alpha(if (enabled) 1f else ContentAlpha.disabled),
                text = null,
                enabled = enabled,
                checked = isCategoryChecked,
                onCheckedChange = updateCheckedChange,
                testTag = "categoryItemCheckbox"
            )
            // A null logo draws nothing; otherwise the image is tinted onSurface at 24dp.
            logo?.let {
                Icon(painter = painterResource(it), contentDescription = null, tint = ModusTheme.colors.onSurface, modifier = Modifier.size(24.dp))
            }
            // With weight(1f) the title fills the free width and pushes the chevron to the row's
            // end; when the title is null or empty there is no filler, so the chevron sits right
            // after the checkbox or logo.
            if (!mainTitle.isNullOrEmpty()) {
                Text(
                    text = mainTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.subHeader,
                    modifier = Modifier.weight(1f).padding(end = 5.dp)
                )
            }
            Icon(
                painter = painterResource(SharedRes.images.chevron_down),
                contentDescription = "Accordion Drop-Down Arrow",
                tint = ModusTheme.colors.onSurface,
                modifier = Modifier.size(45.dp)
                    .padding(8.dp)
                    .rotate(rotation)
                    .kmpTestTag("expandAndCollapseButton")
            )
        }
        // Content is indented 23dp at the start and 8dp at the end and aligned to the top of its
        // row.
        content?.let {
            Row(Modifier.fillMaxWidth().padding(start = 23.dp, end = 8.dp), verticalAlignment = Alignment.Top) {
                it()
            }
        }
    }
}

@Composable
public fun ModusAccordion(
    modifier: Modifier,
    buttonText: String? = "",
    size: AccordionSize = AccordionSize.DEFAULT,
    onClick: () -> Unit,
) {
    // The caller's modifier is applied before fillMaxWidth and the surface background, so its own
    // size or padding settings take effect first.
    Column(
        modifier.fillMaxWidth()
            .background(ModusTheme.colors.surface)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = size.height)
                .border(1.dp, ModusTheme.colors.secondary, RoundedCornerShape(4.dp))
                .clickable {
                    // No expanded state is kept here, so a tap changes nothing on screen unless
                    // the caller reacts to onClick.
                    onClick.invoke()
                }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Null text is drawn as an empty string, and null or empty text uses the muted
            // onSurfaceVariant colour. With the default buttonText of "", the row shows no text
            // and would use that muted colour.
            Text(
                text = buttonText ?: "",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = if (buttonText.isNullOrEmpty()) ModusTheme.colors.onSurfaceVariant else ModusTheme.colors.onSurface,
                style = ModusTheme.typography.subHeader,
                modifier = Modifier.weight(1f).padding(end = 5.dp)
            )
            // This chevron has no rotation and no test tag, so it always stays in the same
            // position.
            Icon(
                painter = painterResource(SharedRes.images.chevron_down),
                contentDescription = "Accordion Drop-Down Arrow",
                tint = ModusTheme.colors.onSurface,
                modifier = Modifier.size(45.dp)
                    .padding(8.dp),
            )
        }
    }
}
