/*
 * Registers Koin definitions for the two authorization grant flows, each built on one shared
 * Authorization instance and an injected credentials service.
 */
package com.welvavex.kmp.oauth.di

import com.welvavex.di.kmpCoreModule
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.authorizationgrant.AuthorizationGrantFlow
import com.welvavex.kmp.oauth.authorizationgrantwithPKCE.AuthorizationGrantWithPKCE
import org.koin.core.module.Module
import org.koin.dsl.module
import unnamed.Authorization

fun oAuthModule(): Module = module {
    includes(kmpCoreModule())
    // Declared as single, so every flow built from this container gets the same instance.
    single<AuthorizationInterface> { Authorization() }
    // Declared as factory, so each request builds a new flow, and callers must pass
    // parametersOf(config, flag) in that order.
    factory<AuthorizationGrantFlow> { params ->
        val ai: AuthorizationInterface = get()
        AuthorizationGrantFlow(
            ai,
            get<CredentialsServiceInterface>(),
            params.get<GenericAuthConfig>(0),
            params.get<Boolean>(1)
        )
    }
    // This flow needs only the config, passed at index 0.
    factory<AuthorizationGrantWithPKCE> { params ->
        val ai: AuthorizationInterface = get()
        AuthorizationGrantWithPKCE(
            ai,
            get<CredentialsServiceInterface>(),
            params.get<GenericAuthConfig>(0)
        )
    }
}
