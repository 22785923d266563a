package com.zendalia.activities.afterinteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class AfterFirstInteriorActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
