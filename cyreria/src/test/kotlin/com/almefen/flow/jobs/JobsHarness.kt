package com.almefen.flow.jobs

import com.almefen.flow.core.data.di.PlatformDataModule
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.SignUpWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.di.appModule
import com.almefen.flow.stubs.hosts.Hosts
import com.almefen.flow.stubs.hosts.startHosts
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.serializer.KotlinXSerializer
import io.github.jan.supabase.storage.Storage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.koin.ksp.generated.module
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.nio.file.Files

/** The hosts stand-in, once per test run, on a free loopback port. */
object LocalHosts {
    val hosts = Hosts()
    val port: Int = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port"

    init {
        startHosts(port, hosts)
    }
}

/**
 * The program's Koin graph as `initKoin` loads it (app, annotation and platform-data modules), with
 * its own database folder and the Supabase client pointed at the stand-in: the client the program
 * builds reads the address from its settings once per process. Sessions stay in memory.
 */
fun jobsKoin(vararg overrides: Module): KoinApplication {
    System.setProperty("cyreria.APP_DIR", Files.createTempDirectory("cyreria-jobs").toString())
    val supabase = module {
        single<SupabaseClient> {
            createSupabaseClient(LocalHosts.url, LocalHosts.hosts.anonKey) {
                install(Auth) { sessionManager = MemorySessionManager(); autoLoadFromStorage = false }
                install(Postgrest) {
                    serializer = KotlinXSerializer(Json { explicitNulls = false; ignoreUnknownKeys = true; encodeDefaults = true })
                }
                install(Storage)
                install(Functions)
            }
        }
    }
    return koinApplication {
        allowOverride(true)
        modules(listOf(appModule, com.almefen.flow.core.presentation.di.AppModule().module, PlatformDataModule().module, supabase) + overrides)
    }
}

/** Runs [block] and returns what it printed, as the stand-in prints sign-in codes on its console. */
inline fun printed(block: () -> Unit): String {
    val saved = System.out
    val buffer = ByteArrayOutputStream()
    System.setOut(PrintStream(buffer, true))
    try {
        block()
    } finally {
        System.setOut(saved)
    }
    return buffer.toString()
}

/** The six-digit code the stand-in printed for [email]. */
fun codeIn(console: String, email: String): String =
    Regex("""code for ${Regex.escape(email)}: (\d{6})""").findAll(console).last().groupValues[1]

suspend fun <T> Flow<T>.awaitFirst(seconds: Long = 30, predicate: (T) -> Boolean): T =
    withTimeout(seconds * 1000) { first(predicate) }

inline fun <reified T : Any> Koin.new(): T = get()

/** Signs a new account up with the code the stand-in prints, and runs the app's after-login setup. */
suspend fun Koin.signUp(email: String = "user-${System.nanoTime()}@example.com", password: String = "secret-1"): String {
    val console = printed { check(get<SignUpWithEmailUseCase>()(email, password) is Result.Success) }
    check(get<VerifyOTPUseCase>()(email, codeIn(console, email)) is Result.Success)
    val setup = get<PostAuthSetupUseCase>()()
    check(setup is Result.Success) { "after-login setup: $setup" }
    return email
}

fun freePort(): Int = ServerSocket(0).use { it.localPort }

/** A GET of [url], as the user's browser would open it. */
fun browse(url: String): String = java.net.URI(url).toURL().readText()
