/*
 * Records in Koin annotation metadata that DataModule, with id 9hscwj, includes nine data-layer
 * modules, from auth and audio through subscription, referral, language, config and
 * personalization. The modules are named only as strings.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

/**
 * Defined from `com.almefen.flow.core.data.di.DataModule`
 *
 * Module that provides Data layer dependencies.
 * Includes all sub-modules for different data sources.
 */
@MetaModule(
    value = "com.almefen.flow.core.data.di.DataModule",
    id = "9hscwj",
    includes = [
        "com.almefen.flow.core.data.auth.di.AuthDataModule",
        "com.almefen.flow.core.data.audio.di.AudioDataModule",
        "com.almefen.flow.core.data.notes.di.NotesDataModule",
        "com.almefen.flow.core.data.database.di.DatabaseModule",
        "com.almefen.flow.core.data.subscription.di.SubscriptionDataModule",
        "com.almefen.flow.core.data.referral.di.ReferralDataModule",
        "com.almefen.flow.core.data.language.di.LanguageDataModule",
        "com.almefen.flow.core.data.config.di.ConfigDataModule",
        "com.almefen.flow.core.data.personalization.di.PersonalizationDataModule",
    ],
)
/**
 * The id is used as a prefix, as h5gel6 is for the update installer's moduleTagId.
 */
public class _KSP_ComCyreRiaCoreDataDiDataModule
