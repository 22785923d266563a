/*
 * Configures the second after-rental exterior step through InspectionStepActivity. It starts from
 * the list in the after-rental exterior store, where AfterFirstExteriorActivity saves, and saves
 * its result back to the same store.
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
 * Second after-rental exterior step: the "back_right" photo and its description. It appends to the
 * after-rental exterior list and goes on to AfterThirdExteriorActivity.
 */
public class AfterSecondExteriorActivity extends InspectionStepActivity {
    /**
     * Latest instance, set in onCreate. AfterThirdExteriorActivity and AfterFourExteriorActivity
     * list it among their earlier steps.
     */
    public static Activity myContext;

    public AfterSecondExteriorActivity() {
        super(R.layout.activity_second_exterior, "back_right", AfterThirdExteriorActivity.class, 0);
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
        // Only the first step comes before this one. Its entry is null if that step has not been
        // created in this process.
        return new Activity[]{AfterFirstExteriorActivity.myContext};
    }
}
