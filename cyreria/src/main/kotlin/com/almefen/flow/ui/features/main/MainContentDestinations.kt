/*
 * Connects the main area to navigation. MainNavHost hands its arguments straight to
 * DesktopMainNavHost, mainContentDestinations registers one route per main page,
 * mainScreenLaunchBlock sends the startup events, and mainEffectCollector turns main-screen
 * effects into navigation. The settings and AI processing view models are created by the caller
 * and passed through, so both settings routes and the launch block work on the same instances. The
 * launch block sends Initialize to the main view model first, then LoadSettings to the settings
 * view model, then LoadSettings to the AI processing view model.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.almefen.flow.core.presentation.features.main.MainEffect
import com.almefen.flow.core.presentation.features.main.MainEvent
import com.almefen.flow.core.presentation.features.main.MainViewModel
import com.almefen.flow.core.presentation.features.setting.SettingsEvent
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingEvent
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.navigation.SubscriptionEntryReason
import com.almefen.flow.ui.features.setting.SettingsScreen
import com.almefen.flow.ui.features.setting.SettingsTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** The host of the main area beside the rail (the desktop layout). */
@Composable
fun MainNavHost(
    mainNavController: NavHostController,
    settingsViewModel: SettingsViewModel,
    aiProcessingViewModel: AiProcessingViewModel,
    modifier: Modifier = Modifier,
) {
    DesktopMainNavHost(
        navController = mainNavController,
        settingsViewModel = settingsViewModel,
        aiProcessingViewModel = aiProcessingViewModel,
        modifier = modifier,
    )
}

/** The pages of the main area; the settings pages share the view models of the main screen. */
fun NavGraphBuilder.mainContentDestinations(
    settingsViewModel: SettingsViewModel,
    aiProcessingViewModel: AiProcessingViewModel,
) {
    // Each composable<T> registers a type-safe route keyed by the destination class. Navigating to
    // an instance of that class lands on its entry, and the route's arguments come from that
    // class's properties.
    composable<Destination.Main.Home>(content = ComposableSingletonsMainContentDestinations.lambda408390542)
    composable<Destination.Main.Dictionary>(content = ComposableSingletonsMainContentDestinations.lambda10308069)
    composable<Destination.Main.Notes>(content = ComposableSingletonsMainContentDestinations.lambda1039561146)
    composable<Destination.Main.Note>(content = ComposableSingletonsMainContentDestinations.lambda2089430361)
    composable<Destination.Main.CreateNote> { com.almefen.flow.ui.features.notes.create.CreateNoteScreen() }
    composable<Destination.Main.Recording>(content = ComposableSingletonsMainContentDestinations.lambda1155667720)
    composable<Destination.Main.Referral>(content = ComposableSingletonsMainContentDestinations.lambda1993939925)
    composable<Destination.Main.Style>(content = ComposableSingletonsMainContentDestinations.lambda1251158156)
    composable<Destination.Main.MeetingNote>(content = ComposableSingletonsMainContentDestinations.lambda201288941)
    // Settings and PlansAndBilling draw the same screen with the shared view models, so settings
    // loaded or edited on one are seen on the other. PlansAndBilling only adds the Plans and
    // Billing tab's title as the scroll target.
    composable<Destination.Main.Settings> {
        SettingsScreen(viewModel = settingsViewModel, aiProcessingViewModel = aiProcessingViewModel)
    }
    composable<Destination.Main.PlansAndBilling> {
        SettingsScreen(
            scrollTo = SettingsTab.PlansAndBilling.title,
            viewModel = settingsViewModel,
            aiProcessingViewModel = aiProcessingViewModel,
        )
    }
}

/** What the main screen starts: the main view model and the settings the rail and pages read. */
fun mainScreenLaunchBlock(
    mainViewModel: MainViewModel,
    settingsViewModel: SettingsViewModel,
    aiProcessingViewModel: AiProcessingViewModel,
): suspend CoroutineScope.() -> Unit = {
    mainViewModel.onEvent(MainEvent.Initialize)
    settingsViewModel.onEvent(SettingsEvent.LoadSettings)
    aiProcessingViewModel.onEvent(AiProcessingEvent.LoadSettings)
}

/** Deep links open their page; a used-up monthly quota opens the plans with that reason. */
fun mainEffectCollector(mainNavController: NavHostController): FlowCollector<MainEffect> = FlowCollector { effect ->
    when (effect) {
        is MainEffect.NavigateToDeeplink -> (effect.destination as? Destination.Main)?.let { mainNavController.navigate(it) }
        // The safe cast above drops any deeplink whose destination is not a Destination.Main. The
        // quota reason travels as its enum name, the string QuotaExceeded, because the route takes
        // the reason as text.
        MainEffect.MonthlyQuotaExceeded -> mainNavController.navigate(
            Destination.Main.Subscription(entryReason = SubscriptionEntryReason.QuotaExceeded.name),
        )
    }
}
