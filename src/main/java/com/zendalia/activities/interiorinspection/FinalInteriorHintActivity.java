package com.zendalia.activities.interiorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class FinalInteriorHintActivity extends AppCompatActivity {
}
