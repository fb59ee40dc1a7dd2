/*
 * Tells Koin that the update repository in the actual platform module needs a Supabase client, a
 * coroutine context provider and a platform provider, and is exposed as UpdateRepository.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * The moduleTagId joins the module id with the actual marker's name, which ties this definition to
 * that marker.
 */
@MetaDefinition(moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Actual", value = "com.almefen.flow.core.data.di.updateRepository", dependencies = ["supabase:io.github.jan.supabase.SupabaseClient", "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider", "platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider"], binds = ["com.almefen.flow.core.domain.update.UpdateRepository"])
public class _KSP_ComCyreRiaCoreDataDiUpdateRepository_Actual
