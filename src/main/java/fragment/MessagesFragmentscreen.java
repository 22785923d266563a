/*
 * Shows the same unread and read message tabs as a standalone activity, using the messages layout
 * and the activity's own fragment manager. onCreate sets the layout, finds the widgets, builds the
 * two-page adapter and links it to the tab layout; the back control closes the activity.
 */
package fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendalia.R;
import com.zendalia.preference.SharedPreference;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragmentscreen extends FragmentActivity
{
    private View myView;
    private TabLayout myTabLayout;
    private ViewPager myViewPger;
    private LinearLayout myBackLAY;
    private SharedPreference mySession;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_messages);
        classAndWidgetInitialize();
        headerInitialize();
    }

    /**
     * The tab layout must be found before setUpViewpager runs, because that method links it to the
     * pager.
     */
    private void classAndWidgetInitialize()
    {
        mySession = new SharedPreference(getApplicationContext());
        myTabLayout = (TabLayout) findViewById(R.id.fragment_messages_tabLayout);
        myViewPger = (ViewPager) findViewById(R.id.fragment_messages_viewPager);
        myBackLAY = (LinearLayout) findViewById(R.id.fragment_messages_LAY_back);
        setUpViewpager(myViewPger);
        clickListener();
    }

    private void clickListener()
    {
        myBackLAY.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closing the activity returns to whichever screen started it; unlike
                // MessagesFragment, no session flag is checked.
                finish();
            }
        });
    }

    private void setUpViewpager(ViewPager viewPager)
    {
        // Pages are added in order, so Unread is page 0 and Read is page 1; setupWithViewPager
        // takes each tab label from getPageTitle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UnreadFragment(), getResources().getString(R.string.txt_unread));
        adapter.addFragment(new ReadFragment(), getResources().getString(R.string.txt_read));
        viewPager.setAdapter(adapter);
        myTabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Parallel lists of fragments and titles indexed by position; addFragment appends to both, so
     * their lengths stay equal.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> myFragmentlist = new ArrayList<>();
        private final List<String> myfragmentTitlelist = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return myFragmentlist.get(position);
        }

        @Override
        public int getCount()
        {
            return myFragmentlist.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return myfragmentTitlelist.get(position);
        }

        public void addFragment(Fragment fragment, String title)
        {
            myFragmentlist.add(fragment);
            myfragmentTitlelist.add(title);
        }
    }

    private void headerInitialize()
    {
    }
}
