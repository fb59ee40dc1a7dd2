/*
 * Storage failures reported through AppError; missing data is the only case.
 */
package com.almefen.flow.core.domain.values

sealed interface PersistenceError : AppError {
    data object DataNotFound : PersistenceError
}
