/*
 * Holds five composable lambdas, one each for the splash, onboarding, login, referral and main
 * screens. Their type matches the content slot of a navigation-compose destination, so each can be
 * handed straight to a nav graph.
 */
package com.almefen.flow.ui.features.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.almefen.flow.ui.features.login.LoginScreen
import com.almefen.flow.ui.features.main.MainScreen
import com.almefen.flow.ui.features.onboarding.OnboardingScreen
import com.almefen.flow.ui.features.referral.ReferralScreen
import com.almefen.flow.ui.features.splash.SplashScreen
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.fiber_smart_record
import org.jetbrains.compose.resources.painterResource

/**
 * Each lambda is stored once in this object, so every read returns the same instance.
 */
internal object ComposableSingletonsRootScreen {
    /**
     * The back stack entry is ignored. The splash screen is the only one given an argument: a
     * painter loaded from the shared drawable resources.
     */
    val `splashScreenLambda-1`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        @Composable { _ ->
            SplashScreen(painterResource(Res.drawable.fiber_smart_record))
        }

    val `onboardingScreenLambda-1`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        @Composable { _ ->
            OnboardingScreen()
        }

    val `loginScreenLambda-1`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        @Composable { _ ->
            LoginScreen()
        }

    val `referralScreenLambda-1`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        @Composable { _ ->
            ReferralScreen()
        }

    val `mainScreenLambda-1`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        @Composable { _ ->
            MainScreen()
        }
}
