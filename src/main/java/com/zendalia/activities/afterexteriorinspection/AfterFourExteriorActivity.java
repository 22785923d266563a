/*
 * Configures the last after-rental exterior side step through InspectionStepActivity. It reads and
 * saves the same after-rental exterior list that the first three steps save to, and names all
 * three as its earlier steps.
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
 * Fourth after-rental exterior step: the "front_left" photo and its description. It appends to the
 * after-rental exterior list and goes on to FinalAfterExteriorActivity.
 */
public class AfterFourExteriorActivity extends InspectionStepActivity {
    public static Activity myContext;

    public AfterFourExteriorActivity() {
        // Its next screen is FinalAfterExteriorActivity rather than another side step.
        super(R.layout.activity_four_exterior, "front_left", FinalAfterExteriorActivity.class, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
    }

    @Override
    protected ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session) {
        return session.getAfterExteriorInfoPojoDetails();
    }

    @Override
    protected void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides) {
        session.putAfterExteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        // Holds First, Second and Third in step order. Any step not yet created in this process
        // appears as null in the array.
        return new Activity[]{AfterFirstExteriorActivity.myContext, AfterSecondExteriorActivity.myContext, AfterThirdExteriorActivity.myContext};
    }
}
