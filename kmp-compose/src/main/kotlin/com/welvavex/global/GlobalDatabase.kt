package com.welvavex.global

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.welvavex.db.SqDatabase
import com.welvavex.db.SqFile
import com.welvavex.db.SqSchema
import tables.Device_UsersQueries
import tables.OrganisationQueries
import tables.Organisation_SSOConfigQueries
import tables.user.GlobalPreferenceQueries
import tables.user.UserAccountQueries
import tables.user.User_PreferenceQueries

/**
 * The device-wide database (`global.db`): organisations, the users that signed in on this device, their
 * accounts and preferences. In SQLDelight's generated shape; the schema is `src/main/sqldelight/global`.
 * A new `.sq` file adds one line here: `val xxxQueries: XxxQueries get() = queries(XxxQueries)`.
 */
interface GlobalDatabase : Transacter {
    val device_UsersQueries: Device_UsersQueries get() = queries(Device_UsersQueries)
    val globalPreferenceQueries: GlobalPreferenceQueries get() = queries(GlobalPreferenceQueries)
    val organisationQueries: OrganisationQueries get() = queries(OrganisationQueries)
    val organisation_SSOConfigQueries: Organisation_SSOConfigQueries get() = queries(Organisation_SSOConfigQueries)
    val userAccountQueries: UserAccountQueries get() = queries(UserAccountQueries)
    val user_PreferenceQueries: User_PreferenceQueries get() = queries(User_PreferenceQueries)

    /** The queries object of one `.sq` file, made once per database. */
    fun <Q : Any> queries(file: SqFile<Q>): Q

    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>> = SqSchema(1, GlobalDatabase::class.java)

        operator fun invoke(driver: SqlDriver): GlobalDatabase = GlobalDatabaseImpl(driver)
    }
}

private class GlobalDatabaseImpl(driver: SqlDriver) : SqDatabase(driver), GlobalDatabase
