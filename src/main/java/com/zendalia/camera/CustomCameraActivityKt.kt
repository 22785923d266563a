/*
 * Defines LumaListener, a callback that receives an average luma value as a Double.
 */
@file:JvmName("CustomCameraActivityKt")

package com.zendalia.camera

typealias LumaListener = (luma: Double) -> Unit
