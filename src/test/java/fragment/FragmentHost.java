package fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/** Hosts a fragment as the app's screens do. */
class FragmentHost {
    /** Shows the fragment in a plain activity, as the drawer would. */
    static FragmentActivity host(Fragment fragment) {
        Robolectric.setupContentProvider(PicassoProvider.class); // Robolectric starts no providers here
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
