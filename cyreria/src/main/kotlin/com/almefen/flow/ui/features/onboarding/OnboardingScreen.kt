/*
 * Renders the onboarding flow as a chat-style screen whose bottom action area changes with the
 * current onboarding step. OnboardingScreen collects the view model's state and its permission
 * flow state, passes one-off effects to a collector built from the root navigation controller, and
 * hands both states to OnboardingContent. Every user action becomes an OnboardingEvent sent back
 * through a single onEvent callback, so the composables here hold no onboarding logic of their
 * own. OnboardingActions picks the buttons for each step and, until the flow is completed, draws a
 * row of progress dots whose count depends on how many permissions the permission flow reports.
 */
package com.almefen.flow.ui.features.onboarding

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.presentation.features.onboarding.OnboardingEvent
import com.almefen.flow.core.presentation.features.onboarding.OnboardingState
import com.almefen.flow.core.presentation.features.onboarding.OnboardingStep
import com.almefen.flow.core.presentation.features.onboarding.OnboardingViewModel
import com.almefen.flow.core.presentation.features.permission.flow.PermissionFlowState
import com.almefen.flow.ui.features.chat.ChatMessageLayout
import com.almefen.flow.ui.features.permission.PermissionFlowActions
import com.almefen.flow.ui.features.permission.PermissionProminentDisclosureSheet
import com.almefen.flow.ui.features.root.localRootNavController
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.check_small
import com.almefen.flow.ui.foundation.resources.fiber_smart_record
import com.almefen.flow.ui.foundation.resources.ic_microphone
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Entry point. The view model comes from Koin by default, and a caller or preview can pass one in
 * instead.
 */
@Composable
fun OnboardingScreen(
    viewModel: OnboardingViewModel = koinViewModel(),
) {
    // Both flows are collected with the lifecycle, so collection pauses while the screen is below
    // the started state and each new value recomposes the content.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val permissionState by viewModel.permissionFlow.state.collectAsStateWithLifecycle()
    // Read here, outside the effect, because composition locals can only be read during
    // composition.
    val rootNavController = localRootNavController.current
    // Keyed on the effect flow, so collection starts once when the screen enters composition and
    // restarts only if the view model exposes a different flow instance. It is cancelled when the
    // screen leaves.
    LaunchedEffect(viewModel.effect) {
        viewModel.effect.collect(OnboardingEffectCollector(rootNavController))
    }
    // Passes a method reference so every child reports actions through the view model's single
    // onEvent entry point.
    OnboardingContent(
        state = state,
        permissionState = permissionState,
        onEvent = viewModel::onEvent,
    )
}

/**
 * Stateless: it takes values that are already collected, which keeps it independent of the view
 * model.
 */
@Composable
private fun OnboardingContent(
    state: OnboardingState,
    permissionState: PermissionFlowState,
    onEvent: (OnboardingEvent) -> Unit,
) {
    // The chat layout shows state.messages with the header above them and the step-dependent
    // buttons supplied through the actions slot.
    ChatMessageLayout(
        messages = state.messages,
        header = { OnboardingHeader() },
        actions = {
            OnboardingActions(
                step = state.step,
                permissionState = permissionState,
                isProcessing = state.isProcessing,
                availableMicrophones = state.availableMicrophones,
                selectedMicrophone = state.selectedMicrophone,
                isLoadingMicrophones = state.isLoadingMicrophones,
                onEvent = onEvent,
            )
        },
    )

    // The disclosure sheet is composed only while the permission flow names a permission that
    // needs prominent disclosure. Accepting or declining is reported as an event, and the sheet
    // goes away once that property turns null again.
    permissionState.prominentDisclosurePermission?.let { permission ->
        PermissionProminentDisclosureSheet(
            permission = permission,
            onAccept = { onEvent(OnboardingEvent.AcceptPermissionDisclosure) },
            onDecline = { onEvent(OnboardingEvent.DismissPermissionDisclosure) },
        )
    }
}

