package com.zendalia.activities.homepage;

import androidx.appcompat.app.AppCompatActivity;

public class ReportSupportActivity extends AppCompatActivity {
}
