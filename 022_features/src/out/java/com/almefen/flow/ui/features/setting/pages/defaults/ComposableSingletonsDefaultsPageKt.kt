package com.almefen.flow.ui.features.setting.pages.defaults

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.almefen.flow.ui.features.setting.components.SettingsSectionHeader

// Section header for the speech recognition settings
internal val speechRecognitionHeaderItem: @Composable LazyItemScope.() -> Unit = { SettingsSectionHeader("Speech Recognition", "Configure how your voice is converted to text in real-time") }
