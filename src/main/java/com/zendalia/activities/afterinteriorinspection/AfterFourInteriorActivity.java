/*
 * Sets up the last photo step of the after-rental interior inspection before the review screen.
 * earlierSides hands InspectionStepActivity the interior list that the earlier steps stored.
 * saveSides writes a list back to that same SharedPreference entry, so all four steps share one
 * stored list.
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
 * Fourth after-rental interior step: the "front_left" photo and its description. It appends to the
 * after-rental interior list and goes on to FinalAfterInteriorReviewActivity.
 */
public class AfterFourInteriorActivity extends InspectionStepActivity {
    /**
     * Static handle to the running instance, assigned in onCreate; null before that.
     */
    public static Activity myContext;

    public AfterFourInteriorActivity() {
        // The layout and the side key differ per step, while the title string is the same for all
        // interior steps.
        super(R.layout.activity_four_exterior, "front_left", FinalAfterInteriorReviewActivity.class, R.string.txt_interior_inspection_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
    }

    @Override
    protected ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session) {
        // Reads the stored list from the first three steps, so this step builds on their entries
        // instead of an empty list.
        return session.getAfterInteriorInfoPojoDetails();
    }

    @Override
    protected void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides) {
        session.putAfterInteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        // Lists all four screens that come before this one; any whose onCreate has not run gives a
        // null entry here.
        return new Activity[]{AfterPhotoHintActivity.myContext, AfterFirstInteriorActivity.myContext, AfterSecondInteriorActivity.myContext, AfterThirdInteriorActivity.myContext};
    }
}
