/*
 * Second interior screen, on the second exterior layout and titled with the interior title string.
 * It reads the interior list saved by FirstInteriorActivity as its earlier sides and writes the
 * list back under the interior key. It names only FirstInteriorActivity as an earlier step, not
 * the exterior screens.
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
 * Second interior step: the "back_right" photo and its description, appended to the interior list.
 * It goes on to ThirdInteriorActivity.
 */
public class SecondInteriorActivity extends InspectionStepActivity {
    public static Activity myContext;

    public SecondInteriorActivity() {
        super(R.layout.activity_second_exterior, "back_right", ThirdInteriorActivity.class, R.string.txt_interior_inspection_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
    }

    @Override
    protected ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session) {
        // Must be the interior getter; the exterior one would mix the photos of the two passes.
        return session.getInteriorInfoPojoDetails();
    }

    @Override
    protected void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides) {
        session.putInteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        return new Activity[]{FirstInteriorActivity.myContext};
    }
}
