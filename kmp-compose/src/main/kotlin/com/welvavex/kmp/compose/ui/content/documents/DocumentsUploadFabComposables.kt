/*
 * Shows a floating add button anchored to the bottom-end corner that toggles a stacked menu of
 * document-add actions above it. The menu lists every DocumentAddAction except voice memo, drops
 * camera and video on desktop, and drops the project-document entry unless
 * showProjectDocumentOption is true. Picking an entry passes it to onClick and then collapses the
 * menu. The toggle is icon-only on compact widths and shows a text label on wider windows.
 */
@file:OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class)

package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.stringResource

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

@Composable
fun DocumentsUploadFAB(
    modifier: Modifier = Modifier,
    showProjectDocumentOption: Boolean,
    onClick: (DocumentAddAction) -> Unit,
) {
    // Menu state is local to this composable, so callers cannot open or close the menu directly.
    var isMenuExpanded by remember { mutableStateOf(false) }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.End,
    ) {
        if (isMenuExpanded) {
            // Reversing puts the last-declared action at the top of the stack and the first one
            // just above the toggle. For constants A, B, C the menu reads C, B, A from top to
            // bottom.
            var actions = DocumentAddAction.values().reversed().filter { action ->
                action != DocumentAddAction.VOICE_MEMO
            }
            // Camera and video capture are not offered on desktop
            if (PLATFORM_NAME == PlatformName.DESKTOP) {
                // Each filter narrows the previous result, so the exclusions add up.
                actions = actions.filter { action ->
                    action != DocumentAddAction.CAMERA && action != DocumentAddAction.VIDEO
                }
            }
            if (!showProjectDocumentOption) {
                actions = actions.filter { action ->
                    action != DocumentAddAction.PROJECT_DOCUMENT
                }
            }
            actions.forEach { action ->
                ModusFloatingActionButton(
                    text = stringResource(action.title()),
                    leftImageResource = action.imageResource(),
                    size = ButtonSize.DEFAULT,
                    style = FloatingActionButtonStyle.TERTIARY,
                    onClick = remember(onClick, action.ordinal) {
                        {
                            // The callback runs before the menu collapses.
                            onClick(action)
                            isMenuExpanded = false
                        }
                    },
                )
                // The spacer also follows the last entry, leaving an 8 dp gap above the toggle.
                Spacer(Modifier.size(8.dp))
            }
        }

        // Both Medium and Expanded widths count as tablet here.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        if (!isTablet) {
            ModusFloatingActionIconButton(
                icon = Icons.Filled.Add,
                modifier = Modifier.kmpTestTag("documentsAddFabButton"),
                contentDescription = stringResource(SharedRes.strings.document_new),
                onClick = remember {
                    {
                        // Flips the shared menu state.
                        isMenuExpanded = !isMenuExpanded
                    }
                }
            )
        } else {
            ModusFloatingActionButton(
                text = stringResource(SharedRes.strings.document_new),
                modifier = Modifier.kmpTestTag("documentsAddFabButton"),
                leftIcon = Icons.Filled.Add,
                onClick = remember {
                    {
                        // Same toggle as the compact button.
                        isMenuExpanded = !isMenuExpanded
                    }
                }
            )
        }
    }
}
