package com.zendalia.activities.afterexteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class AfterThirdExteriorActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
