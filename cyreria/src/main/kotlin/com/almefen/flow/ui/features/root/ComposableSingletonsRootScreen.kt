/*
 * Defines one navigation content lambda per root destination, each with the
 * AnimatedContentScope.(NavBackStackEntry) shape a composable route takes, and each builds its
 * screen. Only the login route reads the back stack entry.
 */
package com.almefen.flow.ui.features.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.login.LoginScreen
import com.almefen.flow.ui.features.main.MainScreen
import com.almefen.flow.ui.features.onboarding.OnboardingScreen
import com.almefen.flow.ui.features.referral.ReferralScreen
import com.almefen.flow.ui.features.splash.SplashScreen
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.fiber_smart_record

import org.jetbrains.compose.resources.painterResource

/**
 * The splash screen gets its icon as a painter loaded from the shared drawable resources.
 */
internal val splashScreenRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SplashScreen(painterResource(Res.drawable.fiber_smart_record))
}

internal val onboardingScreenRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    OnboardingScreen()
}

/**
 * toRoute decodes the entry's arguments into Destination.Root.Login, so this lambda fits only the
 * Login route.
 */
internal val loginScreenRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val args = it.toRoute<Destination.Root.Login>()
    LoginScreen(url = args.url)
}

internal val referralScreenRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ReferralScreen()
}

internal val mainScreenRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MainScreen()
}
