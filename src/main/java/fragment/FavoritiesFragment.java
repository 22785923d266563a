/*
 * Keeps a list of the user's favourite addresses and lets the user add one through a dialog. The
 * list is fetched when the view is created. Saving a new address sends its title, text and
 * coordinates. Both replies go through one shared callback, which replaces the shown list and
 * stores the refreshed token that the next request's headers use. In the dialog, typing in the
 * address field starts a Geocoder search whose results fill two parallel lists: display lines and
 * Address objects. Picking a line sets the selected place, and any further typing clears it, so a
 * save needs a picked place.
 */
package fragment;

import Utils.ShowProgress;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendalia.R;
import com.zendalia.adapters.FavoriteAddressAdapter;
import com.zendalia.adapters.PlaceSearchAdapter;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.FavoriteAddressPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomEdittext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's favourite addresses. A new one takes a title and an address picked from the places
 * the Geocoder finds for the typed text.
 */
public class FavoritiesFragment extends Fragment {

    private SharedPreference mySession;
    private ShowProgress myProgress;
    /**
     * Backs the list adapter. It is cleared and refilled in place, so the adapter keeps the same
     * list object.
     */
    private ArrayList<FavoriteAddressPojo> myAddressList = new ArrayList<>();
    private FavoriteAddressAdapter myAddressAdapter;
    /**
     * Display lines for the place list, kept index-aligned with myPlaceAddressList: entry i of
     * each comes from the same Geocoder result.
     */
    private ArrayList<String> myPlaceList = new ArrayList<>();
    private ArrayList<Address> myPlaceAddressList = new ArrayList<>();
    /**
     * The place picked from the search. It is null until a pick is made, and becomes null again
     * after any edit of the address text.
     */
    private Address mySelectedPlace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aView = inflater.inflate(R.layout.fragment_favorities, container, false);
        mySession = new SharedPreference(getActivity());
        myProgress = new ShowProgress();
        myAddressAdapter = new FavoriteAddressAdapter(getActivity(), myAddressList);
        ((ListView) aView.findViewById(R.id.fragment_favorities_LV_address)).setAdapter(myAddressAdapter);
        aView.findViewById(R.id.fragment_favorities_BTN_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
        getFavoriteAddress();
        return aView;
    }

