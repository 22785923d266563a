package com.zendalia.activities.drivestart;

import androidx.appcompat.app.AppCompatActivity;

public class ParkingReservationActivity extends AppCompatActivity {
}
