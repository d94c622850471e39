/*
 * Runs shell commands as root by starting su, writing one command and an exit line to its input,
 * then waiting for the exit code. Failures are logged and reported as -1 instead of being thrown.
 */
package app.apk

import java.io.DataOutputStream
import java.io.IOException

/**
 * Runs shell commands as root through `su`.
 */
object RootShell {

    @JvmStatic
    fun deleteFile(filePath: String) {
        // Single-quote the path so the shell treats it as one literal argument
        execRootCommand("rm -f '${filePath.replace("'", "'\\''")}'")
    }

    @JvmStatic
    fun execRootCommand(command: String): Int {
        var process: Process? = null
        var dataOutputStream: DataOutputStream? = null
        try {
            // Each call starts a fresh su process, so no root shell state carries over between
            // commands.
            process = Runtime.getRuntime().exec("su")
            dataOutputStream = DataOutputStream(process.outputStream)
            dataOutputStream.write(command.toByteArray())
            // The newline ends the command, and exit makes the su shell quit at end of input so
            // waitFor can return.
            dataOutputStream.writeBytes("\n")
            dataOutputStream.writeBytes("exit\n")
            dataOutputStream.flush()
            val exitCode = process.waitFor()
            AppLog.logError("execRootCommand: " + command + ", exitCode: " + exitCode)
            return exitCode
        } catch (e: Exception) {
            AppLog.logWarning("execRootCommand: " + command + " failed: " + e.message)
        } finally {
            // Runs on success and failure alike, so the su process is always torn down and the
            // stream closed.
            process?.destroy()
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close()
                } catch (e: IOException) {
                    AppLog.logError("execRootCommand close data output failed: " + e.message)
                }
            }
        }
        // Reached only when starting su, writing or waiting threw.
        return -1
    }
}
