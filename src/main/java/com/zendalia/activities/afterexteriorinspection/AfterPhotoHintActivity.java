package com.zendalia.activities.afterexteriorinspection;

import androidx.appcompat.app.AppCompatActivity;

public class AfterPhotoHintActivity extends AppCompatActivity {
    public static android.app.Activity myContext;
}
