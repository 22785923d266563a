/*
 * Callback that the membership adapter calls with the membership whose card was clicked.
 */
package com.zendalia.commonvalues

import com.zendalia.pojo.MempershipPojo

interface ItemClickListener {
    fun  ItemClickListener(aPojo: MempershipPojo)
}
