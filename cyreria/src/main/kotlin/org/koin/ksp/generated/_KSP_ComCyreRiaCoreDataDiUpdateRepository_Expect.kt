/*
 * Tells Koin the expect platform module's update repository needs the same three dependencies as
 * its actual twin and binds UpdateRepository.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Expect", value = "com.almefen.flow.core.data.di.updateRepository", dependencies = ["supabase:io.github.jan.supabase.SupabaseClient", "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider", "platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider"], binds = ["com.almefen.flow.core.domain.update.UpdateRepository"])
public class _KSP_ComCyreRiaCoreDataDiUpdateRepository_Expect
