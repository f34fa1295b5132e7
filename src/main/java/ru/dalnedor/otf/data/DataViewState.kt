/*
 * Load state: Success with data, one shared Loading object, or Error with a nullable message.
 */
package ru.dalnedor.otf.data

sealed class DataViewState<out T> {
    data class Success<T>(val data: T) : DataViewState<T>()
    object Loading : DataViewState<Nothing>()
    data class Error(val errorMessage: String?) : DataViewState<Nothing>()
}
