package com.zendalia.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import java.nio.ByteBuffer

/**
 * Averages every byte of the first plane and sends the result to listener once per frame.
 */
class LuminosityAnalyzer(private val listener: LumaListener) : ImageAnalysis.Analyzer {

    private fun ByteBuffer.toByteArray(): ByteArray {
        rewind()    // Rewind the buffer to zero
        val data = ByteArray(remaining())
        get(data)   // Copy the buffer into a byte array
        return data // Return the byte array
    }

    override fun analyze(image: ImageProxy) {

        // Plane 0 is the Y (luminance) plane of the YUV_420_888 frames that ImageAnalysis delivers
        // by default.
        val buffer = image.planes[0].buffer
        val data = buffer.toByteArray()
        // Masks the signed byte into 0..255; for example, byte -1 becomes 255.
        val pixels = data.map { it.toInt() and 0xFF }
        val luma = pixels.average()

        listener(luma)

        // Closing releases the frame so the next one can be delivered. It runs only after the data
        // has been copied out.
        image.close()
    }

}
