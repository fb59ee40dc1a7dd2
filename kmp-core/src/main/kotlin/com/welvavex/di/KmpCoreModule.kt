package com.welvavex.di

import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.core.credentials.SecureStorage
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin module that bootstraps the kmp-core services.
 *
 * Includes [kmpCorePlatformModule], which must register the `SecureStorage`
 * used by [CredentialsService].
 *
 * [CredentialsService] is registered as a singleton under [CredentialsServiceInterface].
 */
fun kmpCoreModule(): Module = module {
    // Supplies the SecureStorage binding that the credentials service below resolves.
    includes(kmpCorePlatformModule)
    // Lazy single: a missing storage binding fails only at first lookup.
    single<CredentialsServiceInterface> { CredentialsService(get<SecureStorage>()) }
}
