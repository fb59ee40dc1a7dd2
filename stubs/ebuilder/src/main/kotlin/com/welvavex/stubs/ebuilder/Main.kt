// Starts the e-Builder stand-in (see EbuilderStub) on 127.0.0.1; port from the first argument or the
// ebuilder.stub.port property (default 8095).
package com.welvavex.stubs.ebuilder

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("ebuilder.stub.port", "8095").toInt()
    val bound = EbuilderStub().start(port)
    println("e-Builder stand-in on http://127.0.0.1:$bound/api/ (GIS: /gis/); users demo/demo (ACC-1), field/field (ACC-2), mfa/mfa (ACC-1, MFA code ${EbuilderStub.MFA_CODE}), newhire/newhire (ACC-1, agreements to accept)")
    Thread.currentThread().join()
}
