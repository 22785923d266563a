package com.zendalia.activities.exteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class LocateCarActivity extends AppCompatActivity {
}
