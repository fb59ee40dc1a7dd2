/*
 * Provides in-memory fakes of the domain repositories for use case tests. It also has helpers that
 * build signed-in and signed-out GetUserIdUseCase instances, a TranscriptionSession builder and a
 * coroutine context provider. Every Result-returning method succeeds except getLocalConfig when
 * readFails is set, getCurrentUser when no user is set, and getEntry for an unknown id. Several
 * fakes record what they were asked (config saves, auth calls, session queries), so tests can
 * check which calls a use case made. State lives in public mutable fields, so a test can set it up
 * before a call and read it afterwards.
 */
package com.almefen.flow.core.domain

import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.audio.entities.TranscriptionStats
import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.entities.UserInfo
import com.almefen.flow.core.domain.auth.events.AuthEvent
import com.almefen.flow.core.domain.auth.providers.AuthProviderData
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.config.entity.EnvironmentConfig
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlin.coroutines.CoroutineContext

/* Small in-memory stand-ins for the repositories the data layer implements. */

class FakeConfigRepository(var config: LocalConfig = LocalConfig(), var readFails: Boolean = false) : ConfigRepository {
    /**
     * Counts saveLocalConfig calls, so a test can tell whether a use case wrote the config and how
     * often.
     */
    var saves = 0

    /**
     * Returns the same environment config whatever the other fields hold.
     */
    override fun getEnviromentConfig() = EnvironmentConfig(webGoogleClientId = "client", appVersion = "1.0.0")

    /**
     * readFails makes every read fail with "disk error", while saves still succeed.
     */
    override suspend fun getLocalConfig(): Result<LocalConfig> =
        if (readFails) Result.Failure("disk error") else Result.Success(config)

    override suspend fun saveLocalConfig(localConfig: LocalConfig): Result<Unit> {
        saves++
        config = localConfig
        return Result.Success(Unit)
    }
}

/**
 * By default user auth-1 is signed in; passing null makes getCurrentUser fail with
 * AuthError.UserNotLoggedIn.
 */
class FakeAuthRepository(var current: UserInfo? = UserInfo("auth-1", "anna@example.com")) : AuthRepository {
    /**
     * Each auth call is logged in order as a short tag, mostly followed by a colon and the email,
     * token, url or provider type; passwords are never logged.
     */
    val calls = mutableListOf<String>()

    /**
     * Emits nothing and completes, so observers see no auth events.
     */
    override fun observeAuthEvents(): Flow<AuthEvent?> = emptyFlow()

    override suspend fun getCurrentUser(): Result<UserInfo> =
        current?.let { Result.Success(it) } ?: Result.Failure(AuthError.UserNotLoggedIn)

    private fun record(call: String): Result<Unit> {
        calls += call
        return Result.Success(Unit)
    }

    /**
     * Every auth action succeeds without changing current, so a sign-in or logout leaves
     * getCurrentUser returning the same result.
     */
    override suspend fun signUpWithEmail(email: String, password: String) = record("signUp:$email")
    override suspend fun signInWithEmail(email: String, password: String) = record("signIn:$email")
    override suspend fun verifyOtp(email: String, token: String) = record("verify:$token")
    override suspend fun resendOtp(email: String) = record("resend:$email")
    override suspend fun resetPasswordRequest(email: String, redirectUrl: String?) = record("reset:$email")
    override suspend fun updatePassword(password: String) = record("password")
    override suspend fun loginByUrl(url: String) = record("url:$url")
    override suspend fun signInWithProvider(data: AuthProviderData) = record("provider:${data.type}")
    override suspend fun logout() = record("logout")
    override suspend fun deleteAccount() = record("delete")
}

/**
 * Local and remote users are both keyed by authId: get reads local, fetch reads remote, save
 * writes both and saveLocal writes only local, so a test can tell which store a use case used.
 */
class FakeUserRepository(
    val local: MutableMap<String, User> = mutableMapOf(),
    val remote: MutableMap<String, User> = mutableMapOf(),
) : UserRepository {
    override suspend fun get(authId: String): Result<User?> = Result.Success(local[authId])
    override suspend fun fetch(authId: String): Result<User?> = Result.Success(remote[authId])
    override suspend fun save(user: User): Result<Unit> {
        local[user.authId] = user
        remote[user.authId] = user
        return Result.Success(Unit)
    }
    override suspend fun saveLocal(user: User): Result<Unit> {
        local[user.authId] = user
        return Result.Success(Unit)
    }
    /**
     * Leaves both maps unchanged.
     */
    override suspend fun clearHistory(): Result<Unit> = Result.Success(Unit)
}

