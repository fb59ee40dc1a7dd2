/*
 * Registers the referral network API and repository with Koin. Both are factories, so each lookup
 * builds a new object, and resolving ReferralRepository also builds a fresh ReferralApi from a
 * SupabaseClient supplied by another module.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.referral.di.ReferralDataModule
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

public val com_almefen_flow_core_data_referral_di_ReferralDataModule : Module get() = module {
	// One module instance is shared by every provider method below
	val moduleInstance = ReferralDataModule()
	factory<com.almefen.flow.core.data.referral.network.api.ReferralApi> { moduleInstance.referralApi(get<io.github.jan.supabase.SupabaseClient>()) }.bind(com.almefen.flow.core.data.referral.network.api.ReferralApi::class)
	factory<com.almefen.flow.core.domain.referral.repositories.ReferralRepository> { moduleInstance.referralRepository(get<com.almefen.flow.core.data.referral.network.api.ReferralApi>()) }.bind(com.almefen.flow.core.domain.referral.repositories.ReferralRepository::class)
}
/**
 * Reading this on any ReferralDataModule instance returns the top-level module property above.
 */
public val ReferralDataModule.module : Module get() = com_almefen_flow_core_data_referral_di_ReferralDataModule
