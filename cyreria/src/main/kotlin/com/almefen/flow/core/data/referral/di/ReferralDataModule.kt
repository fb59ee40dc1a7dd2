/*
 * Wires the referral data layer into Koin. The Supabase client feeds a ReferralApi, and the
 * repository factory wraps that API as the domain ReferralRepository.
 */
package com.almefen.flow.core.data.referral.di

import com.almefen.flow.core.data.referral.network.api.ReferralApi
import com.almefen.flow.core.data.referral.repositories.DefaultReferralRepository
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class ReferralDataModule {
    /**
     * Factory scope, so each injection builds a new ReferralApi around the injected client.
     */
    @Factory
    fun referralApi(supabase: SupabaseClient): ReferralApi = ReferralApi(supabase)

    @Factory
    fun referralRepository(referralApi: ReferralApi): ReferralRepository = DefaultReferralRepository(referralApi)
}
