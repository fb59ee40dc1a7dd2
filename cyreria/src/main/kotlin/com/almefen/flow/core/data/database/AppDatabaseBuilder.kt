/*
 * Abstracts where the AppDatabase Room builder comes from; getAppDatabase then finishes it.
 */
package com.almefen.flow.core.data.database

import androidx.room.RoomDatabase

interface AppDatabaseBuilder {
    fun builder(): RoomDatabase.Builder<AppDatabase>
}
