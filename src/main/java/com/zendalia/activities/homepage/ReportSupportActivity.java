/*
 * Reuses the fragment_support layout in an activity. onCreate inflates it, then
 * classAndWidgetInitialize finds the tab strip, the pager and the back row, hands the pager to
 * setUpWithViewPager and wires the back row to finish. setUpWithViewPager fills a
 * FragmentPagerAdapter with FAQFragment and ContactFragment under localized titles. The TabLayout
 * then builds its tabs from that adapter.
 */
package com.zendalia.activities.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendalia.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import fragment.ContactFragment;
import fragment.FAQFragment;

/**
 * The same FAQ and Contact tabs as SupportFragment, hosted as its own activity. The back control
 * simply finishes it.
 */
public class ReportSupportActivity extends AppCompatActivity {

    private TabLayout myTabLayout;
    private ViewPager myViewPager;
    private LinearLayout myBackLAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_support);
        classAndWidgetInitialize();
    }

    private void classAndWidgetInitialize() {
        myTabLayout = (TabLayout) findViewById(R.id.fragment_support_tabLayout);
        myViewPager = (ViewPager) findViewById(R.id.fragment_support_viewPager);
        myBackLAY = (LinearLayout) findViewById(R.id.fragment_support_LAY_back);
        setUpWithViewPager(myViewPager);
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setUpWithViewPager(ViewPager viewPager) {
        ViewPagerAdapter myAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Both pages are added before the adapter reaches the pager, which reads getCount when the
        // adapter is set; this order is the tab order, with FAQ first.
        myAdapter.addFragment(new FAQFragment(), getResources().getString(R.string.txt_faq));
        myAdapter.addFragment(new ContactFragment(), getResources().getString(R.string.txt_contact));
        viewPager.setAdapter(myAdapter);
        // Called after setAdapter so the tabs take their labels from the adapter's getPageTitle.
        myTabLayout.setupWithViewPager(viewPager);
    }

    static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * These two lists run in parallel and addFragment keeps them aligned, so title i names
         * fragment i, which getItem and getPageTitle rely on.
         */
        private final List<Fragment> myFragmentList = new ArrayList<>();
        private final List<String> myFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; a position at or beyond getCount throws
            // IndexOutOfBoundsException.
            return myFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return myFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return myFragmentTitleList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            myFragmentList.add(fragment);
            myFragmentTitleList.add(title);
        }
    }
}
