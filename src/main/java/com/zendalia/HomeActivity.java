/*
 * Hosts three fragment pages (home map, profile, favorites) in a swipeable pager with tabs. A
 * footer row is drawn by a recycler adapter from a parallel list of footer entries. Footer entry i
 * and pager page i refer to the same section, so the order in setupViewPager and the order in
 * setValues must stay aligned. Swiping updates the footer through the page-change listener, and
 * updateData lets callers select a footer item and move the pager to the matching page.
 */
package com.zendalia;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendalia.adapters.MaiCategoryRecyclerAdapter;
import com.zendalia.pojo.HomeFooterPojo;
import com.google.android.material.tabs.TabLayout;

import fragment.FavoritiesFragment;
import fragment.HomeMapFragment;
import fragment.ProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity{

    private ViewPager myViewPager;
    private TabLayout myTabLayout;
    private MaiCategoryRecyclerAdapter myMainRecyclerAdapter;
    private RecyclerView myFooterRCYLV;

    /**
     * Holds the footer entries, indexed like the pager pages. Both the listener and updateData
     * leave exactly one entry with its selected flag set.
     */
    private ArrayList<HomeFooterPojo> myFooterInfoList=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        classAndWidgetInitialize();
    }

    private void classAndWidgetInitialize(){
        myFooterInfoList = new ArrayList<>();
        myViewPager = (ViewPager) findViewById(R.id.activity_home_VWPGR_home);
        myTabLayout = (TabLayout) findViewById(R.id.activity_home_TAB_home);
        myFooterRCYLV = (RecyclerView)findViewById(R.id.activity_home_RCYLV_footer);
        // Three columns with three entries puts the whole footer in a single row.
        GridLayoutManager footerInfoLayoutManager = new GridLayoutManager(this,3, RecyclerView.VERTICAL,false);
        myFooterRCYLV.setLayoutManager(footerInfoLayoutManager);
        // A fixed size lets the recycler skip relaying itself out when its items change.
        myFooterRCYLV.setHasFixedSize(true);
        myFooterRCYLV.setItemAnimator(new DefaultItemAnimator());
        setupViewPager(myViewPager);
    }

    /**
     * Pages are added in home, profile, favorites order. setValues is called last because it
     * attaches the listener to this pager and builds the footer list whose indexes must match
     * these pages.
     */
    private void setupViewPager(ViewPager aViewPager) {
        ViewPagerAdapter aAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        aAdapter.addFragment(new HomeMapFragment(), getResources().getString(R.string.txt_home_title));
        aAdapter.addFragment(new ProfileFragment(), getResources().getString(R.string.txt_profile_title));
        aAdapter.addFragment(new FavoritiesFragment(), getResources().getString(R.string.txt_favorities_title));
        aViewPager.setAdapter(aAdapter);
        myTabLayout.setupWithViewPager(myViewPager);
        // A limit equal to the page count (3) keeps every page's fragment attached instead of
        // recreating it when it is swiped away.
        myViewPager.setOffscreenPageLimit(aAdapter.getCount());
        setValues();
    }

    private void setValues(){
        HomeFooterPojo aHomeFooter = new HomeFooterPojo();
        aHomeFooter.setFootername(getResources().getString(R.string.txt_home_title));
        // Home starts selected because the pager opens on page 0.
        aHomeFooter.setPageSelected(true);
        aHomeFooter.setFooterenable(R.drawable.icon_home_enable);
        aHomeFooter.setFooterdisable(R.drawable.icon_home_disable);
        myFooterInfoList.add(aHomeFooter);

        HomeFooterPojo aProfileFooter = new HomeFooterPojo();
        aProfileFooter.setFootername(getResources().getString(R.string.txt_profile_title));
        aProfileFooter.setPageSelected(false);
        aProfileFooter.setFooterenable(R.drawable.icon_profile_enable);
        aProfileFooter.setFooterdisable(R.drawable.icon_profile_disable);
        myFooterInfoList.add(aProfileFooter);

        HomeFooterPojo aFavoritesFooter = new HomeFooterPojo();
        aFavoritesFooter.setFootername(getResources().getString(R.string.txt_favorities_title));
        aFavoritesFooter.setPageSelected(false);
        aFavoritesFooter.setFooterenable(R.drawable.icon_favorites_enable);
        aFavoritesFooter.setFooterdisable(R.drawable.icon_favorites_disable);
        myFooterInfoList.add(aFavoritesFooter);
        myMainRecyclerAdapter = new MaiCategoryRecyclerAdapter(HomeActivity.this, myFooterInfoList);
        myFooterRCYLV.setAdapter(myMainRecyclerAdapter);
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for(int i=0;i<myFooterInfoList.size();i++){
                    HomeFooterPojo footerObject = myFooterInfoList.get(i);
                    footerObject.setPageSelected(false);
                }
                HomeFooterPojo selectedFooter = myFooterInfoList.get(position);
                selectedFooter.setPageSelected(true);
                myFooterInfoList.set(position,selectedFooter);
                myMainRecyclerAdapter.notifyDataSetChanged();
                myFooterRCYLV.scrollToPosition(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Updates the flags the same way onPageScrolled does but does not notify the adapter. The
     * redraw relies on the listener's onPageScrolled, which fires when the pager moves below.
     */
    public void updateData(final int aPosition){
        for(int i=0;i<myFooterInfoList.size();i++){
            HomeFooterPojo footerObject = myFooterInfoList.get(i);
            footerObject.setPageSelected(false);
        }
        HomeFooterPojo selectedFooter = myFooterInfoList.get(aPosition);
        selectedFooter.setPageSelected(true);
        myFooterInfoList.set(aPosition,selectedFooter);
        // The Handler uses the looper of the thread calling updateData and applies the page change
        // 50 milliseconds later instead of immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myViewPager.setCurrentItem(aPosition);
            }
        },50);
    }

    /**
     * Keeps fragments and titles in two lists that addFragment always grows together, so getItem
     * and getPageTitle share indexes.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> myFragmentList = new ArrayList<>();
        private final List<String> myFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen reaches the resumed state; the other
            // retained pages stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int aPosition) {
            return myFragmentList.get(aPosition);
        }

        @Override
        public int getCount() {
            return myFragmentList.size();
        }

        public void addFragment(Fragment fragment, String aTitle) {
            myFragmentList.add(fragment);
            myFragmentTitleList.add(aTitle);
        }

        @Override
        public CharSequence getPageTitle(int aPosition) {
            return myFragmentTitleList.get(aPosition);
        }
    }
}
