/*
 * Renders the login sub-screen selected by the UI state's content state and animates the swap
 * whenever that state changes. The transition spec gives the sign-in, organization and accounts
 * screens a slide-up with a fade-in, and any other state a plain crossfade, all lasting 300 ms.
 * The scope, scroll state, event callback and UI state are passed only to the sign-in and
 * organization views.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import kotlinx.coroutines.CoroutineScope

// Shows the login sub-screen that matches the current content state, animating between them.
@Composable
private fun AnimatableContentView(
    viewScope: CoroutineScope,
    scrollState: ScrollState,
    loginUIState: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit
) {

    // AnimatedContent compares this value with its current target, so only a change of content
    // state starts a transition, not other changes in the UI state.
    val animatedState = loginUIState.loginViewContentState
    AnimatedContent(
        targetState = animatedState,
        modifier = Modifier
            .padding(horizontal = 32.dp)
            .width(311.dp),
        transitionSpec = remember<AnimatedContentTransitionScope<LoginViewContentState>.() -> ContentTransform> {
            {
                // The lambda is remembered once and reads the incoming state through targetState.
                // Going from SignInView to OrganizationView, the organization screen slides up and
                // fades in over 300 ms while sign-in fades out.
                if (targetState == LoginViewContentState.OrganizationView || targetState == LoginViewContentState.SignInView) {
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Up,
                        animationSpec = tween(300)
                    ) + fadeIn(animationSpec = tween(300)) togetherWith
                        // The outgoing screen only fades and never slides, so the two overlap
                        // briefly.
                        fadeOut(
                            animationSpec = tween(
                                300
                            )
                        )
                } else if (targetState == LoginViewContentState.AccountsView) {
                    (slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Up,
                        animationSpec = tween(300)
                    ) + fadeIn(animationSpec = tween(300)))
                        .togetherWith(
                            fadeOut(animationSpec = tween(300))
                        )
                } else {
                    // Every other state, including ones with no matching screen below, gets a
                    // plain 300 ms crossfade.
                    fadeIn(tween(300)) togetherWith fadeOut(tween(300))
                }
            }
        },
        contentAlignment = Alignment.BottomCenter
    ) { displayThisState ->
        when (displayThisState) {
            LoginViewContentState.SignInView -> {
                UserSignInView(viewScope, scrollState, onLoginEvent, loginUIState)
            }

            LoginViewContentState.OrganizationView -> {
                OrganizationView(viewScope, scrollState, onLoginEvent, loginUIState)
            }

            // The accounts view takes no arguments, and any unlisted state falls to the empty
            // branch, which leaves the container blank after the fade.
            LoginViewContentState.AccountsView -> {
                UserAccountSelectView()
            }

            else -> {}
        }
    }
}
