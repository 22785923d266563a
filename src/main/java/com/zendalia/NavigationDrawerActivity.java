/*
 * onCreate inflates the drawer layout and hands over to classAndWidgetInitialize. That method maps
 * each list row, built from two parallel resource arrays, either to a new activity or to a
 * fragment swapped into the content area by showFragment. showFragment also clears the
 * start-rental navigation flag before each swap.
 */
package com.zendalia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zendalia.activities.drivestart.ReservationActivity;
import com.zendalia.adapters.NavigationAdapter;
import com.zendalia.preference.SharedPreference;
import com.zendalia.textview.CustomTextView;

import fragment.HomeMapFragment;
import fragment.MessagesFragment;
import fragment.NewHistoryFragment;
import fragment.SupportFragment;

/**
 * The signed-in home: the station map in the content area and a drawer with Home, Stations,
 * History, Messages and Support. The fragments shown from the drawer come back here through
 * classAndWidgetInitialize.
 */
public class NavigationDrawerActivity extends AppCompatActivity {

    private DrawerLayout myDrawerLayout;
    private ListView myNavigationLV;
    private CustomTextView myVersionNameTXT;

    /**
     * Row order: 0 home, 1 stations, 2 history, 3 messages, 4 support.
     */
    private final int[] myIconItems = {R.drawable.icon_home_enable, R.drawable.icon_map_circle,
            R.drawable.icon_rental_photo, R.drawable.icon_info, R.drawable.icon_faq_plus};
    /**
     * Row labels, index-aligned with myIconItems. The adapter gets both arrays and onItemClick
     * switches on the same index, so any entry added or moved must change both arrays and the
     * switch together.
     */
    private final int[] myNavigationItems = {R.string.txt_home_title, R.string.txt_stations_title,
            R.string.txt_history_title, R.string.txt_messages_title, R.string.txt_support_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigationdrawer);
        classAndWidgetInitialize();
    }

    /**
     * Sets the drawer up and shows the home state: the map in the content area, drawer closed.
     */
    public void classAndWidgetInitialize() {
        myDrawerLayout = findViewById(R.id.activity_navigationdrawer_LAY_drawer);
        myNavigationLV = findViewById(R.id.activity_navigationdrawer_LV_navigation);
        myVersionNameTXT = findViewById(R.id.activity_navigationdrawer_TXT_version_name);
        // txt_version_name is the format pattern, and the build's version name is its only
        // argument.
        myVersionNameTXT.setText(String.format(getString(R.string.txt_version_name), BuildConfig.VERSION_NAME));

        String[] aLabels = new String[myNavigationItems.length];
        for (int i = 0; i < aLabels.length; i++) {
            aLabels[i] = getString(myNavigationItems[i]);
        }
        myNavigationLV.setAdapter(new NavigationAdapter(this, myIconItems, aLabels));
        myNavigationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The drawer is closed first, so it is shut when the user returns from a started
                // activity or sees the new fragment.
                myDrawerLayout.closeDrawer(GravityCompat.START);
                switch (position) {
                    // Rows 0 and 1 start separate activities and leave this one on the back stack.
                    // Rows 2 to 4 replace the content fragment in place.
                    case 0:
                        startActivity(new Intent(NavigationDrawerActivity.this, HomeActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(NavigationDrawerActivity.this, ReservationActivity.class));
                        break;
                    case 2:
                        showFragment(new NewHistoryFragment());
                        break;
                    case 3:
                        showFragment(new MessagesFragment());
                        break;
                    case 4:
                        showFragment(new SupportFragment());
                        break;
                }
            }
        });
        ((ImageView) findViewById(R.id.activity_navigationdrawer_IMG_menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // A repeat call may find the drawer open. Closing it and loading a fresh HomeMapFragment
        // resets the screen, and each repeat also creates a new adapter and new listeners.
        myDrawerLayout.closeDrawer(GravityCompat.START);
        showFragment(new HomeMapFragment());
    }

    private void showFragment(Fragment aFragment) {
        // Shown here, the Messages and Support back arrows return here, not to the start-rental screen.
        new SharedPreference(this).putStartRentalNavigation(false);
        // replace drops the current fragment, and with no back-stack entry, Back leaves the
        // activity instead of restoring that fragment. commit runs asynchronously and throws if it
        // is called after the activity's state is saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_navigationdrawer_LAY_content, aFragment).commit();
    }
}
