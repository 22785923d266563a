/*
 * Starts the interior pass on the first exterior layout, with the interior title string, the
 * "front_right" key and SecondInteriorActivity as the next screen. Its hooks give no earlier
 * sides, save under the interior key and list no earlier steps, because no interior screen comes
 * before it.
 */
package com.zendalia.activities.interiorinspection;

import android.app.Activity;
import android.os.Bundle;

import com.zendalia.R;
import com.zendalia.activities.exteriorinspection.InspectionStepActivity;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.preference.SharedPreference;

import java.util.ArrayList;

/**
 * First interior step: the "front_right" photo and its description. It starts the interior list
 * anew and goes on to SecondInteriorActivity.
 */
public class FirstInteriorActivity extends InspectionStepActivity {
    public static Activity myContext;

    public FirstInteriorActivity() {
        super(R.layout.activity_first_exterior, "front_right", SecondInteriorActivity.class, R.string.txt_interior_inspection_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by SecondInteriorActivity.earlierSteps; the field is null until this screen is
        // created.
        myContext = this;
    }

    @Override
    protected ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session) {
        return new ArrayList<>();
    }

    @Override
    protected void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides) {
        session.putInteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        return new Activity[]{};
    }
}
