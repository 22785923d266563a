/*
 * The first exterior photo step. It supplies the shared step logic with an empty starting list, so
 * each run starts fresh, and stores the list it builds. On back it also closes the hint screen. It
 * keeps itself in myContext so that later screens can finish it when the flow ends.
 */
package com.zendalia.activities.exteriorinspection;

import android.app.Activity;
import android.os.Bundle;

import com.zendalia.InspectionHintActivity;
import com.zendalia.R;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.preference.SharedPreference;

import java.util.ArrayList;

/**
 * First exterior step: the "front_right" photo and its description. It starts the exterior list
 * anew and goes on to SecondExteriorImageActivity.
 */
public class FirstExteriorImageActivity extends InspectionStepActivity {
    public static Activity myContext;

    public FirstExteriorImageActivity() {
        // A title of 0 keeps the title from the layout.
        super(R.layout.activity_first_exterior, "front_right", SecondExteriorImageActivity.class, 0);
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
        // The one-item list replaces any list stored by an earlier run.
        session.putExteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        return new Activity[]{InspectionHintActivity.myContext};
    }
}
