package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.UserLoggedIn
import com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.domain.values.Result

/**
 * Executed after successful login
 * Takes care of:
 * - creating a user if it does not exist
 * - syncing the user
 * - creating a referral code if it does not exist
 * - emitting events
 */
class PostAuthSetupUseCase(
    private val ensureUserExistsUseCase: EnsureUserExistsUseCase,
    private val ensureUserHasReferralCodeUseCase: com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase,
    private val syncUseCase: SyncUseCase,
    private val eventBus: EventBus,
) {
    suspend operator fun invoke(): Result<Unit> {
        // Steps are chained through flatMap, so they run in order: the user exists before syncing,
        // and the referral code is ensured after sync.
        val user = ensureUserExistsUseCase()
            .flatMap {
                syncUseCase()
            }
            .flatMap {
                ensureUserHasReferralCodeUseCase()
            }
        // The event is emitted whatever the chain returned; callers still receive the chain's
        // result.
        eventBus.emit(UserLoggedIn)
        return user
    }
}
