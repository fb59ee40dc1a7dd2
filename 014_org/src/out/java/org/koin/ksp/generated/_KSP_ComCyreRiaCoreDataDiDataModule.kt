/*
 * Records, as Koin metadata on an empty marker class, that the data-layer module pulls in nine
 * other modules, including the expect side of the platform data module.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

/**
 * The platform entry names the expect variant, whose id matches the one carried by both platform
 * module markers.
 */
@MetaModule(id = "9hscwj", value = "com.almefen.flow.core.data.di.DataModule", includes = ["com.almefen.flow.core.data.auth.di.AuthDataModule", "com.almefen.flow.core.data.audio.di.AudioDataModule", "com.almefen.flow.core.data.notes.di.NotesDataModule", "com.almefen.flow.core.data.database.di.DatabaseModule", "com.almefen.flow.core.data.di.PlatformDataModule_Expect", "com.almefen.flow.core.data.subscription.di.SubscriptionDataModule", "com.almefen.flow.core.data.referral.di.ReferralDataModule", "com.almefen.flow.core.data.language.di.LanguageDataModule", "com.almefen.flow.core.data.config.di.ConfigDataModule"])
public class _KSP_ComCyreRiaCoreDataDiDataModule
