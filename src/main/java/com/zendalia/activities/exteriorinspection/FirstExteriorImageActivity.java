package com.zendalia.activities.exteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class FirstExteriorImageActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
