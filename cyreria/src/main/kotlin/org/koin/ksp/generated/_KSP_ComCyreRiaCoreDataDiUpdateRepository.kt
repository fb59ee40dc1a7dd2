/*
 * Carries, in its annotation only, metadata for one Koin definition: its source function, owning
 * module tag, needed dependencies and bound interface.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
  value = "com.almefen.flow.core.data.di.updateRepository",
  moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
  dependencies = ["supabase:io.github.jan.supabase.SupabaseClient", "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider", "platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider"],
  binds = ["com.almefen.flow.core.domain.update.UpdateRepository"]
)
public class _KSP_ComCyreRiaCoreDataDiUpdateRepository
