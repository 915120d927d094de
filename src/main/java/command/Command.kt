/*
 * Declares the single action that every chained step implements.
 */
package command

/** One step of a command chain; the next step is started from the step's own callback. */
interface Command {
    fun execute()
}
