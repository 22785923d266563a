/*
 * Callback reporting a tapped item's position together with its data object.
 */
package com.zendalia.activities.exteriorinspection;

public interface ItemClickListener {
   public void itemClick(int position, Object pojo);
}
