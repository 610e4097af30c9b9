/*
 * Carries an error's optional title and its required message.
 */
package app.result

class ErrorInfo(
    val title: String?,
    val message: String
) {}
