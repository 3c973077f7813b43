/*
 * Closed set of four singleton UI states, allowing exhaustive when checks.
 */
package qsbk.app.message.model

sealed class UiState {

    object Default : UiState()

    object StateThird : UiState()

    object StateSecond : UiState()

    object StateFirst : UiState()
}
