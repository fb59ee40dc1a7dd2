/*
 * Draws the login screen's animated background: a box sized to 45% of the screen height holds two
 * sliding images and a static image group. Its layout position is passed to
 * fieldWorksLayoutChanged along with the UI state, and its scroll-dependent layer properties come
 * from helper functions that are handed the ScrollState. The shared showInitialAnimation flag
 * drives the enter and exit of all three images. The fieldWorksImageHeight fraction sets how tall
 * the static group is drawn.
 */
package unnamed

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
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Animated background images shown behind the login form.
@Composable
private fun BackgroundAnimatableImages(
    scrollState: ScrollState,
    showInitialAnimation: MutableState<Boolean>,
    fieldWorksImageHeight: Float,
    uiStateValue: LoginUIState
) {
        // Height comes from uiStateValue.screenMaxHeight, so a screen height of 800 gives a
        // 360-unit box. The children are stacked at the bottom centre of this box.
        Box(
            modifier = Modifier
                .onGloballyPositioned { layoutCoordinates ->
                    fieldWorksLayoutChanged(uiStateValue, layoutCoordinates)
                }
                .fillMaxWidth()
                .height(uiStateValue.screenMaxHeight * 0.45f)
                .graphicsLayer {
                    // The helper runs inside the graphics layer block with the layer scope as
                    // receiver. Any scroll state it reads here updates the layer only, without
                    // recomposing this function.
                    fieldWorksGraphicsLayer(scrollState, this)
                },
            contentAlignment = Alignment.BottomCenter
        ) {
            // The entry tween waits 100 ms and then slides for 600 ms. With the default horizontal
            // offset of minus half the width, a 550dp-wide image starts 275dp to the left. On exit
            // it slides and fades out at the same time.
            AnimatedVisibility(
                modifier = Modifier
                    .widthIn(max = 550.dp)
                    .heightIn(max = 388.dp)
                    .padding(bottom = 25.dp)
                    .align(Alignment.BottomCenter)
                    .graphicsLayer {
                        // This layer transform is applied on top of the slide offsets set by
                        // AnimatedVisibility.
                        initialAnimationGraphicsLayer(scrollState, this)
                    },
                visible = showInitialAnimation.value,
                enter = slideInHorizontally(
                    animationSpec = tween(durationMillis = 600, delayMillis = 100)
                ),
                exit = slideOutHorizontally() + fadeOut()
            ) {
                // First animated image
                Image(
                    painter = painterResource(SharedRes.images.login_bg_animation_1),
                    contentDescription = "Animated image 1",
                    alignment = Alignment.Center,
                )
            }

            // This image is driven by the same flag and timing as the first one. Its start and end
            // offsets come from slideInOffset and slideOutOffset, which receive the measured
            // width, so it can come from a different side or distance.
            AnimatedVisibility(
                modifier = Modifier
                    .widthIn(max = 541.dp)
                    .heightIn(max = 314.dp)
                    .padding(bottom = 25.dp)
                    .align(Alignment.BottomCenter)
                    .graphicsLayer {
                        // The second image gets its own scroll-based layer, separate from the
                        // first image's.
                        secondAnimationGraphicsLayer(scrollState, this)
                    },
                visible = showInitialAnimation.value,
                enter = slideInHorizontally(
                    animationSpec = tween(durationMillis = 600, delayMillis = 100),
                    initialOffsetX = { fullWidth -> slideInOffset(fullWidth) }
                ),
                exit = slideOutHorizontally(
                    targetOffsetX = { fullWidth -> slideOutOffset(fullWidth) }
                ) + fadeOut()
            ) {
                // Second animated image
                Image(
                    painter = painterResource(SharedRes.images.login_bg_animation_2),
                    contentDescription = "Animated image 2",
                    alignment = Alignment.Center,
                )
            }
            // Static image group displayed while the initial animation is showing
            if (showInitialAnimation.value) {
                // This block is only composed while the flag is true. When the flag turns false,
                // the block is removed at once with no exit animation, while the two images above
                // play theirs. The box stays between 170dp and 297dp tall.
                Box(
                    modifier = Modifier
                        .widthIn(min = 230.dp, max = 370.dp)
                        .heightIn(min = 170.dp, max = 297.dp)
                        .align(Alignment.BottomCenter)
                        .graphicsLayer {
                            // The layer helper receives this box's layer scope, so its transform
                            // moves the whole group as one unit.
                            imageGraphicsLayer(scrollState, this)
                        }
                ) {
                    // fillMaxHeight takes fieldWorksImageHeight as a fraction of the box's maximum
                    // height: 0.5 against 297dp gives about 148dp. animateContentSize turns a
                    // change in that fraction into a 600 ms resize that starts after 300 ms.
                    Image(
                        painter = painterResource(SharedRes.images.login_bg_group),
                        contentDescription = "login_bg_group",
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(fieldWorksImageHeight)
                            .animateContentSize(
                                animationSpec = tween(
                                    durationMillis = 600,
                                    delayMillis = 300))
                        ,alignment = Alignment.BottomCenter
                    )
                }
            }
        }
}
