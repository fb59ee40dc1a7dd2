/*
 * Builds the default-settings screen from four view models, each of which owns its own state and
 * dialog visibility. DefaultsPage collects their state flows, sends the initial load events once,
 * and forwards AI ShowToast effects to the shared snackbar host. It then hands plain state values
 * and event callbacks to the stateless DefaultsContent. DefaultsContent builds a lazy list of
 * cards, chosen by platform capability and by the features of the current speech-to-text provider,
 * and shows each dialog while its owning state says so. The file also holds a focus-aware text
 * field, a standalone AI enhancement card, and a brightness helper that the text field uses to
 * detect a dark theme.
 */
package com.almefen.flow.ui.features.setting.pages.defaults

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.domain.audio.enums.SONIOX_SUPPORTED_LANGUAGE_CODES
import com.almefen.flow.core.domain.audio.enums.SpeechToTextFeature
import com.almefen.flow.core.domain.audio.enums.SpeechToTextProvider
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingEffect
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingEvent
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingState
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysEvent
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysState
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysViewModel
import com.almefen.flow.core.presentation.features.setting.language.LanguageEvent
import com.almefen.flow.core.presentation.features.setting.language.LanguageState
import com.almefen.flow.core.presentation.features.setting.language.LanguageViewModel
import com.almefen.flow.core.presentation.features.setting.microphone.MicrophoneEvent
import com.almefen.flow.core.presentation.features.setting.microphone.MicrophoneState
import com.almefen.flow.core.presentation.features.setting.microphone.MicrophoneViewModel
import com.almefen.flow.core.presentation.platform.capabilities.PlatformCapabilities
import com.almefen.flow.ui.features.root.LocalSnackbarHostState
import com.almefen.flow.ui.features.setting.components.SettingsActionCard
import com.almefen.flow.ui.features.setting.components.SettingsDropdownCard
import com.almefen.flow.ui.features.setting.components.SettingsToggleCard
import com.almefen.flow.ui.features.setting.hotkeys.HotkeysDialog
import com.almefen.flow.ui.features.setting.hotkeys.getSelectedLanguagesDescription
import com.almefen.flow.ui.features.setting.language.LanguagePickerDialog
import com.almefen.flow.ui.features.setting.language.LanguageSelectionDialog
import com.almefen.flow.ui.features.setting.microphone.MicrophoneSelectionDialog
import com.almefen.flow.ui.foundation.components.custom.GradientSwitch
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Default Settings Page combining hotkeys, microphone, and language settings in a card-based layout.
 *
 * @param aiProcessingViewModel ViewModel for the AI processing settings
 * @param hotkeysViewModel ViewModel for global hotkeys settings
 * @param microphoneViewModel ViewModel for microphone selection
 * @param languageViewModel ViewModel for default language management
 */
