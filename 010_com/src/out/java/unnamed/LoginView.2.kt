/*
 * Builds a layered login background inside a box that is 45% of the screen's maximum height, with
 * every layer anchored to the bottom centre. The value of showInitialAnimation drives all three
 * layers: two images slide in and out, and a third image group is added or removed outright. Each
 * layer passes the shared scroll state and its own graphics layer scope to a separate helper, so
 * each layer gets its own scroll-linked transform. The outer box also reports its layout
 * coordinates, together with the current UI state, each time it is positioned.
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Lays out the login background images and animates their entrance.
@Composable
private fun BackgroundAnimatableImages(
    scrollState: ScrollState,
    showInitialAnimation: MutableState<Boolean>,
    fieldWorksImageHeight: Float,
    uiStateValue: LoginUIState
) {
    // The height is derived from the UI state, so a screenMaxHeight of 800.dp gives a 360.dp box.
    // The smaller maximum heights on the children below are then the tighter limits.
    Box(
        modifier = Modifier
            .onGloballyPositioned { layoutCoordinates ->
                onFieldWorksPositioned(uiStateValue, layoutCoordinates)
            }
            .fillMaxWidth()
            .height(uiStateValue.screenMaxHeight * 0.45f)
            .graphicsLayer {
                // Scroll state is read inside the layer lambda, so scrolling updates only the
                // layer transform and does not recompose the images.
                scrollImageGraphicsLayer(scrollState, this)
            },
        contentAlignment = Alignment.BottomCenter
    ) {
        // With no offset given, both enter and exit use Compose's default half-width offset to the
        // left. The 100 ms delay followed by the 600 ms slide matches the second image, so the two
        // move together.
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .widthIn(max = 550.dp)
                .heightIn(max = 388.dp)
                .padding(bottom = 25.dp)
                .align(Alignment.BottomCenter)
                .graphicsLayer {
                    // Reads the same scroll state as the outer layer, but through its own helper.
                    initialImageGraphicsLayer(scrollState, this)
                },
            enter = slideInHorizontally(
                animationSpec = tween(durationMillis = 600, delayMillis = 100)
            ),
            exit = slideOutHorizontally() + fadeOut()
        ) {
            //Suppressing Android string literal linting as this is a non-translatable asset name
            //noinspection AndroidLintNonTranslatableStrings
            Image(
                painter = painterResource(resource = SharedRes.images.login_fw_element1),
                contentDescription = "login_fw_element1",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit,
            )
        }

        // For a 500 px wide image, the exit target is -700 px, so the image travels past its own
        // width while it fades.
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .widthIn(max = 541.dp)
                .heightIn(max = 314.dp)
                .padding(bottom = 25.dp)
                .align(Alignment.BottomCenter)
                .graphicsLayer {
                    // Uses a separate helper so this image can respond to scroll differently from
                    // the first.
                    slideImageGraphicsLayer(scrollState, this)
                },
            enter = slideInHorizontally(
                animationSpec = tween(durationMillis = 600, delayMillis = 100),
                // Slides in from right to left.
                initialOffsetX = { it }
            ),
            exit = slideOutHorizontally(
                // Slides out to the left.
                targetOffsetX = { (-it * 1.4f).toInt() }
            ) + fadeOut(),
        ) {
            //Suppressing Android string literal linting as this is a non-translatable asset name
            //noinspection AndroidLintNonTranslatableStrings
            Image(
                painter = painterResource(resource = SharedRes.images.login_fw_element2),
                contentDescription = "login_fw_element2",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillBounds,
            )
        }

        // A plain if, with no exit transition, so this group vanishes as soon as the flag turns
        // false.
        if (showInitialAnimation.value) {
            // Its width is clamped to 230–370 dp and its height to 170–297 dp, whatever the outer
            // box allows.
            Box(
                modifier = Modifier
                    .widthIn(230.dp, 370.dp)
                    .heightIn(170.dp, 297.dp)
                    .align(Alignment.BottomCenter)
                    .graphicsLayer {
                        loginImageGraphicsLayer(scrollState, this)
                    }
            ) {
                // fillMaxHeight takes a fraction of the incoming maximum height. A fraction of 0.5
                // against 297.dp gives 148.5.dp. Later changes to the fraction animate over 600 ms
                // after a 300 ms delay.
                Image(
                    painter = painterResource(resource = SharedRes.images.login_bg_group),
                    contentDescription = "login_bg_group",
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(fieldWorksImageHeight)
                        .animateContentSize(
                            animationSpec = tween(600, 300)
                        ),
                    alignment = Alignment.BottomCenter,
                )
            }
        }
    }
}
