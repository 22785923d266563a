/*
 * Sets up one step of the after-rental interior inspection entirely through the
 * InspectionStepActivity constructor and three hooks. earlierSides supplies the list this step
 * starts from. saveSides stores a given list through putAfterInteriorInfoPojo. earlierSteps names
 * the screens opened before this one.
 */
package com.zendalia.activities.afterinteriorinspection;

import android.app.Activity;
import android.os.Bundle;

import com.zendalia.R;
import com.zendalia.activities.afterexteriorinspection.AfterPhotoHintActivity;
import com.zendalia.activities.exteriorinspection.InspectionStepActivity;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.preference.SharedPreference;

import java.util.ArrayList;

/**
 * First after-rental interior step: the "front_right" photo and its description. It starts the
 * after-rental interior list anew and goes on to AfterSecondInteriorActivity.
 */
public class AfterFirstInteriorActivity extends InspectionStepActivity {
    /**
     * Static handle to the running instance, assigned in onCreate and read by the later interior
     * steps' earlierSteps arrays. It stays null until this step has been created.
     */
    public static Activity myContext;

    public AfterFirstInteriorActivity() {
        super(R.layout.activity_first_exterior, "front_right", AfterSecondInteriorActivity.class, R.string.txt_interior_inspection_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
    }

    @Override
    protected ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session) {
        // A fresh empty list rather than getAfterInteriorInfoPojoDetails, so interior entries
        // saved by an earlier pass are not handed back to this step.
        return new ArrayList<>();
    }

    @Override
    protected void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides) {
        session.putAfterInteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        // Only the photo hint screen comes before this step in its array.
        return new Activity[]{AfterPhotoHintActivity.myContext};
    }
}
