/*
 * Shows a welcome screen with four formatted feature texts and a Start Now button. The button
 * records the first-login flag and moves on to the login screen. The text views are filled once in
 * onCreate, through classAndWidgetInitiliaze and then setValues.
 */
package com.zendalia.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
import com.zendalia.preference.SharedPreference;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomTextView;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener
{
    private CustomTextView myDiscountedTXT, mySignupFeeTXT;
    private CustomTextView myBlinkTXT,myAccessTXT;
    private CustomButton myStartNowBTN;
    /**
     * Holds the first-login flag that the Start Now button sets.
     */
    private SharedPreference mySession;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //Initialize the class objects and widget actions
        classAndWidgetInitiliaze();
    }

    /**
     * Method used to initialize class value or used to initialize widget actions
     */
    private void classAndWidgetInitiliaze()
    {
        mySession = new SharedPreference(WelcomeActivity.this);
        myStartNowBTN =findViewById(R.id.activity_welcome_BTN_startnow);
        myDiscountedTXT =findViewById(R.id.activity_welcome_TXT_discounted);
        mySignupFeeTXT =findViewById(R.id.activity_welcome_TXT_signup_fee);
        myBlinkTXT =findViewById(R.id.activity_welcome_TXT_free_blink);
        myAccessTXT =findViewById(R.id.activity_welcome_TXT_access);
        myStartNowBTN.setOnClickListener(this);
        //To set values
        setValues();
    }
    private void setValues()
    {
        // Each text view gets a bold heading from one string resource followed by body text from
        // another, each in its own font colour. The HTML is rendered by Html.fromHtml, and the
        // same pattern repeats for all four views.
        String aDiscountedHeadingStr = "<b><b><font color=#000000>" + getResources().getString(R.string.txt_affordable) + " </font></b></b> <font size=22>";
        String aDiscountedBodyStr = "<font color=#4D4D4F>" + getResources().getString(R.string.txt_feature) + "</font>";
        myDiscountedTXT.setText(Html.fromHtml(aDiscountedHeadingStr + aDiscountedBodyStr));
        String aSignupFeeHeadingStr = "<b><b><font color=#000000>" + getResources().getString(R.string.txt_convenient) + " </font></b></b> <font size=16>";
        String aSignupFeeBodyStr = "<font color=#4D4D4F>" + getResources().getString(R.string.txt_centrally) + "</font>";
        mySignupFeeTXT.setText(Html.fromHtml(aSignupFeeHeadingStr + aSignupFeeBodyStr));
        String aBlinkHeadingStr = "<b><b><font color=#000000>" + getResources().getString(R.string.txt_reliable) + " </font></b></b>";
        String aBlinkBodyStr = "<font color=#4D4D4F>" + getResources().getString(R.string.txt_urban) + "</font>";
        myBlinkTXT.setText(Html.fromHtml(aBlinkHeadingStr + aBlinkBodyStr));
        String aAccessHeadingStr = "<b><b><font color=#000000>" + getResources().getString(R.string.txt_electrifying) + " </font></b></b>";
        String aAccessBodyStr = "<font color=#4D4D4F>" + getResources().getString(R.string.txt_fleet) + "</font>";
        myAccessTXT.setText(Html.fromHtml(aAccessHeadingStr + aAccessBodyStr));
    }
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The flag is stored before LoginActivity starts, so it is already saved when the
            // login screen opens.
            case R.id.activity_welcome_BTN_startnow:
                mySession.putFirstTimeLogged(true); //To Mark already loggedin previously
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the login screen
                // does not return here.
                finish();
                break;
            default:
                break;
        }
    }
}
