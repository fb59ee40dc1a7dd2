package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.data.model.Agreement
import com.welvavex.data.sync.common.SyncEventData
import com.welvavex.data.sync.common.SyncProgress
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.screens.LoginScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import com.welvavex.kmp.ebuilder.api.models.login.LogoutData
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.presenter.login.BackendSession
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.OrganisationManager
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import moe.tlaster.precompose.PreComposeApp
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.dsl.module
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import unnamed.tokenStoreForMap
import kotlin.test.assertTrue

/**
 * The login as a user meets it in MainView's login route: the organisation, then user and password (or the MFA
 * code, or the agreements), the first sync, and the app the login opens; and at the next start the remembered
 * organisation and user.
 */
class LoginJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** kmp-core's analytics as the login reaches it, recording what it is started with. */
    private class RecordingAnalytics : AnalyticsInterface {
        val configurations = CopyOnWriteArrayList<Map<String, String>>()
        override fun initializeAnalytics(configuration: Map<String, String>) { configurations += configuration }
        override fun identifyUser(properties: Map<String, Any?>) = Unit
        override fun screenView(screen: ScreenName, properties: Map<String, Any?>) = Unit
        override fun trackEvent(area: ProductArea, feature: ProductFeature, subfeature: SubFeature, properties: Map<String, Any?>) = Unit
        override fun stopAnalytics() = Unit
    }

    @After
    fun stopRecording() = scope.cancel()

    @Test
    fun theOrganisationThenUserAndPasswordThenTheFirstSyncOpenTheAppChooserAndTheNextStartRemembersThem() {
        val analytics = RecordingAnalytics()
        program.koin.loadModules(listOf(module { single<AnalyticsInterface> { analytics } }), allowOverride = true)
        val routes = recordRoutes()
        val syncs = recordSyncs()
        val onScreen = mutableStateOf(true)
        showLogin(onScreen)
        enterOrganisation("metro-water")
        // The organisation look-up's progress dialog is gone once the user step shows.
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty(), "a dialog stays over the user step")

        signIn("planner", "planner")
        // Metro Water has two apps: the login opens the app chooser, once, after the configuration sync.
        compose.waitUntil(30_000) { "/app-chooser" in routes }
        Thread.sleep(500)
        assertEquals(listOf("/app-chooser"), routes.toList())
        assertTrue(syncs.any { it.syncTaskSet == SyncTaskSet.CITYWORKS_CONFIG && it.status == SyncStatus.COMPLETE && !it.isRunSilently })
        assertTrue(GlobalState.loggedIn)
        // The organisation sends usage analytics: kmp-core's analytics start with its account.
        compose.waitUntil(10_000) { analytics.configurations.isNotEmpty() }
        assertEquals("Metro Water Utility", analytics.configurations.single()["AccountName"])

        // MainView leaves the login for the app; then the program starts again.
        onScreen.value = false
        compose.waitForIdle()
        val before = routes.size
        val syncsBefore = syncs.size
        val nextStart = program.koin.get<LoginViewModel>()
        compose.waitUntil(20_000) {
            nextStart.uiState.value.loginViewContentState == LoginViewContentState.SignInView &&
                nextStart.uiState.value.username == "planner" && !GlobalState.loggedIn
        }
        // The remembered organisation and user are offered; the password is asked again.
        assertEquals("metro-water", nextStart.uiState.value.orgName)
        // As the login screen does while it shows.
        SyncEventListeners.registerListener(nextStart)
        try {
            nextStart.onLoginEvent(LoginEvent.UpdateUsernamePasswordEvent("planner", "planner"))
            nextStart.onLoginEvent(LoginEvent.SubmitUser)
            compose.waitUntil(30_000) { "/app-chooser" in routes.drop(before) }
            compose.waitUntil(30_000) { syncs.drop(syncsBefore).any { it.status == SyncStatus.COMPLETE } }
            // Its configuration is on the device: only the work is synced, in the background, and the chooser is
            // opened once.
            assertEquals(setOf(SyncTaskSet.WORK), syncs.drop(syncsBefore).mapNotNull { it.syncTaskSet }.toSet())
            Thread.sleep(500)
            assertEquals(listOf("/app-chooser"), routes.drop(before))
        } finally {
            SyncEventListeners.unregisterListener(nextStart)
            // The next start's login is left (its work ends with this test, not in the next one).
            nextStart.clear()
        }
    }

    @Test
    fun anEbuilderUserEntersTheMfaCodeThenSyncsAndGetsTheProjects() {
        val routes = recordRoutes()
        val syncs = recordSyncs()
        val onScreen = mutableStateOf(true)
        showLogin(onScreen)
        enterOrganisation("harbor-construct")
        signIn("mfa", "mfa")
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("verificationCodeEditTextField").fetchSemanticsNodes().isNotEmpty() }
        skipSecuredWebMapSignIn()

        compose.onNodeWithTag("verificationCodeEditTextField").performTextInput("000000")
        compose.onNodeWithTag("mfaVerify").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("mfaInvalid").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(GlobalState.loggedIn)

        compose.onNodeWithTag("verificationCodeEditTextField").performTextClearanceAndInput("123456")
        compose.onNodeWithTag("mfaVerify").performClick()
        compose.waitUntil(30_000) { syncs.any { it.syncTaskSet == SyncTaskSet.EBUILDER_CONFIG && it.status == SyncStatus.COMPLETE } }
        assertTrue(GlobalState.loggedIn)
        // The MFA step closes once its sync runs; the account's projects follow.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("verificationCodeEditTextField").fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(20_000) { "/projects-list" in routes }

        // The user's next sign-in asks for a code without the rejected one's error.
        signOutAndShowLogin(onScreen)
        signIn("mfa", "mfa")
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("verificationCodeEditTextField").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.onAllNodesWithTag("mfaInvalid").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun agreementsAreRejectedWithALogoutOrAcceptedOneByOne() {
        val routes = recordRoutes()
        val syncs = recordSyncs()
        showLogin()
        enterOrganisation("harbor-construct")
        signIn("newhire", "newhire")
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("agreementDeclineButton").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.onAllNodesWithText("1/2").fetchSemanticsNodes().isNotEmpty())

        // Rejecting signs the user out and goes back to the user step with an error.
        compose.onNodeWithTag("agreementDeclineButton").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("agreementDeclineButton").fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(10_000) { !GlobalState.loggedIn }
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text(SharedRes.strings.login_error_rejecting_agreement)).fetchSemanticsNodes().isNotEmpty() }

        // Signing in again and accepting both agreements runs the first sync.
        signIn("newhire", "newhire")
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("agreementAcceptButton").fetchSemanticsNodes().isNotEmpty() }
        skipSecuredWebMapSignIn()
        compose.onNodeWithTag("agreementAcceptButton").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("2/2").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("agreementAcceptButton").performClick()
        compose.waitUntil(30_000) { syncs.any { it.syncTaskSet == SyncTaskSet.EBUILDER_CONFIG && it.status == SyncStatus.COMPLETE } }
        assertTrue(GlobalState.loggedIn)
        compose.waitUntil(20_000) { "/projects-list" in routes }

        // Signing out: e-Builder's logout, as the login manager calls it, ends the session on the stand-in.
        val credentials = program.get<CredentialsServiceInterface>()
        val ebuilder = assertNotNull(program.get<BackendSession>().ebuilder)
        assertTrue(runBlocking { ebuilder.login.logout("Bearer ${credentials.securityToken}", credentials.userId!!, credentials.accountId!!, LogoutData(isTimeOut = false, fromApplication = 1)) })
    }

    @Test
    fun aUserWithPendingAgreementsOfWhichNoneIsFetchedGoesOnToTheFirstSync() {
        // The agreements come back empty (as when their request fails): the login goes on as after the MFA code.
        val ebuilder = program.get<EbLoginManagerInterface>()
        program.koin.loadModules(listOf(module {
            single<EbLoginManagerInterface> {
                object : EbLoginManagerInterface by ebuilder {
                    override suspend fun getLoginAgreements(): List<Agreement> = emptyList<Agreement>().also { skipSecuredWebMapSignIn() }
                }
            }
        }), allowOverride = true)
        val routes = recordRoutes()
        val syncs = recordSyncs()
        showLogin()
        enterOrganisation("harbor-construct")
        signIn("newhire", "newhire")
        compose.waitUntil(30_000) { syncs.any { it.syncTaskSet == SyncTaskSet.EBUILDER_CONFIG && it.status == SyncStatus.COMPLETE } }
        assertTrue(GlobalState.loggedIn)
        compose.waitUntil(20_000) { "/projects-list" in routes }
    }

    @Test
    fun singleSignOnGoesThroughTheBrowserAndEachSignInStartsFromItsOwnOrganisationsSettings() {
        val browser = FollowingBrowser()
        program.koin.loadModules(listOf(module { single<AuthorizationInterface> { browser } }), allowOverride = true)
        val identity = program.standIns.identity.baseUrl
        val routes = recordRoutes()
        val syncs = recordSyncs()
        val onScreen = mutableStateOf(true)
        showLogin(onScreen)
        // metro-water-sso's one provider opens the browser at once; the user does not finish there.
        browser.cancel = true
        submitOrganisation("metro-water-sso")
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text(SharedRes.strings.login_user_cancelled_authentication)).fetchSemanticsNodes().isNotEmpty() }
        // Next again, with what the organisation step shows now (the organisation's description), starts it again.
        compose.onNodeWithText(text(SharedRes.strings.next)).performClick()
        compose.waitUntil(20_000) { browser.opened.size == 2 }
        // The history keeps the organisation by its name.
        assertEquals(listOf("metro-water-sso"), OrganisationManager().getOrganizationsHistory())
        browser.cancel = false

        // harbor-construct's secured web map sign-in goes to the web map's portal, with its client id.
        submitOrganisation("harbor-construct")
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("username").fetchSemanticsNodes().isNotEmpty() }
        signIn("demo", "demo")
        compose.waitUntil(30_000) { "/projects-list" in routes }
        assertEquals(3, browser.opened.size)
        assertTrue(browser.opened[2].startsWith("${identity}sharing/rest/oauth2/authorize?client_id=harbor-maps&"), browser.opened[2])
        // Logout ends the web map's sign-in; the user's next sign-in signs in to it again, and the map has its token.
        signOutAndShowLogin(onScreen)
        signIn("demo", "demo")
        compose.waitUntil(30_000) { routes.count { it == "/projects-list" } == 2 }
        assertTrue(browser.opened.getOrNull(3).orEmpty().startsWith("${identity}sharing/rest/oauth2/authorize?client_id=harbor-maps&"), browser.opened.toString())
        assertNotNull(program.get<CredentialsServiceInterface>().tokenStoreForMap()?.accessToken)

        // Signed out (as Settings' Log Out does, back to the login), metro-water-sso's sign-in takes no token of
        // the web map's: the browser opens, and the identity service's plain authorization-code sign-in signs in.
        signOutAndShowLogin(onScreen)
        compose.onNodeWithTag("changeOrgButton").performClick()
        submitOrganisation("metro-water-sso")
        compose.waitUntil(30_000) { syncs.any { it.syncTaskSet == SyncTaskSet.CITYWORKS_CONFIG && it.status == SyncStatus.COMPLETE } }
        assertEquals(5, browser.opened.size)
        assertTrue(browser.opened[4].startsWith("${identity}oauth/authorize?client_id=metro-field&"), browser.opened[4])
        assertTrue(GlobalState.loggedIn)
        compose.waitUntil(20_000) { "/app-chooser" in routes }

        // Another organisation looked up (no sign-in), then the remembered one typed again: the sign-in goes to the
        // organisation shown, through the browser.
        signOutToTheOrganisationStep(onScreen)
        submitOrganisation("harbor-construct")
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("changeOrgButton").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("changeOrgButton").performClick()
        val syncsBefore = syncs.size
        submitOrganisation("metro-water-sso")
        compose.waitUntil(30_000) { browser.opened.size == 6 && GlobalState.loggedIn }
        assertEquals("metro-water-sso", program.get<BackendSession>().organisation?.name)
        // This sign-in's background work sync ends first: a new start has none running (heard by the next start's
        // login after its sign-out, it navigated without a user: failed 1 run in 4 on 2 cores).
        compose.waitUntil(30_000) { syncs.drop(syncsBefore).any { it.syncTaskSet == SyncTaskSet.WORK && it.status == SyncStatus.COMPLETE } }
        // The next start signs the remembered user in through the browser without input, to the app chooser.
        onScreen.value = false
        compose.waitForIdle()
        val chooserBefore = routes.count { it == "/app-chooser" }
        val nextStart = program.koin.get<LoginViewModel>()
        SyncEventListeners.registerListener(nextStart)
        try {
            compose.waitUntil(30_000) { routes.count { it == "/app-chooser" } > chooserBefore }
            assertEquals(7, browser.opened.size)
        } finally {
            SyncEventListeners.unregisterListener(nextStart)
            nextStart.clear()
        }
        // A browser sign-in that fails (Cityworks unreachable) ends its progress dialog with the error.
        program.standIns.cityworks.stop()
        signOutToTheOrganisationStep(onScreen)
        submitOrganisation("metro-water-sso")
        compose.waitUntil(30_000) { browser.opened.size == 8 && program.get<BackendSession>().failedAttempts > 0 }
        compose.waitUntil(10_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theHistoryKeepsTheOrganisationsFoundAndTheXOfOneRemovesIt() {
        val organisations = OrganisationManager()
        showLogin()
        // A name the platform does not know ("Organization not found") is not kept.
        submitOrganisation("no-such-org")
        submitOrganisation("metro-water")
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("username").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("metro-water"), organisations.getOrganizationsHistory())
        compose.onNodeWithTag("changeOrgButton").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isNotEmpty() }
        // The Settings button's label stands beside its icon, not over it.
        val settings = compose.onNodeWithTag("settingsButton").getBoundsInRoot()
        val label = compose.onNode(hasText(text(SharedRes.strings.settings)) and hasAnyAncestor(hasTestTag("settingsButton")), useUnmergedTree = true).getBoundsInRoot()
        assertTrue(label.left - settings.left >= 24.dp, "the Settings label starts at ${label.left - settings.left}")
        compose.onNodeWithTag("orgField").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("OrgNameHistory").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasClickAction() and hasAnyAncestor(hasTestTag("OrgNameHistory")) and !hasText("metro-water")).performClick()
        compose.waitUntil(10_000) { organisations.getOrganizationsHistory().isEmpty() }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("OrgNameHistory").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun anEmptySignInMarksTheUserFieldUntilTheUserIsTyped() {
        showLogin()
        enterOrganisation("metro-water")
        val userInError = hasTestTag("username") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)
        compose.onNodeWithTag("signInButton").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(userInError).fetchSemanticsNodes().isNotEmpty() }

        // The name is taken as the field is left.
        compose.onNodeWithTag("username").performTextInput("planner")
        compose.onNodeWithTag("password").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(userInError).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * The login screen as MainView's login route shows it, with MainView's snackbars. MainView's next screens
     * need a display (the module's map), so the routes the login sends are recorded instead of followed.
     */
    private fun showLogin(onScreen: MutableState<Boolean> = mutableStateOf(true)) = program.show {
        val snackbars = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        CompositionLocalProvider(LocalSnackbarProvider provides remember { SnackbarDelegate(snackbars, scope) }) {
            PreComposeApp { if (onScreen.value) LoginScreen.Content() }
        }
        SnackbarHost(snackbars)
    }

    /** Signs out as Settings' Log Out does, back to the login (the remembered user's step). */
    private fun signOutAndShowLogin(onScreen: MutableState<Boolean>) {
        onScreen.value = false
        compose.waitForIdle()
        runBlocking { program.get<OneMobileLoginManager>().logout(disableTimer = false) }
        onScreen.value = true
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("changeOrgButton").fetchSemanticsNodes().isNotEmpty() }
    }

    /** Signs out as Settings' Log Out does, then goes back to the login's organisation step. */
    private fun signOutToTheOrganisationStep(onScreen: MutableState<Boolean>) {
        signOutAndShowLogin(onScreen)
        compose.onNodeWithTag("changeOrgButton").performClick()
    }

    /** The user's setting that skips the browser sign-in of secured web maps after the first sync (no browser here). */
    private fun skipSecuredWebMapSignIn() = program.get<SettingsManagerInterface>().setSecureWebmapPromptOnInitialLogin(false)

    private fun enterOrganisation(name: String) {
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("orgField").performTextInput(name)
        compose.onNodeWithText(text(SharedRes.strings.next)).performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("username").fetchSemanticsNodes().isNotEmpty() }
    }

    /** Types [name] in the organisation step (in place of what it shows) and goes on. */
    private fun submitOrganisation(name: String) {
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("orgField").performTextClearanceAndInput(name)
        compose.onNodeWithText(text(SharedRes.strings.next)).performClick()
    }

    private fun signIn(user: String, password: String) {
        compose.onNodeWithTag("username").performTextClearanceAndInput(user)
        compose.onNodeWithTag("password").performTextClearanceAndInput(password)
        compose.onNodeWithTag("signInButton").performClick()
    }

    private fun SemanticsNodeInteraction.performTextClearanceAndInput(value: String) {
        performTextClearance()
        performTextInput(value)
    }

    /**
     * The user's browser (the program's own opens the system browser, which a test has not): it opens the
     * authorize URL and follows the server back to the program, or, while [cancel] is set, leaves it there.
     */
    private class FollowingBrowser : AuthorizationInterface {
        val opened = CopyOnWriteArrayList<String>()
        @Volatile var cancel = false

        override suspend fun getAuthorizationCode(baseUrl: String, redirectUri: String): Result<RedirectResult> {
            opened += baseUrl
            if (cancel) return Result.failure(Exception("cancelled"))
            val connection = URI(baseUrl).toURL().openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            val query = URI(connection.getHeaderField("Location")).rawQuery.orEmpty().split('&')
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            return query["code"]?.let { Result.success(RedirectResult(it, true)) } ?: Result.failure(Exception("cancelled"))
        }
    }

    /** The routes the login hands to MainView's navigation observer, as they are sent. */
    private fun recordRoutes(): List<String> {
        val routes = CopyOnWriteArrayList<String>()
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            NavigationListener.navigationFlow.collect { if (it is NavigationEvent.NavigateEvent) routes += it.route }
        }
        return routes
    }

    /** The sync steps reported from now on. */
    private fun recordSyncs(): List<SyncEventData> {
        val events = CopyOnWriteArrayList<SyncEventData>()
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            SyncProgress.syncEventFlow.collect { if (it is SyncEventData) events += it }
        }
        return events
    }
}
