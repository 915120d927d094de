/*
 * Calls execute on every command in turn on the caller's thread, without waiting for any command's
 * asynchronous work.
 */
package command

/** Runs its commands one after another, in list order. */
class CommandRunner(private val commands: List<Command>) {
    fun run() {
        commands.forEach { it.execute() }
    }
}
