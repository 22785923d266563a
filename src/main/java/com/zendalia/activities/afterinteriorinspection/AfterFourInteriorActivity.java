package com.zendalia.activities.afterinteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class AfterFourInteriorActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
