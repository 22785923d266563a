package com.zendalia.activities.exteriorinspection;

import android.content.Intent;
import android.view.View;

import com.zendalia.R;
import com.zendalia.RentalInspectionActivity;
import com.zendalia.activities.interiorinspection.FirstInteriorActivity;

/**
 * Interior twin of RentalInspectionActivity, shown once the exterior photos are saved: the same
 * screen, whose next button leads to the interior photos.
 */
public class PreRentalInspectionActivity extends RentalInspectionActivity {

    @Override
    public void onClick(View aView) {
        if (aView.getId() == R.id.activity_rental_inspection_BTN_next_inspection) {
            startActivity(new Intent(this, FirstInteriorActivity.class));
        } else {
            super.onClick(aView);
        }
    }
}
