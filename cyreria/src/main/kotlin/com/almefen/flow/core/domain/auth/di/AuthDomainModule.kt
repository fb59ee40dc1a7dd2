/*
 * Koin module that builds the authentication use cases from the auth and user repositories. Every
 * binding is a factory, so each injection gets a new instance; only syncUserUseCase is also bound
 * as Synchronizable, so it can be injected wherever that interface is asked for.
 */
package com.almefen.flow.core.domain.auth.di

import com.almefen.flow.core.domain.auth.providers.AuthProviderResolver
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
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
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

/**
 * Koin reads each annotated function as a definition; its parameters are resolved from the
 * container when an instance is requested.
 */
@Module
class AuthDomainModule {
    /**
     * ClearHistoryUseCase depends only on the user repository, not on the auth repository.
     */
    @Factory
    fun clearHistoryUseCase(userRepository: UserRepository) = ClearHistoryUseCase(userRepository)

    @Factory
    fun deleteAccountUseCase(authRepository: AuthRepository) = DeleteAccountUseCase(authRepository)

    @Factory
    fun getAuthStatusUseCase(authRepository: AuthRepository) = GetAuthStatusUseCase(authRepository)

    @Factory
    fun loginByUrlUseCase(authRepository: AuthRepository) = LoginByUrlUseCase(authRepository)

    /**
     * Both the auth repository and AuthProviderResolver must be resolvable in the container, or
     * creating this use case fails.
     */
    @Factory
    fun loginWithProviderUseCase(
        authRepository: AuthRepository,
        authProviderResolver: AuthProviderResolver,
    ) = LoginWithProviderUseCase(authRepository, authProviderResolver)

    /**
     * Arguments are passed by position here, so the event bus must stay first to match the
     * constructor's order.
     */
    @Factory
    fun logoutUseCase(eventBus: EventBus, authRepository: AuthRepository) = LogoutUseCase(eventBus, authRepository)

    /**
     * The function name plays no part in resolution; definitions that need EnsureUserExistsUseCase
     * get it by type.
     */
    @Factory
    fun ensureUserExistUseCase(
        authRepository: AuthRepository,
        userRepository: UserRepository,
    ) = EnsureUserExistsUseCase(authRepository, userRepository)

    @Factory
    fun getUserUseCase(authRepository: AuthRepository, userRepository: UserRepository) =
        GetUserUseCase(authRepository, userRepository)

    /**
     * Many audio use cases inject GetUserIdUseCase; as a factory, each of them gets its own
     * instance.
     */
    @Factory
    fun getUserIdUseCase(authRepository: AuthRepository, userRepository: UserRepository) =
        GetUserIdUseCase(authRepository, userRepository)

    @Factory
    fun saveUserUseCase(userRepository: UserRepository) = SaveUserUseCase(userRepository)

    /**
     * Named arguments let the parameter order differ from the constructor's: eventBus comes first
     * here but is passed last.
     */
    @Factory
    fun postAuthSetupUseCase(
        eventBus: EventBus,
        ensureUserExistsUseCase: EnsureUserExistsUseCase,
        ensureUserHasReferralCodeUseCase: EnsureUserHasReferralCodeUseCase,
        syncUseCase: SyncUseCase,
    ) = PostAuthSetupUseCase(
        ensureUserExistsUseCase = ensureUserExistsUseCase,
        ensureUserHasReferralCodeUseCase = ensureUserHasReferralCodeUseCase,
        syncUseCase = syncUseCase,
        eventBus = eventBus,
    )

    /**
     * The binds list adds Synchronizable as a further type under which this definition can be
     * retrieved.
     */
    @Factory(binds = [Synchronizable::class])
    fun syncUserUseCase(authRepository: AuthRepository, userRepository: UserRepository) =
        SyncUserUseCase(authRepository, userRepository)

    /**
     * This and the email sign-in, OTP and password use cases below each take only the auth
     * repository.
     */
    @Factory
    fun signUpWithEmailUseCase(authRepository: AuthRepository) = SignUpWithEmailUseCase(authRepository)

    @Factory
    fun signInWithEmailUseCase(authRepository: AuthRepository) = SignInWithEmailUseCase(authRepository)

    @Factory
    fun verifyOTPUseCase(authRepository: AuthRepository) = VerifyOTPUseCase(authRepository)

    @Factory
    fun resendOTPUseCase(authRepository: AuthRepository) = ResendOTPUseCase(authRepository)

    @Factory
    fun resetPasswordRequestUseCase(authRepository: AuthRepository) = ResetPasswordRequestUseCase(authRepository)

    @Factory
    fun updatePasswordUseCase(authRepository: AuthRepository) = UpdatePasswordUseCase(authRepository)
}
