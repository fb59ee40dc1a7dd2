package com.almefen.flow.ui.features.root

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.almefen.flow.core.presentation.features.root.RootEffect
import com.almefen.flow.core.presentation.features.root.RootEvent
import com.almefen.flow.core.presentation.features.root.RootViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

val localRootNavController = staticCompositionLocalOf<NavHostController> {
    error("No localRootNavController provided")
}

val LocalSnackbarHostState = staticCompositionLocalOf<SnackbarHostState> {
    error("No LocalSnackbarHostState provided")
}

/**
 * The top-level navigation: splash, onboarding, login, referral and the main screen. Where to go
 * is the root view model's decision; this screen only follows its effects.
 */
@Composable
fun RootScreen(
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    viewModel: RootViewModel = koinViewModel(),
) {
    val navController = rememberNavController()
    LaunchedEffect(viewModel) {
        // Subscribed before Initialize, so a destination decided at once is not missed.
        launch(start = CoroutineStart.UNDISPATCHED) { viewModel.effect.collect(RootEffectCollector(navController)) }
        viewModel.onEvent(RootEvent.Initialize)
    }
    CompositionLocalProvider(
        localRootNavController provides navController,
        LocalSnackbarHostState provides snackbarHostState,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            NavHost(navController = navController, startDestination = Destination.Root.Splash) {
                composable<Destination.Root.Splash>(content = splashScreenRoute)
                composable<Destination.Root.Onboarding>(content = onboardingScreenRoute)
                composable<Destination.Root.Login>(content = loginScreenRoute)
                composable<Destination.Root.Referral>(content = referralScreenRoute)
                composable<Destination.Root.Main>(content = mainScreenRoute)
            }
            SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

/** Follows the root view model: each destination replaces the whole stack, so Back never leads to the splash or to login. */
class RootEffectCollector(private val navController: NavHostController) : FlowCollector<RootEffect> {
    override suspend fun emit(value: RootEffect) {
        when (value) {
            is RootEffect.NavigateTo -> navController.navigateToRoot(value.destination)
        }
    }
}

/** Opens a top-level destination in place of everything on the stack. */
fun NavHostController.navigateToRoot(destination: Destination) {
    navigate(destination) {
        popUpTo(graph.id) { inclusive = true }
        launchSingleTop = true
    }
}
