/*
 * Serves the user profile from two stores: reads come from either the local table or the server,
 * and writes go to the server and then locally, or only locally.
 */
package com.almefen.flow.core.data.auth.repositories

import com.almefen.flow.core.data.auth.mappers.toDomain
import com.almefen.flow.core.data.auth.mappers.toDto
import com.almefen.flow.core.data.auth.mappers.toEntity
import com.almefen.flow.core.data.auth.network.api.UserApi
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.values.Result

/** The profile on the server (`users`) with a copy in the local database. */
class DefaultUserRepository(
    private val userApi: UserApi,
    private val userDao: UserDao,
) : UserRepository {
    override suspend fun get(authId: String): Result<User?> = runSafely { userDao.getByAuthId(authId)?.toDomain() }

    /**
     * Reads the server without updating the local copy.
     */
    override suspend fun fetch(authId: String): Result<User?> = runSafely { userApi.get(authId)?.toDomain() }

    override suspend fun save(user: User): Result<Unit> = runSafely {
        // Runs before the local write, so a server failure leaves the local copy unchanged.
        userApi.upsert(user.toDto())
        userDao.upsert(user.toEntity())
    }

    override suspend fun saveLocal(user: User): Result<Unit> = runSafely { userDao.upsert(user.toEntity()) }

    /**
     * Server only; the local table is not touched.
     */
    override suspend fun clearHistory(): Result<Unit> = runSafely { userApi.clearHistory() }
}
