/*
 * Describes the root domain module, id lowlkp, and the nine feature modules it includes; that id
 * matches the moduleTagId prefix of the definitions registered directly on it.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

/**
 * Including these modules brings their definitions, such as the audio, auth and config ones above,
 * into the root module's graph.
 */
@MetaModule(value = "com.almefen.flow.core.domain.di.DomainModule",
id = "lowlkp",
includes = ["com.almefen.flow.core.domain.auth.di.AuthDomainModule", "com.almefen.flow.core.domain.audio.di.AudioDomainModule", "com.almefen.flow.core.domain.analytics.di.AnalyticsDomainModule", "com.almefen.flow.core.domain.notes.di.NotesDomainModule", "com.almefen.flow.core.domain.referral.di.ReferralDomainModule", "com.almefen.flow.core.domain.subscription.di.SubscriptionDomainModule", "com.almefen.flow.core.domain.settings.di.SettingsDomainModule", "com.almefen.flow.core.domain.language.di.LanguageDomainModule", "com.almefen.flow.core.domain.config.di.ConfigDomainModule"]
)
class _KSP_ComCyreRiaCoreDomainDiDomainModule
