/*
 * Lists the app's deep link URIs and finds an entry by host, the text after the scheme separator.
 */
package com.almefen.flow.core.domain.deeplinks

enum class DeepLink(val uri: String) {
    LoginCallback("com.almefen.flow://login-callback"),
    PaymentSuccess("com.almefen.flow://payment-success"),
    PermissionRecovery("com.almefen.flow://permission-recovery");

    /**
     * E.g. LoginCallback gives "login-callback", which by() compares against.
     */
    val host:String
        get() = uri.split(SEPARATOR)[1]

    companion object {
        const val SCHEME = "com.almefen.flow"
        private const val SEPARATOR = "://"

        fun by(host: String?): DeepLink? {
            return entries.firstOrNull { it.host == host }
        }
    }
}
