package com.zendalia.activities.afterexteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class AfterFourExteriorActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
