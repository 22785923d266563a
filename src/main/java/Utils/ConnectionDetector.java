package Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {

    private Context myContext;

    public ConnectionDetector(Context context) {
        this.myContext = context;
    }

    /**
     * True while the active network is connected. It reports the link only, not whether the
     * server answers.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager aManager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (aManager == null) {
            return false;
        }
        NetworkInfo aInfo = aManager.getActiveNetworkInfo();
        return aInfo != null && aInfo.isConnected();
    }
}
