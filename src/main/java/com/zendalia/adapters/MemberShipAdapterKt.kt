/*
 * Holds a nullable top-level click callback taking a position and a view.
 */
@file:JvmName("MemberShipAdapterKt")

package com.zendalia.adapters

import android.view.View

var onItemClick: ((Int, View) -> Unit)? = null
