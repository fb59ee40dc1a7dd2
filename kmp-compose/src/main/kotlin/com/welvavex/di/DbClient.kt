package com.welvavex.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named
import org.koin.mp.KoinPlatformTools
import kotlin.properties.ReadOnlyProperty

/** The Koin scope that holds the signed-in user's databases (ConfigDatabase, WorkDatabase). */
const val SESSION_SCOPE = "SESSION_SCOPE"

/** A class that reads the signed-in user's databases. */
interface DbClient : KoinComponent {
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("koinInstance")
    val koin: Koin get() = getKoin()
}

/**
 * A property that resolves the database from the session scope on every read, so it follows the signed-in
 * user (the scope is made again at each login).
 */
inline fun <reified T : Any> injectDB(qualifier: String? = null): ReadOnlyProperty<Any?, T> =
    ReadOnlyProperty { _, _ ->
        KoinPlatformTools.defaultContext().get().getScope(SESSION_SCOPE).get<T>(qualifier?.let { named(it) })
    }

/**
 * A property computed on every read: by [compute], else resolved from the session scope like [injectDB].
 */
inline fun <reified T : Any> Computed(noinline compute: (() -> T)? = null): ReadOnlyProperty<Any?, T> =
    ReadOnlyProperty { _, _ ->
        compute?.invoke() ?: KoinPlatformTools.defaultContext().get().getScope(SESSION_SCOPE).get<T>()
    }
