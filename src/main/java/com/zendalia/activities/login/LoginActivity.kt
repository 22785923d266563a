/*
 * Hosts the sign-in and sign-up fragments in a view pager linked to a tab layout. It stores a
 * device description in SharedPreference, and it switches pages when EventBus delivers certain
 * strings. onCreate inflates the layout, builds the pager and saves the device string. The
 * EventBus subscription lives only between onResume and onPause, so page-switch messages arrive
 * only while the activity is in the foreground. Selecting a page also swaps the member caption,
 * and activity results are handed to the attached fragments.
 */
package com.zendalia.activities.login

import Utils.HideSoftKeyboard
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.zendalia.R
import com.zendalia.preference.SharedPreference
import com.zendalia.textview.AmericanRegularTextview
import com.google.android.material.tabs.TabLayout
import fragment.SignInFragment
import fragment.SignupFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : AppCompatActivity() {
    var myViewPager: ViewPager? = null
    private var mySession: SharedPreference? = null
    var myTabLayout: TabLayout? = null
    private var myDeviceInfo: String? = null
    private var myManufacturer: String? = null
    private var myDeviceModel: String? = null
    private var myOS: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        HideSoftKeyboard.setupUI(this.window.decorView, this)
        classAndWidgetInitialize()

        myManufacturer = Build.MANUFACTURER
        myDeviceModel = Build.MODEL
        myOS = Build.VERSION.RELEASE
        // Manufacturer, model and OS release are joined by commas. For example, manufacturer A,
        // model B and release 13 give "A,B,13". Commas inside a part are not escaped.
        myDeviceInfo =
            "$myManufacturer,$myDeviceModel,$myOS"
        // Runs on every onCreate, so each launch overwrites the stored value.
        mySession!!.putDeviceInfo(myDeviceInfo)
        Log.e("Model", Build.MODEL)
        Log.e("MANUFACTURER", Build.MANUFACTURER)
        Log.e("OS", Build.VERSION.RELEASE)
    }

    private fun classAndWidgetInitialize() {
        mySession = SharedPreference(this)
        myViewPager = findViewById<View>(R.id.activity_login_VWPGR_signin) as ViewPager?
        myTabLayout = findViewById<View>(R.id.activity_login_TAB_signin) as TabLayout?
        setupViewPager(myViewPager)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, because EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode delivers the event on the UI thread, which setCurrentItem needs. Strings other
     * than the two below, and null, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        if (event == "changeToSignInFragment") {
            println("----------->>> changeToSignInFragment")
            // Index 0 is SignInFragment and index 1 is SignupFragment, because that is the order
            // in which setupViewPager adds them.
            myViewPager!!.setCurrentItem(0)
        } else if (event == "changeToSignUpFragment") {
            println("----------->>> changeToSignUpFragment")
            myViewPager!!.setCurrentItem(1)
        }
    }

    // SignInFragment opens the location dialog through this activity; its result is handed on.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every attached fragment receives every result, not only the one that started the
        // request, so each fragment has to check requestCode itself.
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    private fun setupViewPager(aViewPager: ViewPager?) {
        // Both fragments are added before the adapter is set on the pager, so no change
        // notification is needed.
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(SignInFragment(), resources.getString(R.string.activity_login_txt_signin))
        adapter.addFragment(SignupFragment(), resources.getString(R.string.activity_login_txt_signup))
        if (aViewPager != null) {
            aViewPager.adapter = adapter
            if (myTabLayout != null) {
                // The tab labels come from the adapter's getPageTitle, that is, from the titles
                // passed to addFragment.
                myTabLayout!!.setupWithViewPager(myViewPager)
            }
        }
        aViewPager!!.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Only positions 0 and 1 exist. Each one sets its own caption, so swiping back and
                // forth keeps the caption in step with the page.
                when (position) {
                    0 -> findViewById<AmericanRegularTextview>(R.id.activity_login_TXT_member).text = resources.getString(
                        R.string.activity_login_TXT_member
                    )
                    1 -> findViewById<AmericanRegularTextview>(R.id.activity_login_TXT_member).text = resources.getString(
                        R.string.activity_login_TXT_member1
                    )
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * The two lists run in parallel: the title at index i belongs to the fragment at index i, and
     * addFragment keeps them the same length.
     */
    class ViewPagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager!!) {
        private val myFragmentList: MutableList<Fragment> = ArrayList<Fragment>()
        private val myFragmentTitleList: MutableList<String> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return myFragmentList[position]
        }

        override fun getCount(): Int {
            return myFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            myFragmentList.add(fragment)
            myFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Positions come from the pager and stay within getCount, so this index is always
            // valid.
            return myFragmentTitleList[position]
        }
    }
}