@Composable
fun DefaultsPage(
    aiProcessingViewModel: AiProcessingViewModel,
    hotkeysViewModel: HotkeysViewModel = koinViewModel(),
    microphoneViewModel: MicrophoneViewModel = koinViewModel(),
    languageViewModel: LanguageViewModel = koinViewModel(),
    platformCapabilities: PlatformCapabilities = koinInject()
) {
    // Each collectAsStateWithLifecycle read is delegated, so every new emission recomposes the
    // page, and collection pauses while the lifecycle is below STARTED.
    val aiState by aiProcessingViewModel.state.collectAsStateWithLifecycle()
    val hotkeysState by hotkeysViewModel.state.collectAsStateWithLifecycle()
    val languageState by languageViewModel.state.collectAsStateWithLifecycle()
    val microphoneState by microphoneViewModel.state.collectAsStateWithLifecycle()

    // Read during composition so the effect below can capture the host supplied by the root's
    // composition local.
    val snackbarHostState = LocalSnackbarHostState.current

    // Initialize the ViewModels when composable enters composition
    LaunchedEffect(Unit) {
        // The Unit key runs this block once each time the page enters composition, so leaving the
        // page and returning sends these three load events again.
        hotkeysViewModel.onEvent(HotkeysEvent.Initialize)
        microphoneViewModel.onEvent(MicrophoneEvent.LoadMicrophones)
        languageViewModel.onEvent(LanguageEvent.LoadLanguages)
    }

    // Snackbar integration
    LaunchedEffect(aiProcessingViewModel) {
        // The effect is keyed on the view model instance, so passing a different instance cancels
        // this collection and starts a new one on the new instance.
        aiProcessingViewModel.effect.collect { effect ->
            if (effect is AiProcessingEffect.ShowToast) {
                // showSnackbar suspends until the snackbar is dismissed, so later effects wait and
                // are shown one at a time. Effects other than ShowToast are ignored here.
                snackbarHostState.showSnackbar(effect.message)
            }
        }
    }

    // DefaultsContent receives only values and method references, so it depends on no view model
    // type, and every user action reaches a view model through one of these four onEvent
    // callbacks.
    DefaultsContent(
        aiProcessingState = aiState,
        hotkeysState = hotkeysState,
        microphoneState = microphoneState,
        languageState = languageState,
        supportsHotkeyTrigger = platformCapabilities.supportsHotkeyTrigger,
        onAiProcessingEvent = aiProcessingViewModel::onEvent,
        onHotkeysEvent = hotkeysViewModel::onEvent,
        onMicrophoneEvent = microphoneViewModel::onEvent,
        onLanguageEvent = languageViewModel::onEvent
    )
}

/**
 * Renders the card list and then, outside the list, whichever dialogs their state flags request.
 * The conditions are evaluated on every recomposition, so cards appear and disappear as soon as
 * the provider or translation state changes.
 */
