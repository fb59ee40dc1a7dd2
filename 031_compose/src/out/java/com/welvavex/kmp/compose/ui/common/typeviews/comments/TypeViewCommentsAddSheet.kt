/*
 * Shows a sheet where the user types a comment or reply and can mark it public or private, then
 * passes both values back to the caller. CommentsSheet owns the text and the public flag as
 * saveable state and hosts the stateless Content inside a responsive bottom sheet dialog. Content
 * draws the form and reports each edit through callbacks, and CommentsSheet writes those edits
 * back into its state. When Add is pressed, the latest flag and text go to onSave. Content also
 * focuses the text field and opens the keyboard shortly after it appears.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.delay

/**
 * Groups the sheet wrapper and its form so callers can use either the full dialog or the form on
 * its own.
 */
object TypeViewCommentsAddSheet {
    /**
     * Holds the form state and connects it to Content. It does not close itself or clear the text
     * after saving; both depend on what the caller does in onSave and onClose.
     */
    @Composable
    fun CommentsSheet(
        sheetState: SheetState,
        commentSheetTitle: String,
        showPublicPrivateToggle: Boolean,
        initialIsPublic: Boolean,
        canEditPublicPrivate: Boolean = true,
        isReply: Boolean = false,
        onClose: () -> Unit,
        onSave: (isPublic: Boolean, comment: String) -> Unit,
    ) {
        // The text starts empty each time the sheet enters composition and survives configuration
        // changes through rememberSaveable.
        var comment by rememberSaveable { mutableStateOf("") }
        // initialIsPublic is read only to seed the state. If the parameter changes later, the
        // saved value is kept and the new parameter is ignored.
        var isPublic by rememberSaveable { mutableStateOf(initialIsPublic) }

        // The dialog is always visible while this composable is composed. A dismiss only calls
        // onClose. Because onAdd's lambda is rebuilt on each recomposition, it sends the current
        // flag and text at click time.
        ResponsiveBottomSheetDialog(
            visible = true,
            sheetState = sheetState,
            title = commentSheetTitle,
            onDismissRequest = onClose,
        ) { isTablet ->
            Content(
                comment = comment,
                isPublic = isPublic,
                showPublicPrivateToggle = showPublicPrivateToggle,
                canEditPublicPrivate = canEditPublicPrivate,
                isReply = isReply,
                onCommentChange = { comment = it },
                onIsPublicChange = { isPublic = it },
                onAdd = { onSave(isPublic, comment) },
                isTablet = isTablet,
            )
        }

    }

    /**
     * A stateless form driven entirely by its parameters, so every parameter has a default. Any
     * width class other than Compact counts as a tablet; for example, a Medium window gets the
     * capped tablet layout.
     */
    @Composable
    fun Content(
        comment: String = "",
        isPublic: Boolean = false,
        showPublicPrivateToggle: Boolean = false,
        canEditPublicPrivate: Boolean = true,
        isReply: Boolean = false,
        onCommentChange: (String) -> Unit = {},
        onIsPublicChange: (Boolean) -> Unit = {},
        onAdd: () -> Unit = {},
        isTablet: Boolean = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact,
    ) {
        // The requester is remembered so the same instance stays attached to the text field across
        // recompositions.
        val focusRequester = remember { FocusRequester() }
        val keyboardController = LocalSoftwareKeyboardController.current

        // Keyed on Unit, so this runs once per entry into composition. It waits 200 ms, then
        // focuses the field and shows the keyboard. When no keyboard controller is present, only
        // focus is requested.
        LaunchedEffect(Unit) {
            delay(200)
            focusRequester.requestFocus()
            keyboardController?.show()
        }

        // On phones the column fills the height, which lets the weighted spacer push the button to
        // the bottom. On tablets the height is capped at 600 dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = ModusTheme.colors.surfaceContainerLowest,
                )
                .kmpTestTag("addCommentsFormBottomSheet")
                .then(if (!isTablet) Modifier.fillMaxHeight() else Modifier.heightIn(max = 600.dp)),
        ) {
            // When the toggle is hidden, the flag is never changed here, so the value seeded from
            // initialIsPublic is the one saved.
            if (showPublicPrivateToggle) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(SharedRes.strings.case_comments_show_in_pa),
                        color = ModusTheme.colors.modusUnselectedTint,
                        style = ModusTheme.typography.h5.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Shows yes or no to match the switch's current position.
                        Text(
                            text = if (isPublic) {
                                stringResource(SharedRes.strings.yes)
                            } else {
                                stringResource(SharedRes.strings.no)
                            },
                        )
                        // When canEditPublicPrivate is false, the switch still shows the current
                        // value but cannot be toggled, so onIsPublicChange never fires.
                        Switch(
                            checked = isPublic,
                            onCheckedChange = onIsPublicChange,
                            modifier = Modifier.padding(start = 8.dp),
                            enabled = canEditPublicPrivate,
                            colors = SwitchDefaults.colors(
                                uncheckedThumbColor = Color.White,
                                uncheckedTrackColor = ModusTheme.colors.onSurfaceContainerLowest,
                            ),
                        )
                    }
                }
            }

            // isReply only changes this label. The text and save path stay the same.
            Text(
                text = stringResource(if (isReply) SharedRes.strings.comments_label_reply else SharedRes.strings.comments_label_comment),
                color = ModusTheme.colors.modusUnselectedTint,
                style = ModusTheme.typography.h5.copy(
                    fontWeight = FontWeight.Bold,
                ),
                modifier = Modifier.padding(start = 16.dp, top = 16.dp),
            )

            // The fixed 180 dp height includes the 16 dp padding. The focus requester attached
            // here is the one targeted by the launch effect above.
            ModusOutlineTextField(
                textField = comment,
                onTextChange = onCommentChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .padding(16.dp)
                    .focusRequester(focusRequester),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Default,
                ),
                keyboardActions = KeyboardActions(onDone = {
                    keyboardController?.hide()
                }),
                maxLines = 5,
            )

            // Takes up the leftover height, so the button sits at the bottom when the column fills
            // the screen.
            Spacer(modifier = Modifier.weight(1f))
            // The divider that separates the button from the form appears only in the phone
            // layout.
            if (!isTablet) {
                HorizontalDivider(
                    thickness = Dp.Hairline,
                    color = ModusTheme.colors.modusDividerColor,
                )
            }
            // Enabled as soon as the text is non-empty. Whitespace counts, so a single space
            // enables Add.
            ModusButton(
                text(SharedRes.strings.add),
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .kmpTestTag("addCommentButton"),
                enabled = comment.isNotEmpty(),
                onClick = onAdd,
            )
        }
    }
}
