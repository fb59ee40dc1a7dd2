/*
 * Records that PlatformDataModule, with id h5gel6, includes only AudioPlatformModule. The update
 * installer links back to it through its moduleTagId.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

/**
 * Defined from `com.almefen.flow.core.data.di.PlatformDataModule`
 */
@MetaModule(
    value = "com.almefen.flow.core.data.di.PlatformDataModule",
    id = "h5gel6",
    includes = ["com.almefen.flow.core.data.audio.di.AudioPlatformModule"],
)
public class _KSP_ComCyreRiaCoreDataDiPlatformDataModule
