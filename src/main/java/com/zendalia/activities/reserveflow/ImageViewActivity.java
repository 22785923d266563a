package com.zendalia.activities.reserveflow;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image full screen from the URL passed as "IMAGEURL". The close icon finishes the
 * screen.
 */
public class ImageViewActivity extends AppCompatActivity
{
    private ImageView myCloseIMG, myMainIMG;
    private String myImageURLStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        //To get the intent values from previous screens
        getIntentValues();
        //Initialize the class objects and widget actions
        classAndWidgetInitiliaze();
    }
    /**
     * Used to get the values from previous screens
     */
    private void getIntentValues()
    {
        if(getIntent() != null)
        {
            myImageURLStr = getIntent().getExtras().getString("IMAGEURL");
        }
    }

    /**
     * Method used to initialize class value or used to initialize widget actions
     */
    private void classAndWidgetInitiliaze()
    {
        myCloseIMG = findViewById(R.id.activity_imageview_IMG_close);
        myMainIMG = findViewById(R.id.activity_imageview_IMG);
        myCloseIMG.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Picasso rejects an empty path, so it is only called with a non-empty URL. Otherwise the
        // layout's own image stays.
        if(!myImageURLStr.equalsIgnoreCase(""))
        {
            // Loading and failure use the same drawable, so a failed load looks like one still in
            // progress.
            Picasso.get().load(myImageURLStr).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(myMainIMG);
        }
    }
}
