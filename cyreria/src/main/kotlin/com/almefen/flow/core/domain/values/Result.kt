package com.almefen.flow.core.domain.values

/**
 * Outcome of a domain operation: the data, or the [AppError] that stopped it.
 * A failure carries no data, so it can be passed on as the result of any other operation.
 */
sealed class Result<out D> {
    data class Success<out D>(val data: D) : Result<D>()

    data class Failure(val error: AppError) : Result<Nothing>() {
        companion object {
            operator fun invoke(message: String): Failure = Failure(UnknownError(message))

            operator fun invoke(throwable: Throwable): Failure = Failure(UnknownError(throwable))
        }
    }

    inline fun <R> map(transform: (D) -> R): Result<R> = when (this) {
        is Success -> Success(transform(data))
        is Failure -> this
    }

    inline fun <R> flatMap(transform: (D) -> Result<R>): Result<R> = when (this) {
        is Success -> transform(data)
        is Failure -> this
    }

    /** Both results must succeed; the first failure is returned otherwise. */
    fun <B> zip(other: Result<B>): Result<Pair<D, B>> = flatMap { a -> other.map { b -> a to b } }

    inline fun onSuccess(action: (D) -> Unit): Result<D> {
        if (this is Success) action(data)
        return this
    }

    inline fun onFailure(action: (AppError) -> Unit): Result<D> {
        if (this is Failure) action(error)
        return this
    }
}

/* Callers that import these by name get the same behaviour as the members. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
inline fun <D, R> Result<D>.map(transform: (D) -> R): Result<R> = map(transform)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
inline fun <D, R> Result<D>.flatMap(transform: (D) -> Result<R>): Result<R> = flatMap(transform)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
inline fun <D> Result<D>.onSuccess(action: (D) -> Unit): Result<D> = onSuccess(action)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
inline fun <D> Result<D>.onFailure(action: (AppError) -> Unit): Result<D> = onFailure(action)

fun <D> Result<D>.getOrNull(): D? = (this as? Result.Success)?.data

fun <A, B> zip(first: Result<A>, second: Result<B>): Result<Pair<A, B>> = first.zip(second)

fun <A, B, C> zip(first: Result<A>, second: Result<B>, third: Result<C>): Result<Triple<A, B, C>> =
    first.zip(second).flatMap { (a, b) -> third.map { c -> Triple(a, b, c) } }
