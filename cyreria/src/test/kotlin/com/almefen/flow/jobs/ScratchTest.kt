package com.almefen.flow.jobs

import com.almefen.flow.core.domain.auth.usecases.*
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.referral.usecases.*
import kotlinx.coroutines.runBlocking
import kotlin.test.Test

class ScratchTest {
    @Test
    fun scratch() = runBlocking {
        val app = jobsKoin()
        val k = app.koin
        val email = "s-${System.nanoTime()}@example.com"
        val console = printed { println(k.get<SignUpWithEmailUseCase>()(email, "secret-1")) }
        println(console)
        println("verify " + k.get<VerifyOTPUseCase>()(email, codeIn(console, email)))
        println("ensure " + k.get<EnsureUserExistsUseCase>()())
        for (s in k.getAll<Synchronizable>()) println("sync ${s::class.simpleName} " + s.sync())
        println("refcode " + k.get<EnsureUserHasReferralCodeUseCase>()())
        app.close()
    }
}