@Composable
private fun DefaultsContent(
    aiProcessingState: AiProcessingState,
    hotkeysState: HotkeysState,
    microphoneState: MicrophoneState,
    languageState: LanguageState,
    supportsHotkeyTrigger: Boolean,
    onAiProcessingEvent: (AiProcessingEvent) -> Unit,
    onHotkeysEvent: (HotkeysEvent) -> Unit,
    onMicrophoneEvent: (MicrophoneEvent) -> Unit,
    onLanguageEvent: (LanguageEvent) -> Unit
) {
    // The outer 16 dp padding surrounds the whole list, and the dialogs below are emitted outside
    // this Column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        // spacedBy puts 24 dp between every pair of items, including on both sides of the divider
        // item. The bottom content padding keeps the last card off the edge when the list is
        // scrolled to its end.
        LazyColumn(
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Keyboard Shortcuts Card — only on platforms with hotkey capture
            if (supportsHotkeyTrigger) {
                // Items have no keys, so LazyColumn identifies them by position, and a conditional
                // card appearing or disappearing shifts the positions of every item after it.
                item {
                    SettingsActionCard(
                        title = "Set default keyboard shortcuts",
                        description = "Click on the boxes below to assign you hotkeys.",
                        actionButtonText = "Change",
                        onActionClick = { onHotkeysEvent(HotkeysEvent.ShowHotkeysDialog) }
                    )
                }
            }

            // Microphone Card
            item {
                // When selectedMicrophone is null, because nothing has been chosen yet or the load
                // has not finished, the fixed fallback text is shown instead of a device name.
                SettingsActionCard(
                    title = "Set default microphone",
                    description = microphoneState.selectedMicrophone?.name
                        ?: "Build-in mic (recommended)",
                    actionButtonText = "Change",
                    onActionClick = { onMicrophoneEvent(MicrophoneEvent.ShowDialog) }
                )
            }

            // Separator before the speech settings
            item {
                HorizontalDivider()
            }

            // Speech-to-Text Provider Card
            item {
                // The options are every enum entry in declaration order. Choosing one only sends
                // ChangeSpeechToTextProvider, so the card and the feature-dependent toggles below
                // change only after the view model emits a new provider.
                SettingsDropdownCard(
                    title = "Speech-to-Text Provider",
                    description = "Choose the engine that powers your voice recognition",
                    options = SpeechToTextProvider.entries,
                    selectedOption = aiProcessingState.speechToTextProvider,
                    onOptionSelected = { onAiProcessingEvent(AiProcessingEvent.ChangeSpeechToTextProvider(it)) },
                    optionLabel = {
                        when (it) {
                            // The when has no else branch, so adding a SpeechToTextProvider entry
                            // stops compilation until a label is added here.
                            SpeechToTextProvider.DEEPGRAM -> "Oravo Basic"
                            SpeechToTextProvider.SONIOX -> "Oravo Pro"
                        }
                    }
                )
            }

            // Default Language Card
            item {
                // The description is derived from the whole language state by the
                // getSelectedLanguagesDescription extension.
                SettingsActionCard(
                    title = "Input Dictation language(s)",
                    description = languageState.getSelectedLanguagesDescription(),
                    actionButtonText = "Change",
                    onActionClick = { onLanguageEvent(LanguageEvent.ShowDialog) }
                )
            }

            // Live Transcription Toggle
            item {
                // The toggle events carry no value: the view model flips its own flag, and the
                // switch reflects the change only after the new state arrives.
                SettingsToggleCard(
                    title = "Live Transcription",
                    description = "Paste text as you speak, word by word, instead of waiting until you stop recording",
                    isChecked = aiProcessingState.liveTranscription,
                    onToggleChange = { onAiProcessingEvent(AiProcessingEvent.ToggleLiveTranscription) }
                )
            }

            // Smart formatting Toggle
            if (aiProcessingState.speechToTextProvider.supports(SpeechToTextFeature.SMART_FORMAT)) {
                // Shown only while the current provider supports SMART_FORMAT. Hiding the card
                // sends no event, so the stored smartFormat value is kept and becomes visible
                // again if the provider switches back.
                item {
                    SettingsToggleCard(
                        title = "Smart formatting",
                        description = "Automatically formats your dictation",
                        isChecked = aiProcessingState.smartFormat,
                        onToggleChange = { onAiProcessingEvent(AiProcessingEvent.ToggleSmartFormat) }
                    )
                }
            }

            // Speaker Identification Toggle
            if (aiProcessingState.speechToTextProvider.supports(SpeechToTextFeature.SPEAKER_DIARIZATION)) {
                // Follows the same rule for SPEAKER_DIARIZATION: when the card is absent,
                // speakerDiarization keeps whatever value it last had.
                item {
                    SettingsToggleCard(
                        title = "Speaker Identification",
                        description = "Distinguish between different speakers in conversations and meetings",
                        isChecked = aiProcessingState.speakerDiarization,
                        onToggleChange = { onAiProcessingEvent(AiProcessingEvent.ToggleSpeakerDiarization) }
                    )
                }
            }

            // The target-language card is nested inside this check, so it appears only when the
            // provider supports TRANSLATION and enableTranslation is also true.
            if (aiProcessingState.speechToTextProvider.supports(SpeechToTextFeature.TRANSLATION)) {
                // Real-time Translation Toggle
                item {
                    SettingsToggleCard(
                        title = "Real-time Translation",
                        description = "Translate speech to another language as you speak",
                        isChecked = aiProcessingState.enableTranslation,
                        onToggleChange = { onAiProcessingEvent(AiProcessingEvent.ToggleTranslation) }
                    )
                }

                // Translation Target Language
                if (aiProcessingState.enableTranslation) {
                    // The button label shows the chosen target as its flag followed by its name,
                    // for example the flag and "Spanish", or "Choose" while
                    // translationTargetLanguage is null.
                    item {
                        SettingsActionCard(
                            title = "Target Language",
                            description = "Select the language to translate into",
                            actionButtonText = aiProcessingState.translationTargetLanguage?.let { "${it.flag} ${it.name}" } ?: "Choose",
                            onActionClick = { onAiProcessingEvent(AiProcessingEvent.ShowLanguageDialog) }
                        )
                    }
                }
            }

            // AI Enhancement Toggle
            item {
                // Shown regardless of provider and always last in the list.
                SettingsToggleCard(
                    title = "AI Enhancement",
                    description = "Enhance transcriptions with context-aware AI processing",
                    isChecked = aiProcessingState.aiEnhancement,
                    onToggleChange = { onAiProcessingEvent(AiProcessingEvent.ToggleAiEnhancement) }
                )
            }
        }
    }

    // Show dialogs when needed
    if (hotkeysState.showHotkeysDialog) {
        // Each dialog is composed while its state flag is true. Closing one sends a hide event to
        // its view model rather than changing any local state.
        HotkeysDialog(
            state = hotkeysState,
            onEvent = onHotkeysEvent
        )
    }

    if (microphoneState.showDialog) {
        // The dialog is driven by temporarySelection, so each pick is a SelectMicrophone event
        // that updates the view model. Confirm sends SaveSelection, while dismiss sends
        // HideDialog.
        MicrophoneSelectionDialog(
            microphones = microphoneState.availableMicrophones,
            selectedMicrophone = microphoneState.temporarySelection,
            onMicrophoneSelected = { onMicrophoneEvent(MicrophoneEvent.SelectMicrophone(it)) },
            onDismiss = { onMicrophoneEvent(MicrophoneEvent.HideDialog) },
            onConfirm = { onMicrophoneEvent(MicrophoneEvent.SaveSelection) }
        )
    }

    if (languageState.showDialog) {
        // The choice of list depends only on enableTranslation. When it is true, only languages
        // whose code is in SONIOX_SUPPORTED_LANGUAGE_CODES are offered; the filter keeps their
        // order, and it yields an empty list if none match.
        val availableLanguages = if (aiProcessingState.enableTranslation) {
            languageState.allLanguages.filter { it.code in SONIOX_SUPPORTED_LANGUAGE_CODES }
        } else {
            languageState.allLanguages
        }

        // Selected codes and auto-detect are both read from the temporary fields of the language
        // state, and every change goes back as an event, so the dialog keeps no selection of its
        // own.
        LanguageSelectionDialog(
            availableLanguages = availableLanguages,
            selectedLanguageCodes = languageState.temporarySelection,
            autoDetectEnabled = languageState.temporaryAutoDetect,
            onLanguageToggle = { language ->
                onLanguageEvent(LanguageEvent.ToggleLanguageSelection(language))
            },
            onAutoDetectToggle = { enabled ->
                onLanguageEvent(LanguageEvent.ToggleAutoDetect(enabled))
            },
            onDismiss = { onLanguageEvent(LanguageEvent.HideDialog) },
            onConfirm = { onLanguageEvent(LanguageEvent.SaveSelection) }
        )
    }

    if (aiProcessingState.showLanguagePickerDialog) {
        // The target-language picker is always limited to SONIOX_SUPPORTED_LANGUAGE_CODES,
        // whatever the translation flag says, and the list is recomputed on each recomposition
        // while the dialog is open.
        val sonioxLanguages = languageState.allLanguages.filter { it.code in SONIOX_SUPPORTED_LANGUAGE_CODES }
        // Picking a language sends ChangeTranslationTargetLanguage, and dismissing sends
        // HideLanguageDialog; whether a pick also closes the dialog is up to the view model.
        LanguagePickerDialog(
            availableLanguages = sonioxLanguages,
            selectedLanguage = aiProcessingState.translationTargetLanguage,
            onLanguageSelected = { lang -> onAiProcessingEvent(AiProcessingEvent.ChangeTranslationTargetLanguage(lang)) },
            onDismiss = { onAiProcessingEvent(AiProcessingEvent.HideLanguageDialog) }
        )
    }
}

