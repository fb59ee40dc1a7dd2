/*
 * Draws the login screen's background as a box 40% of the screen tall, holding three
 * bottom-aligned images. A left image and a right image slide in horizontally while
 * showInitialAnimation is true, and a group image is shown only in that state. The outer box
 * passes its layout coordinates to onBackgroundPositioned. Each layer's graphicsLayer block hands
 * the scroll state to its own scroll-layer helper, so the background and each image are
 * transformed separately as the form scrolls. The caller owns showInitialAnimation, and setting it
 * to false runs the two exit transitions.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Animated background images of the login screen; each layer follows the scroll position.
@Composable
private fun BackgroundAnimatableImages(
    scrollState: ScrollState,
    showInitialAnimation: MutableState<Boolean>,
    fieldWorksImageHeight: Float,
    uiStateValue: LoginUIState
) {
    // The height follows the screen size, so a screenMaxHeight of 800.dp gives a 320.dp
    // background.
    Box(
        modifier = Modifier
            .onGloballyPositioned { cord ->
                onBackgroundPositioned(uiStateValue, cord)
            }
            .fillMaxWidth()
            .height(uiStateValue.screenMaxHeight * 0.4f)
            .graphicsLayer {
                // The graphicsLayer block runs when the layer is updated, not as part of building
                // the layout, so the helper changes the layer's properties on its receiver.
                backgroundScrollLayer(scrollState, this)
            },
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The enter slide lasts 600 ms after a 100 ms delay. With no offset lambda,
        // slideInHorizontally and slideOutHorizontally use minus half the full width, so this
        // image enters from the left and leaves to the left while fading.
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .widthIn(max = 550.dp)
                .heightIn(max = 388.dp)
                .padding(bottom = 25.dp)
                .align(Alignment.BottomCenter)
                .graphicsLayer {
                    leftImageScrollLayer(scrollState, this)
                },
            enter = slideInHorizontally(animationSpec = tween(600, 100)),
            exit = slideOutHorizontally() + fadeOut()
        ) {
            Image(
                painter = painterResource(SharedRes.images.loginLeft),
                contentDescription = "loginLeft",
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
            )
        }

        // Uses the same timing as the left image, but slideInOffset and slideOutOffset compute the
        // start and end offsets from the full width instead of the default.
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .widthIn(max = 541.dp)
                .heightIn(max = 314.dp)
                .padding(bottom = 25.dp)
                .align(Alignment.BottomCenter)
                .graphicsLayer {
                    rightImageScrollLayer(scrollState, this)
                },
            enter = slideInHorizontally(animationSpec = tween(600, 100)) { slideInOffset(it) },
            exit = slideOutHorizontally { slideOutOffset(it) } + fadeOut()
        ) {
            Image(
                painter = painterResource(SharedRes.images.login_flowsRight),
                contentDescription = "loginRight",
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
            )
        }

        // A plain if has no transition, so the group image appears and disappears at once when the
        // flag changes.
        if (showInitialAnimation.value) {
            Box(
                modifier = Modifier
                    .widthIn(min = 230.dp, max = 370.dp)
                    .heightIn(min = 170.dp, max = 297.dp)
                    .align(Alignment.BottomCenter)
                    .graphicsLayer {
                        loginBgScrollLayer(scrollState, this)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // fieldWorksImageHeight is a fraction of the height available in this box, so 0.5
                // asks for half of it. When the fraction changes, animateContentSize moves to the
                // new size over 600 ms after a 300 ms delay.
                Image(
                    painter = painterResource(SharedRes.images.login_bg_group),
                    contentDescription = "login_bg_group",
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(fieldWorksImageHeight)
                        .animateContentSize(
                            animationSpec = tween(
                                durationMillis = 600,
                                delayMillis = 300
                            )
                        ),
                    alignment = Alignment.BottomCenter
                )
            }
        }
    }
}
