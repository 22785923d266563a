package com.zendalia.activities.interiorinspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
import com.zendalia.activities.drivestart.StartRentalActivity;
import com.zendalia.textview.CustomButton;

/**
 * Tells the user that the pre-rental inspection is done, then goes on to StartRentalActivity.
 */
public class FinalInteriorHintActivity extends AppCompatActivity {

    private CustomButton myNextBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_interior_hint);
        myNextBTN = findViewById(R.id.activity_final_interior_hint_BTN_next);
        myNextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inspection screens are left behind, so StartRentalActivity stands alone as
                // when SplashActivity resumes a rental at the "lets_go" step.
                Intent intent = new Intent(FinalInteriorHintActivity.this, StartRentalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
