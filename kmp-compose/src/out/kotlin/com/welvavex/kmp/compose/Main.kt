package com.welvavex.kmp.compose

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.welvavex.di.dataModule
import com.welvavex.di.kmpCoreModule
import com.welvavex.kmp.compose.di.commonModule
import com.welvavex.kmp.compose.di.desktopOnlyModule
import com.welvavex.kmp.compose.ui.MainView
import com.welvavex.kmp.oauth.di.oAuthModule
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/** The Koin modules of the desktop program, in the order `main` loads them. */
fun programModules(desktopKmpUtil: DesktopKmpUtilInterface): List<Module> =
    listOf(kmpCoreModule(), oAuthModule(), commonModule, desktopOnlyModule(desktopKmpUtil), dataModule)

fun main() {
    startKoin { modules(programModules(DesktopKmpUtil())) }
    application {
        Window(onCloseRequest = ::exitApplication, title = "Welvavex", state = rememberWindowState(width = 1280.dp, height = 800.dp)) {
            MainView()
        }
    }
}
