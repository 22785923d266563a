/*
 * Shows a last screen whose start button opens NavigationDrawerActivity as the root of a new task.
 */
package com.zendalia.activities.login;

import Utils.HideSoftKeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.textview.CustomButton;

public class FinalReviewActivity extends AppCompatActivity implements View.OnClickListener {

    CustomButton myStartBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalreview);
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), FinalReviewActivity.this);
        classAndWidgetInitiliaze();
    }

    private void classAndWidgetInitiliaze() {
        myStartBTN = (CustomButton) findViewById(R.id.activity_finalreview_BTN_startnow);
        clickListener();
    }

    private void clickListener() {
        myStartBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.activity_finalreview_BTN_startnow) {
            Intent aNavigationIntent = new Intent(FinalReviewActivity.this, NavigationDrawerActivity.class);
            aNavigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the flags added on the line before, so the intent carries only
            // NEW_TASK and CLEAR_TASK; together these clear every activity of the current task,
            // including this signup chain, before the drawer screen starts.
            aNavigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(aNavigationIntent);
        }
    }
}
