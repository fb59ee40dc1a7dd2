/*
 * Shows the fixed title and subtitle that head the speech recognition section of a lazy settings
 * list.
 */
package com.almefen.flow.ui.features.setting.pages.defaults

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.almefen.flow.ui.features.setting.components.SettingsSectionHeader

/**
 * Because it extends LazyItemScope, it can only be called inside an item block of a lazy list.
 */
@Composable
fun LazyItemScope.SpeechRecognitionHeader() {
    SettingsSectionHeader(
        title = "Speech Recognition",
        subtitle = "Configure how your voice is converted to text in real-time",
    )
}
