/*
 * Renders one chat message as an animated bubble inside the chat feature. ChatMessageItem picks
 * alignment, corner shape, gradient and text colour from the message's type and its success and
 * error flags. It then lays out an optional icon header, the text, an optional hotkey row and an
 * optional screenshot. Icons and screenshots reach drawable resources through the two mapping
 * functions at the end, and the screenshot mapping follows the current light or dark theme.
 */
package com.almefen.flow.ui.features.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almefen.flow.core.presentation.features.chat.ChatMessage
import com.almefen.flow.core.presentation.features.chat.MessageImage
import com.almefen.flow.core.presentation.features.chat.MessageType
import com.almefen.flow.ui.features.setting.hotkeys.ShortcutKey
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.accessibility_google_step_1_dark
import com.almefen.flow.ui.foundation.resources.accessibility_google_step_1_light
import com.almefen.flow.ui.foundation.resources.accessibility_google_step_2_dark
import com.almefen.flow.ui.foundation.resources.accessibility_google_step_2_light
import com.almefen.flow.ui.foundation.resources.accessibility_google_step_3_dark
import com.almefen.flow.ui.foundation.resources.accessibility_google_step_3_light
import com.almefen.flow.ui.foundation.resources.accessibility_xiaomi_step_1_dark
import com.almefen.flow.ui.foundation.resources.accessibility_xiaomi_step_1_light
import com.almefen.flow.ui.foundation.resources.accessibility_xiaomi_step_2_dark
import com.almefen.flow.ui.foundation.resources.accessibility_xiaomi_step_2_light
import com.almefen.flow.ui.foundation.resources.accessibility_xiaomi_step_3_dark
import com.almefen.flow.ui.foundation.resources.accessibility_xiaomi_step_3_light
import com.almefen.flow.ui.foundation.resources.ai_brain_03
import com.almefen.flow.ui.foundation.resources.autostart_xiaomi_step_1_dark
import com.almefen.flow.ui.foundation.resources.autostart_xiaomi_step_1_light
import com.almefen.flow.ui.foundation.resources.check_small
import com.almefen.flow.ui.foundation.resources.display_over_apps_google_step_1_dark
import com.almefen.flow.ui.foundation.resources.display_over_apps_google_step_1_light
import com.almefen.flow.ui.foundation.resources.display_over_apps_xiaomi_step_1_dark
import com.almefen.flow.ui.foundation.resources.display_over_apps_xiaomi_step_1_light
import com.almefen.flow.ui.foundation.resources.fiber_smart_record
import com.almefen.flow.ui.foundation.resources.ic_microphone
import com.almefen.flow.ui.foundation.resources.setting_2
import com.almefen.flow.ui.foundation.theme.AppTheme
import com.almefen.flow.ui.foundation.theme.LocalDarkTheme
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun ChatMessageItem(message: ChatMessage) {
    // Hidden at first and shown at once, so the enter animation runs while the item already takes
    // its full height in the list (a first frame of zero height kept new messages out of view).
    val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }

    // The enter transition fades in and slides up together over 500 ms each. The slide starts a
    // quarter of the item's own height lower, so an item 80 px tall starts 20 px below its resting
    // place.
    AnimatedVisibility(
        visibleState = visibleState,
        enter = fadeIn(animationSpec = tween(500)) + slideInVertically(
            animationSpec = tween(500),
            initialOffsetY = { it / 4 }
        )
    ) {
        // APP messages sit at the start edge and all others at the end edge. The same type test
        // also flips which bottom corner of the bubble is the small 4 dp one, so the tail points
        // toward the side the bubble sits on.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (message.type == MessageType.APP) 
                Arrangement.Start else Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Gradient bubble with modern design
            Surface(
                modifier = Modifier.widthIn(max = 420.dp),
                shape = RoundedCornerShape(
                    topStart = 18.dp,
                    topEnd = 18.dp,
                    bottomEnd = if (message.type == MessageType.APP) 18.dp else 4.dp,
                    bottomStart = if (message.type == MessageType.APP) 4.dp else 18.dp
                ),
                color = Color.Transparent,
                shadowElevation = if (message.type == MessageType.APP) 3.dp else 1.dp,
            ) {
                // Apply gradient directly through Box
                val gradient = when {
                    // Branch order matters. APP is tested first, so an APP message keeps the
                    // primary gradient even if success or error is set. For other messages success
                    // wins over error when both are true.
                    message.type == MessageType.APP -> Brush.linearGradient(
                        colors = listOf(
                            AppTheme.extendedColorScheme.primaryVariant,
                            AppTheme.extendedColorScheme.secondaryVariant
                        )
                    )

                    // A successful non-APP message gets the green-style success pair from the
                    // extended scheme.
                    message.success -> Brush.linearGradient(
                        colors = listOf(
                            AppTheme.extendedColorScheme.success,
                            AppTheme.extendedColorScheme.successVariant
                        )
                    )

                    // Reached only when success is false, so an error colour never overrides
                    // success.
                    message.error -> Brush.linearGradient(
                        colors = listOf(
                            AppTheme.extendedColorScheme.error,
                            AppTheme.extendedColorScheme.errorVariant
                        )
                    )

                    else -> Brush.linearGradient(
                        colors = listOf(
                            AppTheme.extendedColorScheme.chatBubbleBg,
                            AppTheme.extendedColorScheme.chatBubbleBg
                        )
                    )
                }
                // The Surface is transparent and supplies only the shadow and outline, so this
                // background must use the same corner radii as the Surface shape. If the two
                // shapes differ, the gradient and the shadow no longer line up. Size changes are
                // animated only while the message is recording, so text that grows during
                // recording expands smoothly and finished messages resize at once.
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .background(gradient, shape = RoundedCornerShape(
                            topStart = 18.dp,
                            topEnd = 18.dp,
                            bottomEnd = if (message.type == MessageType.APP) 18.dp else 4.dp,
                            bottomStart = if (message.type == MessageType.APP) 4.dp else 18.dp
                        ))
                        .then(
                            if (message.isRecording) Modifier.animateContentSize()
                            else Modifier
                        )
                ) {
                    // With the 420 dp width cap on the Surface, the padded content can be at most
                    // 392 dp wide.
                    Column(modifier = Modifier.padding(14.dp)) {
                        // Icon + text row for app icons
                        if (message.type == MessageType.APP && message.icon != null) {
                            // The header row appears only for APP messages that carry an icon.
                            // Other message types ignore their icon.
                            androidx.compose.foundation.layout.Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                modifier = Modifier.padding(bottom = 6.dp)
                            ) {
                                // The 20 dp circle with a translucent white fill frames the 10 dp
                                // icon drawn by MessageIcon, leaving 5 dp on each side.
                                androidx.compose.foundation.layout.Box(
                                    modifier = Modifier
                                        .size(20.dp)
                                        .clip(CircleShape)
                                        .background(Color.White.copy(alpha = 0.2f)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The safe call re-checks the property, so MessageIcon always
                                    // receives a non-null value.
                                    message.icon?.let { MessageIcon(it) }
                                }
                                // The label next to the icon is a fixed string, not taken from the
                                // message.
                                Text(
                                    text = "Oravo",
                                    color = Color.White.copy(alpha = 0.9f),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                        
                        // Main message text
                        val textColor = when {
                            // This follows the same order as the gradient choice. Every coloured
                            // gradient gets white text, and only the plain bubble uses the theme's
                            // chat text colour so it stays readable on chatBubbleBg.
                            message.type == MessageType.APP -> Color.White
                            else -> when {
                                message.success -> Color.White
                                message.error -> Color.White
                                else -> AppTheme.extendedColorScheme.chatBubbleText
                            }
                        }
                        
                        // lineHeight 22 sp over 15 sp text gives multi-line messages extra spacing
                        // between lines.
                        Text(
                            text = message.text,
                            color = textColor,
                            fontSize = 15.sp,
                            lineHeight = 22.sp,
                        )

                        // The guard keeps the "Hold trigger:" label from showing when there are no
                        // keys to list.
                        if (message.hotkeys.isNotEmpty()) {
                            ChatMessageHotKeys(hotKeys = message.hotkeys)
                        }
                        
                        // Image
                        message.image?.let {
                            // FillWidth stretches the screenshot to the bubble's content width and
                            // scales its height by the image's aspect ratio. The image therefore
                            // never overflows the 392 dp limit. The resource lookup reads the
                            // theme, so it runs inside composition.
                            Image(
                                painter = painterResource(it.toDrawableResource()),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 10.dp)
                                    .clip(RoundedCornerShape(8.dp)),
                                contentScale = ContentScale.FillWidth
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a fixed label followed by one ShortcutKey chip per string, in list order, with 4 dp
 * between chips. An empty list would leave the label alone, which is why the caller checks for
 * that first.
 */
@Composable
fun ChatMessageHotKeys(hotKeys: List<String>) {
    // The 10 dp top padding separates the hotkey row from the message text above it.
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.padding(top = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Hold trigger: ",
            fontSize = 12.sp,
            color = Color.White.copy(alpha = 0.8f),
        )
        // An inner row keeps the chip spacing separate from the gap after the label.
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            hotKeys.forEach { hotKey ->
                ShortcutKey(text = hotKey)
            }
        }
    }
}

/**
 * The parameter is written with its full package name because this composable has the same simple
 * name as the core MessageIcon type. The icon is drawn at 10 dp and tinted white for the header
 * circle.
 */
@Composable
fun MessageIcon(icon: com.almefen.flow.core.presentation.features.chat.MessageIcon) {
    Icon(
        painter = painterResource(icon.toResIcon()),
        contentDescription = null,
        modifier = Modifier.size(10.dp),
        tint = Color.White,
    )
}

/**
 * Maps a core message icon to a drawable. Four values have their own resource, and every other
 * value falls through to fiber_smart_record, so an unmapped value still shows a default icon
 * instead of failing.
 */
fun com.almefen.flow.core.presentation.features.chat.MessageIcon.toResIcon(): DrawableResource =
    when (this) {
        com.almefen.flow.core.presentation.features.chat.MessageIcon.MIC -> Res.drawable.ic_microphone
        com.almefen.flow.core.presentation.features.chat.MessageIcon.SETTINGS -> Res.drawable.setting_2
        // ZAP is drawn with the brain artwork rather than a lightning glyph.
        com.almefen.flow.core.presentation.features.chat.MessageIcon.ZAP -> Res.drawable.ai_brain_03
        com.almefen.flow.core.presentation.features.chat.MessageIcon.CHECK -> Res.drawable.check_small
        else -> Res.drawable.fiber_smart_record
    }

/**
 * This is composable only because it reads LocalDarkTheme, so it cannot be called outside
 * composition. The when has no else branch and is used as a return value, so a new MessageImage
 * value stops this from compiling until its light and dark pair is added here.
 */
@Composable
fun MessageImage.toDrawableResource(): DrawableResource {
    // The theme is read once, and every branch below uses it to choose between the _dark and
    // _light variant of the same step image.
    val darkTheme = LocalDarkTheme.current
    // Each case is a platform-specific setup step, and every step has exactly two resources. For
    // example, ACCESSIBILITY_GOOGLE_STEP_2 in dark mode resolves to
    // accessibility_google_step_2_dark.
    return when (this) {
        MessageImage.ACCESSIBILITY_GOOGLE_STEP_1 -> if (darkTheme) Res.drawable.accessibility_google_step_1_dark else Res.drawable.accessibility_google_step_1_light
        MessageImage.ACCESSIBILITY_GOOGLE_STEP_2 -> if (darkTheme) Res.drawable.accessibility_google_step_2_dark else Res.drawable.accessibility_google_step_2_light
        MessageImage.ACCESSIBILITY_GOOGLE_STEP_3 -> if (darkTheme) Res.drawable.accessibility_google_step_3_dark else Res.drawable.accessibility_google_step_3_light
        MessageImage.ACCESSIBILITY_XIAOMI_STEP_1 -> if (darkTheme) Res.drawable.accessibility_xiaomi_step_1_dark else Res.drawable.accessibility_xiaomi_step_1_light
        MessageImage.ACCESSIBILITY_XIAOMI_STEP_2 -> if (darkTheme) Res.drawable.accessibility_xiaomi_step_2_dark else Res.drawable.accessibility_xiaomi_step_2_light
        MessageImage.ACCESSIBILITY_XIAOMI_STEP_3 -> if (darkTheme) Res.drawable.accessibility_xiaomi_step_3_dark else Res.drawable.accessibility_xiaomi_step_3_light
        // The display-over-apps guides have a single step per platform, unlike the three-step
        // accessibility guides above.
        MessageImage.DISPLAY_OVER_APPS_GOOGLE_STEP_1 -> if (darkTheme) Res.drawable.display_over_apps_google_step_1_dark else Res.drawable.display_over_apps_google_step_1_light
        MessageImage.DISPLAY_OVER_APPS_XIAOMI_STEP_1 -> if (darkTheme) Res.drawable.display_over_apps_xiaomi_step_1_dark else Res.drawable.display_over_apps_xiaomi_step_1_light
        // Autostart has an image only for the Xiaomi flow, with no Google counterpart in this
        // mapping.
        MessageImage.AUTOSTART_XIAOMI_STEP_1 -> if (darkTheme) Res.drawable.autostart_xiaomi_step_1_dark else Res.drawable.autostart_xiaomi_step_1_light
    }
}
