package com.almefen.flow.core.data.database.migrations

import androidx.room.migration.AutoMigrationSpec

/**
 * The spec that AppDatabase's auto-migration 6 → 7 names. The schemas of the older versions
 * are not part of this program, so no migration is generated from it: an older database file is
 * recreated by the destructive fallback that PlatformDataModule sets on the builder.
 */
class Migration6to7 : AutoMigrationSpec
