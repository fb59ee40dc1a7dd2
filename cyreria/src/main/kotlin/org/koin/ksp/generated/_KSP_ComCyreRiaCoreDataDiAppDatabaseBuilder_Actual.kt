/*
 * Marker recording appDatabaseBuilder for the _Actual tag of module h5gel6. It takes the resolving
 * Koin Scope and is bound to RoomDatabase.Builder, matching the factory that passes this.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.di.appDatabaseBuilder", moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Actual", dependencies = ["scope:org.koin.core.scope.Scope"], binds = ["androidx.room.RoomDatabase.Builder"])
class _KSP_ComCyreRiaCoreDataDiAppDatabaseBuilder_Actual
