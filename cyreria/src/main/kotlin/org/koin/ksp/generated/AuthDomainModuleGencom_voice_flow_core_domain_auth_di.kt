/*
 * Registers the auth use cases with Koin, each as a factory that calls the matching method on one
 * AuthDomainModule instance and resolves that method's parameters by type with get(). Every lookup
 * creates a new use case, so no use case object is shared between callers through the container.
 * SyncUserUseCase is also published as Synchronizable, joining the other sync use cases in a
 * lookup of that type. Dependencies are resolved only when a use case is requested, so a missing
 * registration surfaces then as an exception rather than when the module loads.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.auth.di.AuthDomainModule
import com.almefen.flow.core.domain.auth.usecases.ClearHistoryUseCase
import com.almefen.flow.core.domain.auth.usecases.DeleteAccountUseCase
import com.almefen.flow.core.domain.auth.usecases.EnsureUserExistsUseCase
import com.almefen.flow.core.domain.auth.usecases.GetAuthStatusUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserUseCase
import com.almefen.flow.core.domain.auth.usecases.LoginByUrlUseCase
import com.almefen.flow.core.domain.auth.usecases.LoginWithProviderUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.ResendOTPUseCase
import com.almefen.flow.core.domain.auth.usecases.ResetPasswordRequestUseCase
import com.almefen.flow.core.domain.auth.usecases.SaveUserUseCase
import com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.SignUpWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.SyncUserUseCase
import com.almefen.flow.core.domain.auth.usecases.UpdatePasswordUseCase
import com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Written by hand in the shape of the other generated modules (no annotation processing in this
 * build): one factory per AuthDomainModule function, dependencies resolved by type.
 */
public val com_almefen_flow_core_domain_auth_di_AuthDomainModule: Module get() = module {
	// A new instance is created on each read of the property, because the module is rebuilt in a
	// getter; the factories below only call its methods.
	val moduleInstance = AuthDomainModule()
	factory<ClearHistoryUseCase> { moduleInstance.clearHistoryUseCase(get()) } bind(ClearHistoryUseCase::class)
	factory<DeleteAccountUseCase> { moduleInstance.deleteAccountUseCase(get()) } bind(DeleteAccountUseCase::class)
	factory<GetAuthStatusUseCase> { moduleInstance.getAuthStatusUseCase(get()) } bind(GetAuthStatusUseCase::class)
	factory<LoginByUrlUseCase> { moduleInstance.loginByUrlUseCase(get()) } bind(LoginByUrlUseCase::class)
	factory<LoginWithProviderUseCase> { moduleInstance.loginWithProviderUseCase(get(), get()) } bind(LoginWithProviderUseCase::class)
	factory<LogoutUseCase> { moduleInstance.logoutUseCase(get(), get()) } bind(LogoutUseCase::class)
	// EnsureUserExistsUseCase is made by ensureUserExistUseCase; lookups use the type, so only
	// this line ties the two names together.
	factory<EnsureUserExistsUseCase> { moduleInstance.ensureUserExistUseCase(get(), get()) } bind(EnsureUserExistsUseCase::class)
	factory<GetUserUseCase> { moduleInstance.getUserUseCase(get(), get()) } bind(GetUserUseCase::class)
	factory<GetUserIdUseCase> { moduleInstance.getUserIdUseCase(get(), get()) } bind(GetUserIdUseCase::class)
	factory<SaveUserUseCase> { moduleInstance.saveUserUseCase(get()) } bind(SaveUserUseCase::class)
	// The four parameters are each resolved separately when PostAuthSetupUseCase is requested, and
	// one missing type aborts the whole lookup.
	factory<PostAuthSetupUseCase> { moduleInstance.postAuthSetupUseCase(get(), get(), get(), get()) } bind(PostAuthSetupUseCase::class)
	// binds registers SyncUserUseCase under Synchronizable as well as its own type, so
	// getAll<Synchronizable>() includes a new instance of it.
	factory<SyncUserUseCase> { moduleInstance.syncUserUseCase(get(), get()) } binds(arrayOf(Synchronizable::class, SyncUserUseCase::class))
	factory<SignUpWithEmailUseCase> { moduleInstance.signUpWithEmailUseCase(get()) } bind(SignUpWithEmailUseCase::class)
	factory<SignInWithEmailUseCase> { moduleInstance.signInWithEmailUseCase(get()) } bind(SignInWithEmailUseCase::class)
	factory<VerifyOTPUseCase> { moduleInstance.verifyOTPUseCase(get()) } bind(VerifyOTPUseCase::class)
	factory<ResendOTPUseCase> { moduleInstance.resendOTPUseCase(get()) } bind(ResendOTPUseCase::class)
	factory<ResetPasswordRequestUseCase> { moduleInstance.resetPasswordRequestUseCase(get()) } bind(ResetPasswordRequestUseCase::class)
	factory<UpdatePasswordUseCase> { moduleInstance.updatePasswordUseCase(get()) } bind(UpdatePasswordUseCase::class)
}

/**
 * Ignores its receiver and returns the top-level property, which builds a fresh Module on each
 * read.
 */
public val AuthDomainModule.module: Module get() = com_almefen_flow_core_domain_auth_di_AuthDomainModule
