package app.task

/** One check of a fix-check run: the name its result is recorded under, and the result code it finds. */
interface CheckTask {
    fun getTitle(): String

    fun execute(): Int
}