/**
 * A standard, reusable text field component with a customizable,
 * theme-aware focus effect.
 *
 * @param value The current text value of the field.
 * @param onValueChange Callback for when text changes.
 * @param placeholder Text to display when the field is empty.
 * @param modifier Modifier for the text field's outer container.
 * @param borderColor Not used; the border color follows focus and theme.
 * @param backgroundColor The static background color when unfocused.
 * @param singleLine Whether the text field should be single line.
 */
@Composable
fun CustomTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    borderColor: Color = Color.Gray,
    backgroundColor: Color = Color.Transparent,
    singleLine: Boolean = false,
    minHeight: Dp = 44.dp
) {
    // remember keeps one interaction source across recompositions. The field reports focus changes
    // into it, and collectIsFocusedAsState turns them into the isFocused state that drives the
    // colors below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // The theme counts as dark when the weighted RGB brightness of its background is below 0.5.
    // For example, a background of 0.1 on every channel gives 0.1 and counts as dark, while pure
    // white gives 1.0 and counts as light.
    val isDarkTheme = AppTheme.colorScheme.background.luminance() < 0.5f
    // The focused border color is the same fixed color in both light and dark themes.
    val focusedBorderColor = Color(0xFF1877F2)

    // Focus takes priority over theme. When unfocused, the border is translucent white on a dark
    // theme and translucent gray on a light one.
    val finalBorderColor = when {
        isFocused -> focusedBorderColor
        isDarkTheme -> Color.White.copy(alpha = 0.25f)
        else -> Color.Gray.copy(alpha = 0.3f)
    }

    // The background changes only when the field is focused and the theme is dark; in every other
    // case it is the backgroundColor argument, which defaults to transparent.
    val finalBackgroundColor = if (isFocused && isDarkTheme) {
        Color.White.copy(alpha = 0.05f)
    } else {
        backgroundColor
    }

    // The caller's modifier is applied first. The background and border are then drawn on the same
    // 8 dp rounded shape, and the padding comes last, so the text sits 14 dp and 10 dp inside the
    // border. The border also thickens from 1 dp to 1.5 dp while focused.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .defaultMinSize(minHeight = minHeight)
            .background(
                color = finalBackgroundColor,
                shape = RoundedCornerShape(8.dp)
            )
            .border(
                width = if (isFocused) 1.5.dp else 1.dp,
                color = finalBorderColor,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
        textStyle = MaterialTheme.typography.bodyMedium.copy(
            color = AppTheme.colorScheme.onSurface,
            fontSize = 14.sp
        ),
        singleLine = singleLine,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder is drawn only while the value is empty, in the same Box and
                // beneath the real text. innerTextField must still be called in every case,
                // because it is the part that shows and edits the text.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = AppTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                        fontSize = 14.sp,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                innerTextField()
            }
        }
    )
}

