package com.zendalia.activities.exteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class ThirdExteriorImageActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
