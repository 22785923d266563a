package com.zendalia.activities.afterexteriorinspection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
import com.zendalia.activities.afterinteriorinspection.AfterFirstInteriorActivity;

/**
 * Hint screen shown before the after-rental photos; it shares the pre-rental hint's layout and
 * leads to AfterFirstInteriorActivity.
 */
public class AfterPhotoHintActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance, so the later steps can close it.
     */
    public static Activity myContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_inspection_hint);
        myContext = this;
        findViewById(R.id.activity_before_inspection_hint_BTN_next_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AfterPhotoHintActivity.this, AfterFirstInteriorActivity.class));
            }
        });
        findViewById(R.id.activity_before_inspection_hint_LAY_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
