/*
 * Stream helper: copyStream copies every byte, flushes the output and, through use, closes both
 * streams even when copying throws.
 */
package app.draw.tool

import java.io.InputStream
import java.io.OutputStream

object ToolUtils {
    /**
     * Copies everything from input to output, then closes both streams.
     */
    fun copyStream(input: InputStream, output: OutputStream) {
        input.use { src ->
            output.use { dst ->
                src.copyTo(dst)
                dst.flush()
            }
        }
    }
}
