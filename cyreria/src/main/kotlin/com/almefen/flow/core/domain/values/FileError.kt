/*
 * Lists file failures as a sealed class of two AppError singletons.
 */
package com.almefen.flow.core.domain.values

sealed class FileError : AppError {
    data object FileNotFound : FileError()
    data object InvalidFileType : FileError()
}
