package com.welvavex.kmp.compose

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.DATA_DIR_PROPERTY
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.MainView
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.OrganisationManager
import com.welvavex.presenter.login.UnityLoginManagerInterface
import com.welvavex.stubs.unity.StandIns
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import moe.tlaster.precompose.LocalWindow
import org.junit.rules.ExternalResource
import org.koin.compose.KoinContext
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import java.awt.EventQueue
import java.awt.Window
import java.awt.event.WindowEvent

/**
 * The program as `main` joins it, for the job tests: the stand-in servers on free loopback ports, a temp data
 * folder, the Koin graph of `main` ([programModules]), and a compose rule inside them.
 */
class ProgramRule : TestRule {
    private val folder = TemporaryFolder()
    val compose = createComposeRule()
    lateinit var standIns: StandIns
        private set

    val koin: Koin get() = GlobalContext.get()

    inline fun <reified T : Any> get(): T = koin.get()

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(object : ExternalResource() {
            override fun before() = start()
            override fun after() = stop()
        }).around(compose).apply(base, description)

    private fun start() {
        folder.create()
        standIns = StandIns.start()
        UnityApiConfiguration.baseURL = standIns.platformUrl
        // The online state is shared by the JVM and probed every 10 s: a probe of the last test's stopped servers
        // would keep the program offline (a sheet shown only online does not open) for up to 10 s of this test.
        ConnectivityUtil().checkNow()
        UnityApiConfiguration.selectedIdpId = null
        System.setProperty(DATA_DIR_PROPERTY, folder.root.absolutePath)
        GlobalState.reset() // signed out, as at a start of the program
        stopKoin()
        startKoin { modules(programModules(DesktopKmpUtil())) }
    }

    private fun stop() {
        runCatching { get<SyncInterface>().cancelAutoSync() }
        // Work that the test's closed view models had under way (a query, then its answer on the UI thread) ends
        // while the user's session, the databases and the stand-ins are still there, instead of failing in the
        // next test; so does the work that the logout below ends.
        fun letClosedWorkEnd() {
            Thread.sleep(300)
            EventQueue.invokeAndWait { }
        }
        letClosedWorkEnd()
        // The user signs out as the program's logout does: the running sync and a pending upload sync end, and
        // the session no longer has a user whose databases a leftover sync could reach in the next test.
        runCatching { runBlocking { get<OneMobileLoginManager>().logout(disableTimer = true) } }
        letClosedWorkEnd()
        runCatching { get<DatabaseFactory>().closeAll() }
        stopKoin()
        standIns.stop()
        System.clearProperty(DATA_DIR_PROPERTY)
        folder.delete()
    }

    /**
     * Shows [content] (MainView unless given) off screen, as `main`'s window does, under this test's Koin (Koin's
     * composition locals would otherwise keep the first Koin that a screen met in this JVM), with the snackbar that
     * MainView provides its screens.
     */
    fun show(content: @Composable () -> Unit = { MainView() }) {
        compose.setContent {
            val window = remember { headlessWindow() }
            val snackbarScope = rememberCoroutineScope()
            val snackbar = remember { SnackbarDelegate(SnackbarHostState(), snackbarScope) }
            KoinContext(koin) {
                CompositionLocalProvider(LocalWindow provides window, LocalSnackbarProvider provides snackbar) {
                    content()
                    // Disposed before the content, while PreCompose still listens to the window: the window closes
                    // as main's does, and the screens' view models end with their back stack before the rule's end.
                    DisposableEffect(window) {
                        onDispose { window.windowListeners.forEach { it.windowClosed(WindowEvent(window, WindowEvent.WINDOW_CLOSED)) } }
                    }
                }
            }
        }
    }

    /**
     * Signs [username] in to [organisation] through the program's login managers, and runs the config sync and
     * the work sync that the login screen starts, each to its end: the state a user is in on the app chooser.
     * Returns the user id.
     */
    fun signIn(organisation: String, username: String, password: String): String = runBlocking {
        val (remote, _) = OrganisationManager().retrieveOrganisation(organisation)
        val org = requireNotNull(remote) { "no organisation $organisation on the platform stand-in" }
        val cityworks = org.backendType == "UNITY_MAINTAIN"
        val userId = if (cityworks) {
            requireNotNull(get<UnityLoginManagerInterface>().login(username, password, org.description))._id
        } else {
            get<EbLoginManagerInterface>().login(username, password, org.accountId.orEmpty(), org.description).getOrThrow()._id
        }
        val sync = get<SyncInterface>()
        val status = get<SyncState>().syncStatus
        for (tasks in listOf(if (cityworks) SyncTaskSet.CITYWORKS_CONFIG else SyncTaskSet.EBUILDER_CONFIG, SyncTaskSet.WORK)) {
            // A sync reports its end just before its job ends; the next one starts only once no sync runs.
            withTimeout(60_000) { while (!sync.shouldSync(userId)) delay(20) }
            sync.performSync(userId, isInitialSync = false, syncTaskSet = tasks)
            withTimeout(60_000) { status.first { it != SyncStatus.INPROGRESS } }
        }
        userId
    }

    /** Opens the e-Builder project [projectId] as the project list does (its workflow types to start are fetched). */
    fun openProject(projectId: String) = runBlocking {
        val app = requireNotNull(get<ApplicationRepositoryInterface>().getApplicationFlow(projectId).first())
        get<FetchWorkflowTypesToStartCommandInterface>().execute<Opened>(app)
    }

    private class Opened : FetchWorkflowTypesToStartCommandInterface.ViewState<Opened> {
        override fun update() = this
    }

    /**
     * MainView's PreComposeApp follows the lifecycle of an AWT window, which a headless test cannot open; a
     * window that is never constructed nor shown stands in (PreCompose only adds listeners to it).
     */
    private fun headlessWindow(): Window {
        val field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }
        return (field.get(null) as sun.misc.Unsafe).allocateInstance(Window::class.java) as Window
    }
}
