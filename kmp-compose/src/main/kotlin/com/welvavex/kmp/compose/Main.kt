package com.welvavex.kmp.compose

import androidx.compose.ui.awt.ComposePanel
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowExceptionHandler
import com.welvavex.di.dataModule
import com.welvavex.di.kmpCoreModule
import com.welvavex.kmp.compose.di.commonModule
import com.welvavex.kmp.compose.di.desktopOnlyModule
import com.welvavex.kmp.compose.ui.AppConfiguration
import com.welvavex.kmp.compose.ui.MainView
import com.welvavex.kmp.core.credentials.DesktopSecureStorage
import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.oauth.di.oAuthModule
import com.welvavex.kmp.permissions.PermissionsController
import moe.tlaster.precompose.ProvidePreComposeLocals
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

/** Secrets kept for this run only, where the machine has no OS key store (nothing is written to disk). */
internal class InMemorySecureStorage : SecureStorage {
    private val values = java.util.concurrent.ConcurrentHashMap<String, String>()
    override fun get(key: String): String? = values[key]
    override fun set(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
    override fun remove(key: String) { values.remove(key) }
}

/**
 * What the host program binds: the OS key store when there is one (kmp-core's binding), on a machine without
 * one the program's own; the permissions controller that records, maps and attachments ask, and the barcode
 * scanner of the barcode fields; the start configuration that MainView reads.
 */
private val hostModule = module {
    single<SecureStorage> {
        // Linux's key store (libsecret) needs a session bus: asked without one, it can crash the process.
        val noSessionBus = System.getProperty("os.name").startsWith("Linux") && System.getenv("DBUS_SESSION_BUS_ADDRESS") == null
        if (noSessionBus) InMemorySecureStorage() else runCatching { DesktopSecureStorage() }.getOrElse { InMemorySecureStorage() }
    }
    single { PermissionsController() }
    single { BarcodeScanner() }
    single { AppConfiguration() }
}

/** The Koin modules of the desktop program, in the order `main` loads them. */
fun programModules(desktopKmpUtil: DesktopKmpUtilInterface): List<Module> =
    listOf(kmpCoreModule(), hostModule, oAuthModule(), commonModule, desktopOnlyModule(desktopKmpUtil), dataModule)

fun main() {
    // AWT (the browser sign-in's java.awt.Desktop) and JavaFX (the map, the web view) share one GTK: AWT would load
    // GTK 2, after which JavaFX cannot start; both take GTK 3 when told before either loads it.
    System.setProperty("jdk.gtk.version", "3")
    // The map's own buttons lie over its JavaFX panel: Compose draws over a Swing panel only when it renders through
    // Swing's graphics (where the GPU APIs that blend, Metal and Direct3D, are absent, as on Linux), and only a
    // ComposePanel does that, so the window holds one.
    System.setProperty("compose.swing.render.on.graphics", "true")
    System.setProperty("compose.interop.blending", "true")
    startKoin { modules(programModules(DesktopKmpUtil())) }
    SwingUtilities.invokeLater {
        val window = ComposeWindow()
        val scope = object : FrameWindowScope {
            override val window = window
        }
        window.title = "Welvavex"
        window.defaultCloseOperation = WindowConstants.EXIT_ON_CLOSE
        // The JavaFX panel repaints itself alone; painting from the window's content instead keeps Compose over it.
        window.contentPane = object : JPanel(BorderLayout()) {
            override fun isPaintingOrigin() = true
        }
        window.contentPane.add(ComposePanel().apply {
            // An error in the screens is reported (a panel would keep it to itself and stop drawing).
            exceptionHandler = WindowExceptionHandler { throw it }
            // MainView's PreComposeApp takes its lifecycle from this window.
            setContent { scope.ProvidePreComposeLocals { MainView() } }
        })
        window.setSize(1280, 800)
        window.isVisible = true
    }
}