    /**
     * Built on every call, so the Auth header carries the latest token stored by the previous
     * reply.
     */
    private HashMap<String, String> getHeaders() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Auth", mySession.getCommonToken());
        headerMap.put("Device-Info", mySession.getDeviceInfo());
        return headerMap;
    }

    private void getFavoriteAddress() {
        ApiClient.getClient().create(APIInterface.class).getFavoriteAddress(getHeaders()).enqueue(myAddressCallback);
    }

    /**
     * Both the list and the save reply carry the whole list, which replaces the shown one.
     */
    private final Callback<ResponseBody> myAddressCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            myProgress.hideProgress();
            try {
                if (response.body() != null && getActivity() != null) {
                    String aResponse = response.body().string();
                    JSONObject aOBJ = new JSONObject(aResponse);
                    if (aOBJ.getString("status").equals("1")) {
                        // The reply's token replaces the stored one, so the next call's Auth
                        // header uses it.
                        mySession.putCommonToken(aOBJ.getJSONObject("commonArr").getString("token"));
                        JSONArray aArray = aOBJ.getJSONObject("content").getJSONArray("response");
                        // The reply holds the whole list, so the old rows are removed before the
                        // new ones are added. For example, three shown rows and a reply of four
                        // give four rows, not seven.
                        myAddressList.clear();
                        for (int i = 0; i < aArray.length(); i++) {
                            FavoriteAddressPojo aPojo = new FavoriteAddressPojo();
                            aPojo.setTitle(aArray.getJSONObject(i).getString("title"));
                            aPojo.setAddress(aArray.getJSONObject(i).getString("address"));
                            myAddressList.add(aPojo);
                        }
                        myAddressAdapter.notifyDataSetChanged();
                    } else {
                        BMHelper.showErrorAlert(getActivity(), aOBJ.getString("long_message"));
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            myProgress.hideProgress();
        }
    };

    private void showAddDialog() {
        final Dialog aDialog = new Dialog(getActivity(), R.style.CustomAlertDialog);
        aDialog.setContentView(R.layout.dialog_favorite_address);
        final CustomEdittext aTitleET = aDialog.findViewById(R.id.dialog_favorite_address_ET_title);
        final CustomEdittext aAddressET = aDialog.findViewById(R.id.dialog_favorite_address_ET_address);
        ListView aPlaceLV = aDialog.findViewById(R.id.dialog_favorite_address_LV_places);
        final PlaceSearchAdapter aPlaceAdapter = new PlaceSearchAdapter(getActivity(), myPlaceList);
        aPlaceLV.setAdapter(aPlaceAdapter);
        // Each dialog starts with no pick and an empty place list.
        mySelectedPlace = null;
        myPlaceList.clear();
        final TextWatcher aWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change, including a deletion, drops the pick, so after editing the user must
                // choose again from the list before saving.
                mySelectedPlace = null;
                searchPlaces(getActivity(), s.toString().trim(), aPlaceAdapter);
            }
        };
        aAddressET.addTextChangedListener(aWatcher);
        aPlaceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The same index i is valid in both lists, because searchPlaces fills them
                // together.
                Address aPlace = myPlaceAddressList.get(i);
                // Without removing the watcher, setText would fire afterTextChanged, which would
                // clear the pick just made and start a new search.
                aAddressET.removeTextChangedListener(aWatcher);
                aAddressET.setText(myPlaceList.get(i));
                aAddressET.addTextChangedListener(aWatcher);
                mySelectedPlace = aPlace;
                // Empties the suggestion list so it disappears once a place is chosen.
                myPlaceList.clear();
                aPlaceAdapter.notifyDataSetChanged();
            }
        });
        aDialog.findViewById(R.id.dialog_favorite_address_BTN_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is checked first, then the pick. The dialog is closed only when both
                // pass, so a rejected save keeps the typed values.
                if (aTitleET.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_title), Toast.LENGTH_SHORT).show();
                } else if (mySelectedPlace == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_address), Toast.LENGTH_SHORT).show();
                } else {
                    // The address sent is the field text. It equals the picked line, because any
                    // edit after picking would have cleared mySelectedPlace.
                    saveFavoriteAddress(aTitleET.getText().toString().trim(), aAddressET.getText().toString(), mySelectedPlace);
                    aDialog.dismiss();
                }
            }
        });
        aDialog.show();
    }

    /**
     * The Geocoder may go to the network, so it runs on its own thread; the places come back on
     * the main thread.
     */
    private void searchPlaces(final Context aContext, final String aText, final PlaceSearchAdapter aAdapter) {
        // Fewer than three characters after trimming starts no search and leaves the current
        // suggestions in place. For example, "Ma" does nothing and "Mai" searches. The search is
        // also skipped when getActivity() gave null.
        if (aContext == null || aText.length() < 3) {
            return;
        }
        final Handler aMainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> aFound = null;
                try {
                    // Asks for at most five matches in the device's locale.
                    aFound = new Geocoder(aContext, Locale.getDefault()).getFromLocationName(aText, 5);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied to a final local so the posted runnable can read it.
                final List<Address> aResult = aFound;
                aMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared and refilled together on the main thread, which
                        // keeps their indices aligned. A failed lookup leaves aResult null and so
                        // empties the suggestions.
                        myPlaceList.clear();
                        myPlaceAddressList.clear();
                        if (aResult != null) {
                            for (Address aPlace : aResult) {
                                myPlaceAddressList.add(aPlace);
                                // Only the first address line of each match is shown.
                                myPlaceList.add(aPlace.getAddressLine(0));
                            }
                        }
                        aAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Called only with a non-null place, from the dialog's save check.
     */
    private void saveFavoriteAddress(String aTitle, String aAddress, Address aPlace) {
        myProgress.showProgress(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("title", aTitle);
        params.put("address", aAddress);
        // Coordinates are sent as decimal strings from String.valueOf; for example, 48.5 becomes
        // "48.5".
        params.put("lat", String.valueOf(aPlace.getLatitude()));
        params.put("lng", String.valueOf(aPlace.getLongitude()));
        // Uses the same callback as the fetch, so the full list in the reply replaces the shown
        // one.
        ApiClient.getClient().create(APIInterface.class).submitWorkAddress(getHeaders(), params).enqueue(myAddressCallback);
    }
}
