/*
 * Sets up the third photo step of the after-rental interior inspection. earlierSides reads the
 * interior list stored by the first two steps. saveSides writes a list back to that same entry.
 * earlierSteps names the screens opened before it.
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
 * Third after-rental interior step: the "back_left" photo and its description. It appends to the
 * after-rental interior list and goes on to AfterFourInteriorActivity.
 */
public class AfterThirdInteriorActivity extends InspectionStepActivity {
    /**
     * Static handle assigned in onCreate and read by AfterFourInteriorActivity.earlierSteps. It is
     * null until this step has been created.
     */
    public static Activity myContext;

    public AfterThirdInteriorActivity() {
        super(R.layout.activity_third_exterior, "back_left", AfterFourInteriorActivity.class, R.string.txt_interior_inspection_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
    }

    @Override
    protected ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session) {
        // Reads the list stored so far instead of starting empty, so the entries from the first
        // two steps stay in it.
        return session.getAfterInteriorInfoPojoDetails();
    }

    @Override
    protected void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides) {
        session.putAfterInteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        // Lists the three screens before this one; the fourth step's array adds this screen's
        // handle to them.
        return new Activity[]{AfterPhotoHintActivity.myContext, AfterFirstInteriorActivity.myContext, AfterSecondInteriorActivity.myContext};
    }
}
