package com.zendalia.activities.afterinteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class AfterThirdInteriorActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
