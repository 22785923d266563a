package com.zendalia;

import androidx.appcompat.app.AppCompatActivity;

public class NavigationDrawerActivity extends AppCompatActivity {
    public void classAndWidgetInitialize() {
    }
}