/**
 * Static brand header with no parameters or state.
 */
@Composable
fun OnboardingHeader() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 4 dp top padding inside the 24 dp size shifts the drawn logo down relative to
            // the wordmark.
            Icon(
                painter = painterResource(Res.drawable.fiber_smart_record),
                contentDescription = "Logo",
                modifier = Modifier
                    .size(24.dp)
                    .padding(top = 4.dp),
                tint = AppTheme.colorScheme.onSurface,
            )
            // Aligned by its baseline inside the row, while the icon stays vertically centred.
            Text(
                text = "oravo",
                modifier = Modifier.alignByBaseline(),
                color = AppTheme.colorScheme.onSurface,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The tagline uses onBackground at 40% alpha so it reads as secondary to the name.
        Text(
            text = "Speech to Text Assistant",
            color = AppTheme.colorScheme.onBackground.copy(alpha = 0.4f),
            fontSize = 14.sp,
        )
    }
}

// ================================
//  Unified Action Buttons
// ================================

@Composable
fun OnboardingActions(
    step: OnboardingStep,
    permissionState: PermissionFlowState,
    isProcessing: Boolean,
    availableMicrophones: List<Microphone>,
    selectedMicrophone: Microphone?,
    isLoadingMicrophones: Boolean,
    onEvent: (OnboardingEvent) -> Unit,
) {
    // Lays out the buttons for the current step and then the progress dots, 10 dp apart and
    // centred. The step decides which callbacks exist, so only events valid for that step can be
    // sent.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The when is over the OnboardingStep enum, so adding a step makes the compiler require a
        // branch here.
        when (step) {
            OnboardingStep.WELCOME -> {
                ActionButton(
                    text = "Get Started",
                    onClick = { onEvent(OnboardingEvent.ContinueWelcome) },
                )
            }

            // The permission step hands its whole button set to PermissionFlowActions and maps
            // each of its four callbacks onto the matching onboarding event.
            OnboardingStep.PERMISSIONS -> {
                PermissionFlowActions(
                    state = permissionState,
                    onRequestCurrent = { onEvent(OnboardingEvent.RequestCurrentPermission) },
                    onOpenSettings = { onEvent(OnboardingEvent.OpenSettings) },
                    onSkip = { onEvent(OnboardingEvent.SkipCurrentPermission) },
                    onContinue = { onEvent(OnboardingEvent.ContinuePermissionFlow) },
                )
            }

            // Selection sends SelectMicrophone with either a microphone or null, and null clears
            // the choice.
            OnboardingStep.MICROPHONE_SELECTION -> {
                MicrophoneSelectionActions(
                    microphones = availableMicrophones,
                    selectedMicrophone = selectedMicrophone,
                    isLoading = isLoadingMicrophones,
                    onSelect = { onEvent(OnboardingEvent.SelectMicrophone(it)) },
                    onContinue = { onEvent(OnboardingEvent.ContinueMicrophoneSelection) },
                )
            }

            OnboardingStep.FIRST_TEST -> {
                // While the test is running no button is shown, so StartTest cannot be sent twice
                // and only the progress dots remain.
                if (!isProcessing) {
                    ActionButton(
                        text = "Try It Now",
                        icon = Res.drawable.ic_microphone,
                        onClick = { onEvent(OnboardingEvent.StartTest) },
                    )
                }
            }

            OnboardingStep.COMPLETED -> {
                ActionButton(
                    text = "Start Using Oravo",
                    icon = Res.drawable.check_small,
                    onClick = { onEvent(OnboardingEvent.CompleteOnboarding) },
                )
            }

        }

        // The dots are hidden on the completed step. Every other step shows them below a small
        // extra gap.
        if (step != OnboardingStep.COMPLETED) {
            Spacer(Modifier.height(4.dp))

            // permissionCount sets how many dots the permission step occupies, and
            // permissionsCompleted sets how far it has advanced.
            ProgressIndicator(
                step,
                permissionState.permissionCount,
                permissionState.permissionsCompleted
            )
        }

    }
}

