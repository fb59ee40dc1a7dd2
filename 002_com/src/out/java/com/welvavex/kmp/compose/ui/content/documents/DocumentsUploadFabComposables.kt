/*
 * Shows a floating add button that, when toggled, expands into a vertical stack of document-add
 * action buttons above it. One remembered flag, isMenuExpanded, drives both: the main button flips
 * it, and picking an action reports that action through onClick and then collapses the menu. The
 * offered actions are the DocumentAddAction values in reverse order, with voice memo always
 * removed, camera and video removed on desktop, and project document removed unless the caller
 * allows it.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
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

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun DocumentsUploadFAB(
    modifier: Modifier = Modifier,
    showProjectDocumentOption: Boolean,
    onClick: (DocumentAddAction) -> Unit
) {
    // The menu starts collapsed and the flag lives only inside this composable, so the caller
    // cannot open or close it.
    var isMenuExpanded by remember { mutableStateOf(false) }
    // Filling the space with End/Bottom alignment pins everything to the bottom-right corner, so
    // the action buttons stack upward from the main button.
    Column(modifier = modifier.fillMaxSize(), horizontalAlignment= Alignment.End, verticalArrangement = Arrangement.Bottom) {
        if (isMenuExpanded){
            // Reversing puts the last enum value at the top and the first enum value nearest the
            // main button.
            var actions = DocumentAddAction.values().reversed().filter { it != DocumentAddAction.VOICE_MEMO }

            // Camera and video capture are not offered on desktop
            if (PLATFORM_NAME == PlatformName.DESKTOP) {
                actions = actions.filter { it != DocumentAddAction.CAMERA && it != DocumentAddAction.VIDEO }
            }

            if (!showProjectDocumentOption) {
                // For example, on desktop without this option, only actions other than voice memo,
                // camera, video and project document remain.
                actions = actions.filter { it != DocumentAddAction.PROJECT_DOCUMENT }
            }
            actions.forEach {
                ModusFloatingActionButton(
                    text = stringResource(it.title()),
                    icon = it.imageResource(),
                    size = ButtonSize.DEFAULT,
                    style = FloatingActionButtonStyle.TERTIARY,
                    onClick = {
                        onClick.invoke(it)
                        isMenuExpanded = false
                    }
                )
                // The spacer also follows the last action, which keeps an 8dp gap above the main
                // button.
                Spacer(modifier = Modifier.size(8.dp))
            }
        }
        // Any width class other than Compact, such as Medium or Expanded, counts as a tablet here.
        val isTablet = !calculateWindowSizeClass().widthSizeClass.equals(WindowWidthSizeClass.Compact)
        if (!isTablet){
            ModusFloatingActionIconButton(
                icon = Icons.Filled.Add,
                modifier = Modifier.kmpTestTag("documentsAddFabButton"),
                tooltip = stringResource(SharedRes.strings.document_new),
                onClick = { isMenuExpanded = !isMenuExpanded }
            )
        } else {
            // Wider windows get a labeled button; both variants share the same test tag, so tests
            // find either one.
            ModusFloatingActionButton(
                text = stringResource(SharedRes.strings.document_new),
                icon = Icons.Filled.Add,
                modifier = Modifier.kmpTestTag("documentsAddFabButton"),
                onClick = { isMenuExpanded = !isMenuExpanded }
            )
        }
    }
}
