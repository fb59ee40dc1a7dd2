/*
 * Koin module that binds the auth data-layer interfaces to their default implementations. Each
 * @Factory builds a new instance every time it is injected, so nothing here is shared or cached.
 * SupabaseClient, AppDatabase and UserDao are not built here and have to be resolved from
 * elsewhere in the Koin graph.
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

@Module
class AuthDataModule {

    @Factory
    fun userApi(
        supabase: SupabaseClient
    ): UserApi = DefaultUserApi(supabase)

    @Factory
    fun authEventHandler(
        supabase: SupabaseClient
    ): AuthEventHandler = DefaultAuthEventHandler(supabase)

    /**
     * Takes the whole AppDatabase rather than a single DAO, so the repository picks which tables
     * it touches.
     */
    @Factory
    fun authRepository(
        supabase: SupabaseClient,
        database: AppDatabase
    ): AuthRepository = DefaultAuthRepository(supabase, database)

    /**
     * UserApi is resolved through the userApi factory above, so each repository gets its own
     * DefaultUserApi.
     */
    @Factory
    fun userRepository(
        userApi: UserApi,
        userDao: UserDao
    ): UserRepository = DefaultUserRepository(userApi, userDao)
}
