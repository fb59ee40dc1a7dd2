package com.almefen.flow.core.data.network

/**
 * The page the sign-in callback server shows in the browser once a Google sign-in came back.
 */
object LoginRedirectHtml {
    val content: String = """
        <!DOCTYPE html>
        <html lang="en">
          <head><meta charset="utf-8"><title>Oravo Auth</title></head>
          <body style="font-family: sans-serif; text-align: center; margin-top: 15%;">
            <h1>You are signed in</h1>
            <p>You can close this window and return to the app.</p>
          </body>
        </html>
    """.trimIndent()
}
