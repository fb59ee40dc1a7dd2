/*
 * Counterpart of the _Actual record under the _Expect tag, where the binding is listed as
 * RoomDatabase.Builder_Expect rather than RoomDatabase.Builder.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.di.appDatabaseBuilder", moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Expect", dependencies = ["scope:org.koin.core.scope.Scope"], binds = ["androidx.room.RoomDatabase.Builder_Expect"])
class _KSP_ComCyreRiaCoreDataDiAppDatabaseBuilder_Expect
