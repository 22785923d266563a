package com.zendalia.activities.interiorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class SecondInteriorActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