/**
 * Shared gradient button. enabled defaults to true, and the caller's modifier is extended with
 * full width and a 46 dp height.
 */
@Composable
fun ActionButton(
    text: String,
    icon: DrawableResource? = null,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // The container is transparent and contentPadding is zero so the inner Box can fill the whole
    // button and paint the gradient itself. Otherwise Material's own container colour and inset
    // would show.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(46.dp),
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White,
            disabledContainerColor = Color.Transparent,
        ),
        contentPadding = PaddingValues(0.dp),
    ) {
        // Enabled buttons run left to right from primaryVariant to secondaryVariant.
        val gradient = if (enabled) {
            Brush.horizontalGradient(
                listOf(
                    AppTheme.extendedColorScheme.primaryVariant,
                    AppTheme.extendedColorScheme.secondaryVariant,
                ),
            )
        } else {
            // Disabled buttons use the same grey at both ends, which gives a flat 40% grey fill
            // through the same Brush type.
            Brush.horizontalGradient(
                listOf(
                    Color.Gray.copy(alpha = 0.4f),
                    Color.Gray.copy(alpha = 0.4f),
                ),
            )
        }

        // The background shape repeats the button's 10 dp corner radius so the gradient stays
        // inside the rounded outline.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(gradient, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is optional. Without one the row holds only the text, still centred.
                icon?.let {
                    // Decorative, so it has no content description and the label text carries the
                    // meaning.
                    Icon(
                        painter = painterResource(it),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.White,
                    )
                }
                Text(
                    text,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

// ================================
//  Progress Indicator
// ================================

@Composable
fun ProgressIndicator(
    currentStep: OnboardingStep,
    permissionCount: Int,
    permissionsCompleted: Int,
) {
    // Total dots: 1 (Welcome) + N (Permissions) + 1 (Mic) + 1 (First test, also shown as done when completed)
    val totalDots = 1 + permissionCount + 1 + 1

    // activeUpTo is the index of the last highlighted dot, and every dot with an index up to it is
    // drawn active. Dot 0 is the welcome step, dots 1 to permissionCount are the permissions, then
    // one dot for microphone selection and one for the first test. With permissionCount 2 there
    // are 5 dots: WELCOME gives 0, PERMISSIONS with 1 completed gives 2 (dots 0 to 2),
    // MICROPHONE_SELECTION gives 3, and FIRST_TEST gives 4, lighting all five.
    val activeUpTo = when (currentStep) {
        OnboardingStep.WELCOME -> 0
        // During permissions the lit range grows by one dot for each permission the flow reports
        // as completed.
        OnboardingStep.PERMISSIONS -> 1 + permissionsCompleted
        OnboardingStep.MICROPHONE_SELECTION -> 1 + permissionCount
        OnboardingStep.FIRST_TEST -> 1 + permissionCount + 1
        // Completed lights the last index, the same as the first test.
        OnboardingStep.COMPLETED -> totalDots - 1
    }

    Row(
        modifier = Modifier.padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Active dots are 24 dp wide gradient bars and inactive ones are 6 dp flat dots, all 4 dp
        // tall and 6 dp apart.
        repeat(totalDots) { i ->
            val isActive = i <= activeUpTo

            val brush = if (isActive) {
                Brush.horizontalGradient(
                    listOf(
                        AppTheme.extendedColorScheme.primaryVariant,
                        AppTheme.extendedColorScheme.secondaryVariant,
                    ),
                )
            } else {
                // Inactive dots repeat disabledIndicator at both ends so both cases can share a
                // Brush value.
                Brush.horizontalGradient(
                    listOf(
                        AppTheme.extendedColorScheme.disabledIndicator,
                        AppTheme.extendedColorScheme.disabledIndicator,
                    ),
                )
            }

            // animateContentSize sits before width, so a change between 6 dp and 24 dp animates
            // over 300 ms instead of jumping.
            Box(
                modifier = Modifier
                    .height(4.dp)
                    .animateContentSize(animationSpec = tween(300))
                    .width(if (isActive) 24.dp else 6.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(brush),
            )
        }
    }
}

// ================================
//  Microphone Selection Actions
// ================================

@Composable
fun MicrophoneSelectionActions(
    microphones: List<Microphone>,
    selectedMicrophone: Microphone?,
    isLoading: Boolean,
    onSelect: (Microphone?) -> Unit,
    onContinue: () -> Unit,
) {
    // Shows a spinner while microphones load, otherwise one row per microphone, and always ends
    // with the continue button. With an empty list and no loading, only that button appears.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(24.dp),
                strokeWidth = 2.dp,
            )
        } else {
            // Matching is by id rather than object equality, so a new Microphone instance with the
            // same id still counts as selected. Tapping the selected row sends null, so each row
            // toggles its own selection.
            microphones.forEach { mic ->
                MicrophoneItem(
                    microphone = mic,
                    isSelected = selectedMicrophone?.id == mic.id,
                    onClick = {
                        onSelect(if (selectedMicrophone?.id == mic.id) null else mic)
                    },
                )
            }
        }

        // The label names the selected microphone, or falls back to the default wording when none
        // is chosen. The button is disabled only while loading, so continuing with no selection is
        // allowed.
        ActionButton(
            text = if (selectedMicrophone != null) "Use ${selectedMicrophone.name}" else "Use Default Microphone",
            onClick = onContinue,
            enabled = !isLoading,
        )
    }
}

