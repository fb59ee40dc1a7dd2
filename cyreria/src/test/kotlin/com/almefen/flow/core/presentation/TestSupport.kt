package com.almefen.flow.core.presentation

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import java.lang.reflect.Proxy
import kotlin.coroutines.CoroutineContext

/** Runs every "background" context of the code under test on the test's dispatcher. */
class TestContextProvider(context: CoroutineContext) : CoroutineContextProvider {
    override val io: CoroutineContext = context
    override val default: CoroutineContext = context
    override val main: CoroutineContext = context
}

/**
 * A test double of interface [T] answering each method by name (suspend functions included: the
 * answer is returned at once). A method without an answer fails the test.
 */
inline fun <reified T : Any> stub(vararg answers: Pair<String, (Array<out Any?>) -> Any?>): T {
    val byName = answers.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "toString" -> "stub of ${T::class.simpleName}"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> byName[method.name]?.invoke(args ?: emptyArray())
                ?: throw UnsupportedOperationException("${T::class.simpleName}.${method.name} not stubbed")
        }
    } as T
}
