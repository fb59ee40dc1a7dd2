/*
 * Supplies the auth data layer to Koin. The user API and both repositories are factories built per
 * lookup, while the auth event handler is a single shared by everyone who resolves it.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.auth.di.AuthDataModule
import com.almefen.flow.core.data.auth.network.api.UserApi
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.domain.auth.events.AuthEventHandler
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/** Written by hand in the shape of the Koin KSP output (this build runs no KSP). */
public val com_almefen_flow_core_data_auth_di_AuthDataModule: Module get() = module {
  val moduleInstance = AuthDataModule()
  factory<UserApi> { moduleInstance.userApi(get<SupabaseClient>()) }.bind(UserApi::class)
  // Because this is a single, authEventHandler runs once per Koin application, on first lookup,
  // and every later get returns that same handler.
  single<AuthEventHandler> { moduleInstance.authEventHandler(get<SupabaseClient>()) }.bind(AuthEventHandler::class)
  factory<AuthRepository> { moduleInstance.authRepository(get<SupabaseClient>(), get<AppDatabase>()) }.bind(AuthRepository::class)
  factory<UserRepository> { moduleInstance.userRepository(get<UserApi>(), get<UserDao>()) }.bind(UserRepository::class)
}

/**
 * Returns the top-level property whatever receiver it is called on.
 */
public val AuthDataModule.module: Module get() = com_almefen_flow_core_data_auth_di_AuthDataModule
