package dev.j_a.ide.lsp.api.descriptor

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.util.Key
import dev.j_a.ide.lsp4j.RunSafely
import java.io.OutputStream
import java.nio.charset.Charset

/**
 * Writes the server's standard output, encoded in the process's [charset], into the stream that the launcher reads;
 * the stream ends with the process.
 */
class ServerOutputStreamProcessListener(private val outputStream: OutputStream, private val charset: Charset) : ProcessListener {
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (outputType != ProcessOutputType.STDOUT) return
        RunSafely.runSafely {
            outputStream.write(event.text.orEmpty().toByteArray(charset))
            outputStream.flush()
        }
    }

    override fun processTerminated(event: ProcessEvent) = RunSafely.runSafely { outputStream.close() }
}
