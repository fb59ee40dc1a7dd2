/*
 * Binds desktop implementations of the storage and analytics interfaces as Koin singletons,
 * supplying the SecureStorage that kmpCoreModule resolves for CredentialsService.
 */
package com.welvavex.di

import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.DesktopAnalytics
import com.welvavex.kmp.core.credentials.DesktopSecureStorage
import com.welvavex.kmp.core.credentials.SecureStorage
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Desktop platform bindings for kmp-core.
 */
val kmpCorePlatformModule: Module = module {
    // One DesktopSecureStorage instance is shared by every consumer of SecureStorage.
    single<SecureStorage> { DesktopSecureStorage() }
    single<AnalyticsInterface> { DesktopAnalytics() }
}
