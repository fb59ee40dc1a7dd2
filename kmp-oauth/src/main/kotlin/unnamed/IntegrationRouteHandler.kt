/*
 * Answers the integration redirect and resumes the waiting caller with a success that carries no
 * authorization code.
 */
package unnamed

import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import com.welvavex.kmp.util.info
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal suspend fun RoutingContext.handleIntegration(continuation: CancellableContinuation<Result<RedirectResult>>) {
    info("integration success")
    call.respondText("Integration Authentication Successful. You may close the browser window now")
    // A null code here, unlike the callback route, which passes on the redirect's code parameter.
    continuation.resume(Result.success(RedirectResult(null,true)))
}
