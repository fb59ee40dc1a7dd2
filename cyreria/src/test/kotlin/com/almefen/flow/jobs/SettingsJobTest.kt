/*
 * Checks settings flows end to end against the app graph. These are a theme stored and reloaded,
 * the bubble toggle and its announcement on the event bus, the style profile learned from texts
 * and shown on its screen, and clearing saved dictations. The compose rule renders StyleScreen
 * inside window owners and a light theme so its text can be searched. The other tests use only
 * view models and the hosts' tables.
 */
package com.almefen.flow.jobs

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.domain.personalization.usecase.LearnFromOutputUseCase
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.presentation.features.setting.SettingsEvent
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.style.StyleEvent
import com.almefen.flow.core.presentation.features.style.StyleViewModel
import com.almefen.flow.stubs.hosts.jsonOf
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.LocalConfigUpdated
import com.almefen.flow.core.presentation.features.home.HomeEvent
import com.almefen.flow.core.presentation.features.home.HomeViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.almefen.flow.ui.WithWindowOwners
import com.almefen.flow.ui.features.style.StyleScreen
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.junit.Rule
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A chosen theme is kept, clear history, and the style page shows what was learned and resets it. */
class SettingsJobTest {
    /**
     * Used only by the style test, which composes a real screen.
     */
    @get:Rule val compose = createComposeRule()
    private val app = jobsKoin()
    private val koin = app.koin

    @AfterTest
    fun close() = app.close()

    @Test
    fun `the theme chosen in settings is what the next settings page loads`() = runBlocking<Unit> {
        koin.signUp()
        val settings = koin.new<SettingsViewModel>()
        settings.onEvent(SettingsEvent.ChangeTheme(ThemeMode.DARK))
        settings.state.awaitFirst { it.themeMode == ThemeMode.DARK }
        // A second view model can see DARK after LoadSettings only if the choice was saved outside
        // the first one.
        val next = koin.new<SettingsViewModel>()
        next.onEvent(SettingsEvent.LoadSettings)
        next.state.awaitFirst { it.themeMode == ThemeMode.DARK }
    }

    @Test
    fun `the bubble switched off in settings is hidden at once, and home offers to show it again`() = runBlocking<Unit> {
        koin.signUp()
        val home = koin.new<HomeViewModel>()
        // Home is initialized before the toggle so its state can follow the change.
        home.onEvent(HomeEvent.Initialize)
        val settings = koin.new<SettingsViewModel>()
        settings.onEvent(SettingsEvent.LoadSettings)
        // Waits for the loaded value, on, so the toggle below switches the bubble off rather than
        // on.
        settings.state.awaitFirst { !it.isLoading && it.bubbleEnabled }
        // What the running app's bubble window waits for.
        val announced = async(start = CoroutineStart.UNDISPATCHED) { koin.get<EventBus>().events.awaitFirst { it is LocalConfigUpdated } }
        settings.onEvent(SettingsEvent.ToggleBubble)
        // The announced event carries the new config with the bubble off.
        assertEquals(false, (announced.await() as LocalConfigUpdated).config.bubbleEnabled)
        home.state.awaitFirst { it.bubbleEnabled } // the "Show bubble" hint, offered while the bubble is off
        // Showing the bubble from home flips home's flag back, which ends the hint.
        home.onEvent(HomeEvent.ShowBubble)
        home.state.awaitFirst { !it.bubbleEnabled }
    }

    @Test
    fun `the style page shows the profile learned from enhanced texts and resets it`() = runBlocking<Unit> {
        koin.signUp()
        // Two texts of 6 and 1 words give 2 samples and an average of (6 + 1) / 2 = 3.5, as
        // asserted below.
        koin.get<LearnFromOutputUseCase>()("Dear team, the report is ready.")
        koin.get<LearnFromOutputUseCase>()("Thanks.")
        val style = koin.new<StyleViewModel>()
        style.onEvent(StyleEvent.Load)
        val profile = style.state.awaitFirst { it.profile != null }.profile!!
        assertEquals(2, profile.sampleCount)
        assertEquals(3.5, profile.averageWords)
        // The page shows what was learned.
        compose.setContent { WithWindowOwners { AppTheme(darkTheme = false) { StyleScreen(style) } } }
        // Searches the semantics tree for up to 10 seconds until the sample count appears, since
        // loading and composition are asynchronous.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Learned from enhanced texts: 2,", substring = true).fetchSemanticsNodes().isNotEmpty() }
        style.onEvent(StyleEvent.ResetProfile)
        style.state.awaitFirst { it.profile == null && !it.isLoading }
        val userId = koin.get<GetUserIdUseCase>()().getOrNull()!!
        // The reset is checked in the repository as well as in state.
        assertEquals(null, koin.get<PersonalizationRepository>().getProfile(userId).getOrNull())
    }

    @Test
    fun `clear history removes this user's saved dictations from the server and no one else's`() = runBlocking<Unit> {
        koin.signUp()
        val userId = koin.get<GetUserIdUseCase>()().getOrNull()!!
        val sessions = LocalHosts.hosts.tables
        // Inserts two rows, one owned by this user and one by another owner. Both ids carry the
        // user id, so rows from other runs don't interfere.
        for ((id, owner) in listOf("mine-$userId" to userId, "other-$userId" to "someone-else")) {
            sessions.insert("transcription_sessions", listOf(jsonOf("id" to id, "user_id" to owner, "language_code" to "en")), null, false)
        }
        val settings = koin.new<SettingsViewModel>()
        // The dialog event is sent before ClearHistory, in the order a user goes through them.
        settings.onEvent(SettingsEvent.ShowClearHistoryDialog)
        settings.onEvent(SettingsEvent.ClearHistory)
        // Polled because clearing may finish after the event returns; only then is the other
        // owner's row checked.
        awaitTrue { sessions.all("transcription_sessions").none { it["id"].toString().contains("mine-$userId") } }
        assertTrue(sessions.all("transcription_sessions").any { it["id"].toString().contains("other-$userId") })
    }
}
