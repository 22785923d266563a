/*
 * onCreate opens the session, starts a single-thread executor and asks CameraX for its provider.
 * When that future completes on the main thread, startCamera binds the preview, capture and
 * analysis use cases for the back camera and only then sets myImageCapture; until that point the
 * shutter does nothing. The flash flag lives in the session: the toggle shows it, flashMode turns
 * it into a CameraX mode, and clicks write it back. A saved photo stores its Uri and closes the
 * screen; a failed one shows a toast and leaves the screen open.
 */
package com.zendalia.camera

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.zendalia.R
import com.zendalia.preference.SharedPreference
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * CameraX screen of the document and inspection steps: preview, shutter, flash toggle and back.
 * A photo is written to a JPEG file whose file Uri goes into IMAGE_URI, and the screen finishes;
 * the calling screen reads IMAGE_URI in onResume. Back leaves IMAGE_URI empty. The flash setting
 * is kept in CAM_FLASH. Every preview frame's mean luma goes through LuminosityAnalyzer to the log.
 */
class CustomCameraActivity : AppCompatActivity(), View.OnClickListener {
    private var mySession: SharedPreference? = null
    private var myPreviewView: PreviewView? = null
    private var myBackBTN: Button? = null
    private var myFlashBTN: ToggleButton? = null
    private var myCaptureBTN: Button? = null
    /**
     * Null until the provider future completes and binding is done; takePhoto and the flash toggle
     * both allow for that.
     */
    private var myImageCapture: ImageCapture? = null
    /**
     * Runs the analyzer off the main thread and is shut down in onDestroy.
     */
    private var myCameraExecutor: ExecutorService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_camera)
        mySession = SharedPreference(this)
        myCameraExecutor = Executors.newSingleThreadExecutor()
        classAndWidgetInitialize()
        startCamera()
    }

    private fun classAndWidgetInitialize() {
        myPreviewView = findViewById(R.id.activity_custom_camera_VIEW_preview)
        myBackBTN = findViewById(R.id.activity_custom_camera_BTN_back)
        myFlashBTN = findViewById(R.id.activity_custom_camera_BTN_flash)
        myCaptureBTN = findViewById(R.id.activity_custom_camera_BTN_capture)
        // The toggle starts in the stored state, so it matches the mode that flashMode gives.
        myFlashBTN!!.isChecked = mySession!!.isCamFlashEnabled
        myBackBTN!!.setOnClickListener(this)
        myFlashBTN!!.setOnClickListener(this)
        myCaptureBTN!!.setOnClickListener(this)
    }

    private fun flashMode(): Int {
        // Reads the session on each call: with the flag stored as true, this gives FLASH_MODE_ON.
        return if (mySession!!.isCamFlashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            // The listener runs only after the future has completed, so get returns at once.
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(myPreviewView!!.surfaceProvider)
            val imageCapture = ImageCapture.Builder().setFlashMode(flashMode()).build()
            val imageAnalysis = ImageAnalysis.Builder().build()
            imageAnalysis.setAnalyzer(myCameraExecutor!!, LuminosityAnalyzer { luma ->
                Log.d("CustomCameraActivity", "Average luminosity: $luma")
            })
            // Drops any earlier binding so that these three use cases are the only ones on the
            // camera.
            cameraProvider.unbindAll()
            // Bound to this activity's lifecycle, so CameraX opens and closes the camera along
            // with the screen.
            cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalysis)
            myImageCapture = imageCapture
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Writes the photo under the app's pictures folder. Until the camera is bound there is nothing
     * to take it with.
     */
    private fun takePhoto() {
        val imageCapture = myImageCapture ?: return
        // The timestamp has one-second resolution, so names look like IMG_yyyyMMdd_HHmmss.jpg and
        // two shots in the same second share a name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val photoFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_$timeStamp.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        // The callback runs on the main thread, where the session write, finish and Toast take
        // place.
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Written before finish so that the caller's onResume finds the new value.
                    mySession!!.putImageURI(outputFileResults.savedUri.toString())
                    finish()
                }

                override fun onError(exception: ImageCaptureException) {
                    Toast.makeText(this@CustomCameraActivity, exception.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.activity_custom_camera_BTN_back -> finish()
            R.id.activity_custom_camera_BTN_flash -> {
                // A ToggleButton flips its checked state before the click listener runs, so this
                // stores the new state.
                mySession!!.putCamFlashEnabled(myFlashBTN!!.isChecked)
                // Updates the bound capture at once; before binding, there is nothing to update,
                // and startCamera reads the stored flag itself.
                myImageCapture?.flashMode = flashMode()
            }
            R.id.activity_custom_camera_BTN_capture -> takePhoto()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        myCameraExecutor!!.shutdown()
    }
}
