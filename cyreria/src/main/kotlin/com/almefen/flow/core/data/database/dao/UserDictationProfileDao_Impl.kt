/*
 * Stores each user's profile as a JSON string in user_dictation_profile, keyed by user_id. Writes
 * go through an upsert adapter built in init, and reads and deletes use prepared statements. The
 * profile text and updated_at are written and read unparsed as TEXT, so their format is up to the
 * caller. Writes run in a write transaction and reads on a read-only connection, and each
 * statement is closed in a finally block.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.UserDictationProfileEntity
import kotlin.reflect.KClass

/**
 * Written by hand in the shape of Room's generated DAOs (this build runs no annotation processor).
 * Learned writing-style profiles, one row per user.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class UserDictationProfileDao_Impl(
  __db: RoomDatabase,
) : UserDictationProfileDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfUserDictationProfileEntity: EntityUpsertAdapter<UserDictationProfileEntity>
  init {
    this.__db = __db
    // A conflicting insert falls back to the update, which matches on user_id and so replaces that
    // user's stored profile_json and updated_at.
    this.__upsertAdapterOfUserDictationProfileEntity = EntityUpsertAdapter<UserDictationProfileEntity>(object : EntityInsertAdapter<UserDictationProfileEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `user_dictation_profile` (`user_id`,`profile_json`,`updated_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserDictationProfileEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.profileJson)
        // updated_at is bound as text, unlike the Long timestamps in the session table, and is
        // stored exactly as given.
        statement.bindText(3, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<UserDictationProfileEntity>() {
      protected override fun createQuery(): String = "UPDATE `user_dictation_profile` SET `user_id` = ?,`profile_json` = ?,`updated_at` = ? WHERE `user_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserDictationProfileEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.profileJson)
        statement.bindText(3, entity.updatedAt)
        // Index 4 is the WHERE user_id; binding the same value as index 1 keeps the key unchanged.
        statement.bindText(4, entity.userId)
      }
    })
  }

  public override suspend fun upsert(profile: UserDictationProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfUserDictationProfileEntity.upsert(_connection, profile)
  }

  /**
   * Reads only the first matching row with a single step() call, and returns null when the user
   * has no profile.
   */
  public override suspend fun getByUserId(userId: String): UserDictationProfileEntity? {
    val _sql: String = "SELECT * FROM user_dictation_profile WHERE user_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _columnIndexOfProfileJson: Int = getColumnIndexOrThrow(_stmt, "profile_json")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: UserDictationProfileEntity?
        if (_stmt.step()) {
          val _tmpUserId: String = _stmt.getText(_columnIndexOfUserId)
          val _tmpProfileJson: String = _stmt.getText(_columnIndexOfProfileJson)
          val _tmpUpdatedAt: String = _stmt.getText(_columnIndexOfUpdatedAt)
          _result = UserDictationProfileEntity(_tmpUserId, _tmpProfileJson, _tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only the given user's profile; a user with none is left unchanged, without error.
   */
  public override suspend fun deleteByUserId(userId: String) {
    val _sql: String = "DELETE FROM user_dictation_profile WHERE user_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the profiles of every user.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM user_dictation_profile"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed: all three columns are plain text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