/**
 * A self-contained card for the AI enhancement setting: it shows state.aiEnhancement and sends
 * ToggleAiEnhancement, the same event as the toggle card in the list.
 */
@Composable
fun AiEnhancementCard(
    state: AiProcessingState,
    onEvent: (AiProcessingEvent) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = AppTheme.colorScheme.surface)
    ) {
        // The Box holds a single Column, so its TopStart alignment only places that Column at the
        // card's top-left.
        Box(contentAlignment = Alignment.TopStart) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = "AI Enhancement",
                    style = MaterialTheme.typography.titleSmall.copy(
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = AppTheme.colorScheme.onSurface
                )
                // The description uses 40% alpha of onSurface, which matches the placeholder color
                // in CustomTextField.
                Text(
                    text = "Enhance transcriptions with context-aware AI processing",
                    modifier = Modifier
                        .padding(top = 4.dp),
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = 12.sp
                    ),
                    color = AppTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                )

                // Inside the Column, align(Alignment.End) puts the switch on the right, below the
                // two texts. The new checked value is ignored, and a toggle event is sent instead,
                // so the view model decides the result.
                GradientSwitch(
                    checked = state.aiEnhancement,
                    onCheckedChange = { onEvent(AiProcessingEvent.ToggleAiEnhancement) },
                    modifier = Modifier.align(Alignment.End)
                )
            }
        }
    }
}

// Perceived brightness from the weighted RGB channels
private fun Color.luminance(): Float =
    0.299f * red + 0.587f * green + 0.114f * blue
