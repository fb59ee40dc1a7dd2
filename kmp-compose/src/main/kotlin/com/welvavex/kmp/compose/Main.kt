package com.welvavex.kmp.compose

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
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
    single<SecureStorage> { runCatching { DesktopSecureStorage() }.getOrElse { InMemorySecureStorage() } }
    single { PermissionsController() }
    single { BarcodeScanner() }
    single { AppConfiguration() }
}

/** The Koin modules of the desktop program, in the order `main` loads them. */
fun programModules(desktopKmpUtil: DesktopKmpUtilInterface): List<Module> =
    listOf(kmpCoreModule(), hostModule, oAuthModule(), commonModule, desktopOnlyModule(desktopKmpUtil), dataModule)

fun main() {
    // Dialogs and sheets as windows of their own, so that the map (a JavaFX panel) does not cover them.
    System.setProperty("compose.layers.type", "WINDOW")
    startKoin { modules(programModules(DesktopKmpUtil())) }
    application {
        Window(onCloseRequest = ::exitApplication, title = "Welvavex", state = rememberWindowState(width = 1280.dp, height = 800.dp)) {
            // MainView's PreComposeApp takes its lifecycle from this window.
            ProvidePreComposeLocals { MainView() }
        }
    }
}