/** A signed-in user "user-1" (auth id "auth-1"). */
fun signedInUserId(): GetUserIdUseCase = GetUserIdUseCase(
    FakeAuthRepository(),
    FakeUserRepository(local = mutableMapOf("auth-1" to User(id = "user-1", authId = "auth-1", email = "anna@example.com"))),
)

/**
 * getCurrentUser fails and both user maps are empty.
 */
fun signedOutUserId(): GetUserIdUseCase = GetUserIdUseCase(FakeAuthRepository(current = null), FakeUserRepository())

/**
 * sessions is replaced by a new list on each change, so a list a test read earlier is not altered;
 * both get overloads return every session whatever the user or range.
 */
class FakeSessionsRepository(var sessions: List<TranscriptionSession> = emptyList()) : TranscriptionSessionsRepository {
    // Logs each read as "all:userId" or "range:userId:start:end", so tests can check how a filter
    // became a query.
    val queries = mutableListOf<String>()

    override suspend fun save(transcriptionSession: TranscriptionSession): Result<Unit> {
        sessions = sessions + transcriptionSession
        return Result.Success(Unit)
    }

    override suspend fun get(userId: String): Result<List<TranscriptionSession>> {
        queries += "all:$userId"
        return Result.Success(sessions)
    }

    override suspend fun get(userId: String, startDate: String, endDate: String): Result<List<TranscriptionSession>> {
        queries += "range:$userId:$startDate:$endDate"
        return Result.Success(sessions)
    }

    override suspend fun delete(id: String): Result<Unit> {
        sessions = sessions.filterNot { it.id == id }
        return Result.Success(Unit)
    }
}

/**
 * get and observe read local, while fetch and upload use remote; save and upload each overwrite
 * only their own field.
 */
class FakeStatsRepository(
    var local: TranscriptionStats? = null,
    var remote: TranscriptionStats? = null,
) : TranscriptionStatsRepository {
    override suspend fun get(userId: String): Result<TranscriptionStats?> = Result.Success(local)
    /**
     * Emits once the value local held when observe was called, then completes; later saves are not
     * seen.
     */
    override fun observe(userId: String): Flow<TranscriptionStats?> = kotlinx.coroutines.flow.flowOf(local)
    override suspend fun save(stats: TranscriptionStats): Result<Unit> {
        local = stats
        return Result.Success(Unit)
    }
    override suspend fun fetch(userId: String): Result<TranscriptionStats?> = Result.Success(remote)
    override suspend fun upload(stats: TranscriptionStats): Result<Unit> {
        remote = stats
        return Result.Success(Unit)
    }
}

/**
 * Unconfined starts work in the calling thread, so use cases under test run without switching
 * threads.
 */
object TestContexts : CoroutineContextProvider {
    override val io: CoroutineContext = Dispatchers.Unconfined
    override val default: CoroutineContext = Dispatchers.Unconfined
    override val main: CoroutineContext = Dispatchers.Unconfined
}

/**
 * Builds a session for user-1 in "en" with every optional field null unless given; createdAt is
 * also used as updatedAt.
 */
fun session(
    id: String,
    words: Int? = null,
    duration: Double? = null,
    text: String? = null,
    createdAt: Long = 0L,
) = TranscriptionSession(
    id = id, userId = "user-1", audioFilePath = null, audioFileName = null, audioFileSize = null,
    audioDuration = duration, originalText = text, processedText = null, languageCode = "en",
    confidenceScore = null, words = words, context = null, plainText = null,
    processingStartedAt = null, processingCompletedAt = null, createdAt = createdAt, updatedAt = createdAt,
)

class FakeDictionaryRepository(
    vararg entries: com.almefen.flow.core.domain.dictionary.entities.DictionaryEntry,
) : com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository {
    // Keyed by id; when several entries share an id, the last one passed is kept.
    val entries = entries.associateBy { it.id }.toMutableMap()

    // The filter runs when observeEntries is called, so the flow holds only that snapshot.
    override fun observeEntries(userId: String) = kotlinx.coroutines.flow.flowOf(entries.values.filter { it.userId == userId })
    override suspend fun getEntries(userId: String) = Result.Success(entries.values.filter { it.userId == userId })
    // An unknown id fails with PersistenceError.DataNotFound.
    override suspend fun getEntry(id: String) =
        entries[id]?.let { Result.Success(it) } ?: Result.Failure(com.almefen.flow.core.domain.values.PersistenceError.DataNotFound)
    override suspend fun save(entry: com.almefen.flow.core.domain.dictionary.entities.DictionaryEntry): Result<Unit> {
        entries[entry.id] = entry
        return Result.Success(Unit)
    }
    override suspend fun delete(id: String): Result<Unit> {
        entries.remove(id)
        return Result.Success(Unit)
    }
    // Sync does nothing and succeeds.
    override suspend fun sync(userId: String) = Result.Success(Unit)
}
