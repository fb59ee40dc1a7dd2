/*
 * Registers the auth data layer with Koin. Each provider builds a default implementation of a
 * domain interface from the Supabase client, the app database or another provider's output. For
 * example, userRepository takes the UserApi built by userApi and a UserDao resolved from the
 * container.
 */
package com.almefen.flow.core.data.auth.di

import com.almefen.flow.core.data.auth.events.DefaultAuthEventHandler
import com.almefen.flow.core.data.auth.network.api.DefaultUserApi
import com.almefen.flow.core.data.auth.network.api.UserApi
import com.almefen.flow.core.data.auth.repositories.DefaultAuthRepository
import com.almefen.flow.core.data.auth.repositories.DefaultUserRepository
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.domain.auth.events.AuthEventHandler
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module
class AuthDataModule {

    @Factory
    fun userApi(supabase: SupabaseClient): UserApi = DefaultUserApi(supabase)

    /**
     * Single keeps one event handler shared for the container's lifetime, while the factories
     * build a fresh instance on every injection.
     */
    @Single
    fun authEventHandler(
        supabase: SupabaseClient
    ): AuthEventHandler = DefaultAuthEventHandler(supabase)

    @Factory
    fun authRepository(
        supabase: SupabaseClient,
        database: AppDatabase,
    ): AuthRepository = DefaultAuthRepository(supabase, database)

    @Factory
    fun userRepository(
        userApi: UserApi,
        userDao: UserDao
    ): UserRepository = DefaultUserRepository(
        userApi = userApi,
        userDao = userDao,
    )
}
