/*
 * Answers the OAuth redirect in the browser and hands its outcome to a suspended caller through
 * the continuation. A state mismatch gets a 400 reply and leaves the continuation unresumed. An
 * error parameter marks the authorization cancelled and resumes with failure. Any other request
 * resumes with success.
 */
package unnamed

import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal suspend fun RoutingContext.handleCallback(
    authorization: Authorization,
    continuation: CancellableContinuation<Result<RedirectResult>>
) {
    val authorizationCode = call.parameters["code"]
    val authorizationError = call.parameters["error"]
    val expectedState = authorization.expectedState

    // The check runs only when a state is expected, and a missing state parameter also fails it.
    if (expectedState != null && call.parameters["state"] != expectedState) {
        call.respondText("Invalid authorization response", status = HttpStatusCode.BadRequest)
        return
    }

    if (authorizationError != null) {
        authorization.isAuthorizationCancelled = true
        call.respondText("User Cancelled the Authentication")
        continuation.resume(Result.failure(Exception("cancelled")))
    } else {
        call.respondText("Authentication Successful. You may close the browser window now")
        // The code may be null when the redirect carried neither code nor error.
        continuation.resume(Result.success(RedirectResult(authorizationCode,true)))
    }
}