/**
 * One tappable row per microphone: an icon, the name with an optional badge and description, and a
 * check mark when selected.
 */
@Composable
private fun MicrophoneItem(
    microphone: Microphone,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Only the border colour is animated, over 200 ms. The tinted background and the icon colour
    // change at once.
    val borderColor by animateColorAsState(
        if (isSelected) AppTheme.extendedColorScheme.primaryVariant
        else AppTheme.colorScheme.outline.copy(alpha = 0.3f),
        animationSpec = tween(200),
    )

    // clip comes before clickable so the press ripple stays within the rounded corners. padding
    // comes after clickable so the padded area is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .border(1.5.dp, borderColor, RoundedCornerShape(10.dp))
            .background(
                if (isSelected) AppTheme.extendedColorScheme.primaryVariant.copy(alpha = 0.08f)
                else AppTheme.colorScheme.surface,
                RoundedCornerShape(10.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(Res.drawable.ic_microphone),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (isSelected) AppTheme.extendedColorScheme.primaryVariant
            else AppTheme.colorScheme.onSurface.copy(alpha = 0.5f),
        )

        // weight(1f) lets the text column take the leftover width, which keeps the check mark
        // pinned to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Long names are cut to one ellipsized line.
                Text(
                    text = microphone.name,
                    color = AppTheme.colorScheme.onSurface,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The badge marks the microphone flagged as default, whether or not it is the
                // selected one.
                if (microphone.isDefault) {
                    DefaultBadge()
                }
            }
            // Blank or missing descriptions are skipped, so such rows hold only the name line.
            microphone.description?.takeIf { it.isNotBlank() }?.let { description ->
                Text(
                    text = description,
                    color = AppTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        if (isSelected) {
            // The check mark carries the "Selected" description, so accessibility services can
            // announce which row is chosen.
            Icon(
                painter = painterResource(Res.drawable.check_small),
                contentDescription = "Selected",
                modifier = Modifier.size(18.dp),
                tint = AppTheme.extendedColorScheme.primaryVariant,
            )
        }
    }
}

/**
 * Small tinted pill labelled Default, drawn in primaryVariant on a 12% tint of the same colour.
 */
@Composable
private fun DefaultBadge() {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(AppTheme.extendedColorScheme.primaryVariant.copy(alpha = 0.12f))
            .padding(horizontal = 5.dp, vertical = 2.dp),
    ) {
        Text(
            text = "Default",
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            color = AppTheme.extendedColorScheme.primaryVariant,
        )
    }
}
