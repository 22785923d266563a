/*
 * Gives InspectionStepActivity the settings for the first after-rental exterior step. The
 * constructor passes the layout, side label and next screen. The three overrides give an empty
 * starting list, the after-rental exterior list as the place to save, and no earlier step screens.
 */
package com.zendalia.activities.afterexteriorinspection;

import android.app.Activity;
import android.os.Bundle;

import com.zendalia.R;
import com.zendalia.activities.exteriorinspection.InspectionStepActivity;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.preference.SharedPreference;

import java.util.ArrayList;

/**
 * First after-rental exterior step: the "front_right" photo and its description. It starts the
 * after-rental exterior list anew and goes on to AfterSecondExteriorActivity.
 */
public class AfterFirstExteriorActivity extends InspectionStepActivity {
    /**
     * Set in onCreate to the latest instance, and null before the first one. The later steps list
     * it in their earlierSteps.
     */
    public static Activity myContext;

    public AfterFirstExteriorActivity() {
        super(R.layout.activity_first_exterior, "front_right", AfterSecondExteriorActivity.class, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
    }

    @Override
    protected ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session) {
        return new ArrayList<>();
    }

    @Override
    protected void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides) {
        session.putAfterExteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        return new Activity[]{};
    }
}
