/*
 * Builds a Koin module that registers the given desktop util instance as a singleton.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.kmp.compose.DesktopKmpUtilInterface
import org.koin.dsl.module

fun desktopOnlyModule(desktopKmpUtil: DesktopKmpUtilInterface) = module {
    single<DesktopKmpUtilInterface> {
        desktopKmpUtil
    }
}
