// Stand-in for com.arthurivanets.bottomsheets.BaseBottomSheet: a sheet laid over the bottom of the activity's content.
package com.arthurivanets.bottomsheets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.arthurivanets.bottomsheets.config.BaseConfig;

/**
 * Fills the activity's content with a shade and holds the subclass's content view at its bottom.
 * A tap on the shade outside the content dismisses the sheet.
 */
public abstract class BaseBottomSheet extends FrameLayout {

    private final Activity hostActivity;

    public BaseBottomSheet(Activity hostActivity, BaseConfig config) {
        super(hostActivity);
        this.hostActivity = hostActivity;
        setBackgroundColor(Color.argb(Math.round(255 * config.getDimAmount()), 0, 0, 0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Creates the view the sheet shows; called by every show. */
    protected abstract View onCreateSheetContentView(Context context);

    public void show() {
        View content = onCreateSheetContentView(getContext());
        // A clickable content view keeps its taps from reaching the shade.
        content.setClickable(true);
        FrameLayout.LayoutParams params = content.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) content.getLayoutParams()
                : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        removeAllViews();
        addView(content, params);
        ViewGroup root = hostActivity.findViewById(android.R.id.content);
        root.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
    }
}
