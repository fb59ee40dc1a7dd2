package scratch

import com.almefen.flow.core.data.di.PlatformDataModule
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetWordUsageUseCase
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.SignUpWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase
import com.almefen.flow.core.presentation.di.initKoin
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEvent
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents
import kotlinx.coroutines.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.ksp.generated.module
import java.io.File
import javax.swing.*

class DictationScratchRun {
    @Test
    fun run() = runBlocking {
        initKoin(listOf(PlatformDataModule().module))
        val k = GlobalContext.get()
        val email = "ja${System.currentTimeMillis()}@example.com"
        println("signup " + k.get<SignUpWithEmailUseCase>()(email, "Secret123!"))
        delay(500)
        val code = Regex("signup code for ${Regex.escape(email)}: (\\d+)").find(File("/tmp/ja/hosts.log").readText())!!.groupValues[1]
        println("verify " + k.get<VerifyOTPUseCase>()(email, code))
        println("postauth " + k.get<PostAuthSetupUseCase>()())
        val area = JTextArea(5, 40)
        SwingUtilities.invokeAndWait { JFrame("target").apply { add(area); pack(); isVisible = true }; area.requestFocus() }
        val events = k.get<TranscriptionEvents>()
        val job = launch { events.generateTranscriptionEvents.collect { if (it !is com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent.AmplitudeChanged) println("EV $it") } }
        val job2 = launch { events.finalizeTranscriptionEvents.collect { println("FIN $it") } }
        val job3 = launch { events.enhancementTranscriptionEvents.collect { println("ENH $it") } }
        val c = k.get<TranscriptCoordinator>()
        c.onEvent(TranscriptEvent.Initialize)
        delay(1500)
        c.onEvent(TranscriptEvent.StartTranscription)
        delay(1500)
        ProcessBuilder("/work/main/stubs/virtual-mic/say.sh", "hello world this is a dictation test").inheritIO().start().waitFor()
        delay(1500)
        c.onEvent(TranscriptEvent.StopTranscription)
        delay(6000)
        println("PASTED: '" + area.text + "'")
        println("SESSIONS " + k.get<GetTranscriptionSessionsUseCase>()())
        println("STATS " + k.get<GetTranscriptionStatsUseCase>()())
        println("USAGE " + k.get<GetWordUsageUseCase>()())
        job.cancel(); job2.cancel(); job3.cancel()
    }
}
