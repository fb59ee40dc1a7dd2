package com.welvavex.kmp.compose

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welvavex.data.repository.DATA_DIR_PROPERTY
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.ui.MainView
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.stubs.unity.StandIns
import moe.tlaster.precompose.LocalWindow
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import java.awt.Window

/**
 * The program's start: the Koin graph of `main` over a temp data folder and the stand-in servers, and
 * MainView shown off screen: the first step of the login, and the organisation looked up on the platform
 * stand-in.
 */
class MainViewStartTest {
    @get:Rule
    val compose = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var standIns: StandIns

    @Before
    fun start() {
        standIns = StandIns.start()
        UnityApiConfiguration.baseURL = standIns.platformUrl
        System.setProperty(DATA_DIR_PROPERTY, folder.root.absolutePath)
        stopKoin()
        startKoin { modules(programModules(DesktopKmpUtil())) }
    }

    @After
    fun stop() {
        runCatching { GlobalContext.get().get<DatabaseFactory>().closeAll() }
        stopKoin()
        standIns.stop()
        System.clearProperty(DATA_DIR_PROPERTY)
    }

    @Test
    fun theProgramStartsOnTheLoginAndFindsTheOrganisation() {
        compose.setContent {
            CompositionLocalProvider(LocalWindow provides remember { headlessWindow() }) { MainView() }
        }
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isNotEmpty() }

        // The organisation step asks the platform stand-in, and the sign-in step follows.
        compose.onNodeWithTag("orgField").performTextInput("metro-water")
        compose.onNodeWithText(text(SharedRes.strings.next)).performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("username").fetchSemanticsNodes().isNotEmpty() }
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
