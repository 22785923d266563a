/*
 * Configures the shared step screen with its layout, the "back_right" key, the next screen and 0
 * as its last constructor value. It supplies the hooks: the exterior list from the session as
 * earlier sides, the exterior key for saving, and the two screens before it.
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
 * Second exterior step: the "back_right" photo and its description, appended to the exterior list.
 * It goes on to ThirdExteriorImageActivity.
 */
public class SecondExteriorImageActivity extends InspectionStepActivity {
    public static Activity myContext;

    public SecondExteriorImageActivity() {
        super(R.layout.activity_second_exterior, "back_right", ThirdExteriorImageActivity.class, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance after super.onCreate so ThirdExteriorImageActivity can list it
        // among its earlier steps; the field stays null until this screen is first created.
        myContext = this;
    }

    @Override
    protected ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session) {
        return session.getExteriorInfoPojoDetails();
    }

    @Override
    protected void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides) {
        session.putExteriorInfoPojo(sides);
    }

    @Override
    protected Activity[] earlierSteps() {
        return new Activity[]{InspectionHintActivity.myContext, FirstExteriorImageActivity.myContext};
    }
}
