package com.zendalia.reftrofit;

import android.os.Handler;
import android.os.Looper;

import com.zendalia.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * Builds the one Retrofit the app uses. The base URL is the string resource api_base_url and ends
 * in "/". No converter is added, so every call takes and returns ResponseBody. Callbacks run on
 * the main thread, so they may touch views.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    /**
     * Built on first use from the application's resources; needs BMppController to be created.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BMppController.getInstance().getString(R.string.api_base_url))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
