/*
 * Shows a list of past rentals, each row with station names, start time, vehicle, totals and
 * sixteen photo slots, eight taken before the rental and eight after. Tapping a row's details area
 * changes a selected flag on the backing items and calls notifyDataSetChanged, and getView then
 * sets each row's expanded state from its flag, so expanding one row collapses the rest. Tapping a
 * photo opens its URL in ImageViewActivity. Tapping the receipt button, when a connection exists,
 * asks the server for an invoice URL and passes it to DownloadManager. Rows are recycled, so
 * getView must reset or rebind every slot on each call.
 */
package com.zendalia.adapters;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendalia.R;
import com.zendalia.activities.reserveflow.ImageViewActivity;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.NewHistoryInfoPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomTextView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple class that inherits from the BaseAdapter class and works
 * like any other adapter
 */
public class NewHistoryListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read string resources, start ImageViewActivity, show error alerts and
     * reach the download service.
     */
    private Context myContext;
    /**
     * Backing list held by reference; the expand and collapse handler changes the selected flags
     * of these same objects.
     */
    private ArrayList<NewHistoryInfoPojo> myHistoryInfoList = null;
    /**
     * Checked on each receipt tap; without a connection the tap does nothing.
     */
    private ConnectionDetector myConnectionDetector;
    /**
     * Supplies the Auth token and Device-Info values sent as headers with the receipt request.
     */
    private SharedPreference mySession;
    /**
     * One progress indicator shared by every receipt request: shown when a request starts and
     * hidden in both callbacks.
     */
    private ShowProgress myProgress;

    /**
     * Creates the adapter for the rental history list.
     *
     * @param myContext
     * @param myHistoryList
     */
    public NewHistoryListAdapter(Context myContext, ArrayList<NewHistoryInfoPojo> myHistoryList) {
        this.myContext = myContext;
        myHistoryInfoList = myHistoryList;
        myConnectionDetector = new ConnectionDetector(this.myContext);
        mySession = new SharedPreference(this.myContext);
        myProgress = new ShowProgress();
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return myHistoryInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the rental record; callers needing the record must read
        // the list themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Child views are looked up only when a row is first inflated and are cached in the tag;
        // every later bind of that row reuses them.
        if (convertView == null) {
            convertView = LayoutInflater.from(myContext).inflate(R.layout.layout_inflate_new_history_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.myLocationTXT = convertView.findViewById(R.id.layout_inflate_new_history_list_item_TXT_location);
            viewHolder.myTimeTXT = convertView.findViewById(R.id.layout_inflate_new_history_list_item_TXT_time);
            viewHolder.myViewDetailsLAY = convertView.findViewById(R.id.layout_inflate_new_history_list_item_LAY_viewdetails);
            viewHolder.myLicenseTXT = convertView.findViewById(R.id.layout_inflate_new_history_list_item_TXT_license);
            viewHolder.myCarMakeTXT = convertView.findViewById(R.id.layout_inflate_new_history_list_item_TXT_carmake);
            viewHolder.myPickupTXT = convertView.findViewById(R.id.layout_inflate_new_history_list_item_TXT_pickup);
            viewHolder.myDroplocationTXT = convertView.findViewById(R.id.layout_inflate_new_history_list_item_TXT_drop);
            viewHolder.myTotalTimeTXT = convertView.findViewById(R.id.layout_inflate_new_history_list_item_TXT_totaltime);
            viewHolder.myTotalCostTXT = convertView.findViewById(R.id.layout_inflate_new_history_list_item_TXT_totalcost);
            viewHolder.myExterior1IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_exterior1);
            viewHolder.myExterior2IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_exterior2);
            viewHolder.myExterior3IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_exterior3);
            viewHolder.myExterior4IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_exterior4);
            viewHolder.myInterior1IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_interior1);
            viewHolder.myInterior2IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_interior2);
            viewHolder.myInterior3IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_interior3);
            viewHolder.myInterior4IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_interior4);
            viewHolder.myPostExterior1IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_post_exterior1);
            viewHolder.myPostExterior2IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_post_exterior2);
            viewHolder.myPostExterior3IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_post_exterior3);
            viewHolder.myPostExterior4IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_post_exterior4);
            viewHolder.myPostInterior1IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_post_interior1);
            viewHolder.myPostInterior2IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_post_interior2);
            viewHolder.myPostInterior3IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_post_interior3);
            viewHolder.myPostInterior4IMG = convertView.findViewById(R.id.layout_inflate_history_child_item_IMG_post_interior4);
            viewHolder.mySubDetailsLAY = convertView.findViewById(R.id.layout_inflate_new_history_list_item_LAY_sub_details);
            viewHolder.myReceiptBTN = convertView.findViewById(R.id.layout_inflate_new_history_list_item_BTN_receipt);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Before-rental photos load only when the URL is non-empty. Either half of the test is
        // true for any non-empty string. The getter must not return null, or equalsIgnoreCase
        // throws. The placeholder shows while loading and again if loading fails. An empty URL
        // clears the photo and its tap, so a recycled view drops the previous row's photo.
        if (!(myHistoryInfoList.get(position).getExteriorFrontRight().equalsIgnoreCase("")) || !(myHistoryInfoList.get(position).getExteriorFrontRight()).isEmpty()) {
            Picasso.get().load(myHistoryInfoList.get(position).getExteriorFrontRight()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myExterior1IMG);
            viewHolder.myExterior1IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getExteriorFrontRight()));
        } else {
            clearPhoto(viewHolder.myExterior1IMG);
        }

        if (!(myHistoryInfoList.get(position).getExteriorFrontLeft().equalsIgnoreCase("")) || !(myHistoryInfoList.get(position).getExteriorFrontLeft()).isEmpty()) {
            Picasso.get().load(myHistoryInfoList.get(position).getExteriorFrontLeft()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myExterior2IMG);
            viewHolder.myExterior2IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getExteriorFrontLeft()));
        } else {
            clearPhoto(viewHolder.myExterior2IMG);
        }

        if (!(myHistoryInfoList.get(position).getExteriorBackRight().equalsIgnoreCase("")) || !(myHistoryInfoList.get(position).getExteriorBackRight()).isEmpty()) {
            Picasso.get().load(myHistoryInfoList.get(position).getExteriorBackRight()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myExterior3IMG);
            viewHolder.myExterior3IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getExteriorBackRight()));
        } else {
            clearPhoto(viewHolder.myExterior3IMG);
        }
        if (!(myHistoryInfoList.get(position).getExteriorBackLeft().equalsIgnoreCase("")) || !(myHistoryInfoList.get(position).getExteriorBackLeft()).isEmpty()) {
            Picasso.get().load(myHistoryInfoList.get(position).getExteriorBackLeft()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myExterior4IMG);
            viewHolder.myExterior4IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getExteriorBackLeft()));
        } else {
            clearPhoto(viewHolder.myExterior4IMG);
        }

        if (!(myHistoryInfoList.get(position).getInteriorFrontRight().equalsIgnoreCase("")) || !(myHistoryInfoList.get(position).getInteriorFrontRight()).isEmpty()) {
            Picasso.get().load(myHistoryInfoList.get(position).getInteriorFrontRight()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myInterior1IMG);
            viewHolder.myInterior1IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getInteriorFrontRight()));
        } else {
            clearPhoto(viewHolder.myInterior1IMG);
        }

        if (!(myHistoryInfoList.get(position).getInteriorFrontLeft().equalsIgnoreCase("")) || !(myHistoryInfoList.get(position).getInteriorFrontLeft()).isEmpty()) {
            Picasso.get().load(myHistoryInfoList.get(position).getInteriorFrontLeft()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myInterior2IMG);
            viewHolder.myInterior2IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getInteriorFrontLeft()));
        } else {
            clearPhoto(viewHolder.myInterior2IMG);
        }

        if (!(myHistoryInfoList.get(position).getInteriorBackRight().equalsIgnoreCase("")) || !(myHistoryInfoList.get(position).getInteriorBackRight()).isEmpty()) {
            Picasso.get().load(myHistoryInfoList.get(position).getInteriorBackRight()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myInterior3IMG);
            viewHolder.myInterior3IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getInteriorBackRight()));
        } else {
            clearPhoto(viewHolder.myInterior3IMG);
        }
        if (!(myHistoryInfoList.get(position).getInteriorBackLeft().equalsIgnoreCase("")) || !(myHistoryInfoList.get(position).getInteriorBackLeft()).isEmpty()) {
            Picasso.get().load(myHistoryInfoList.get(position).getInteriorBackLeft()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myInterior4IMG);
            viewHolder.myInterior4IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getInteriorBackLeft()));
        } else {
            clearPhoto(viewHolder.myInterior4IMG);
        }

        // Post-rental slots behave differently from the before-rental ones: both halves of this
        // test are true only for an empty string, so an empty URL hides the slot, and a null value
        // throws. A non-empty URL sets the slot visible again because a recycled view may have
        // been hidden for an earlier row.
        if (myHistoryInfoList.get(position).getPostExteriorFrontRight().equalsIgnoreCase("") && myHistoryInfoList.get(position).getPostExteriorFrontRight().isEmpty()) {
            viewHolder.myPostExterior1IMG.setVisibility(View.GONE);
        } else {
            viewHolder.myPostExterior1IMG.setVisibility(View.VISIBLE);
            Picasso.get().load(myHistoryInfoList.get(position).getPostExteriorFrontRight()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myPostExterior1IMG);
            viewHolder.myPostExterior1IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getPostExteriorFrontRight()));
        }
        // Same empty-hides, otherwise-load pattern for the second post-rental exterior slot.
        if (myHistoryInfoList.get(position).getPostExteriorFrontLeft().equalsIgnoreCase("") && myHistoryInfoList.get(position).getPostExteriorFrontLeft().isEmpty()) {
            viewHolder.myPostExterior2IMG.setVisibility(View.GONE);
        } else {
            viewHolder.myPostExterior2IMG.setVisibility(View.VISIBLE);
            Picasso.get().load(myHistoryInfoList.get(position).getPostExteriorFrontLeft()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myPostExterior2IMG);
            viewHolder.myPostExterior2IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getPostExteriorFrontLeft()));
        }
        if (myHistoryInfoList.get(position).getPostExteriorBackRight().equalsIgnoreCase("") && myHistoryInfoList.get(position).getPostExteriorBackRight().isEmpty()) {
            viewHolder.myPostExterior3IMG.setVisibility(View.GONE);
        } else {
            viewHolder.myPostExterior3IMG.setVisibility(View.VISIBLE);
            Picasso.get().load(myHistoryInfoList.get(position).getPostExteriorBackRight()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myPostExterior3IMG);
            viewHolder.myPostExterior3IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getPostExteriorBackRight()));
        }
        if (myHistoryInfoList.get(position).getPostExteriorBackLeft().equalsIgnoreCase("") && myHistoryInfoList.get(position).getPostExteriorBackLeft().isEmpty()) {
            viewHolder.myPostExterior4IMG.setVisibility(View.GONE);
        } else {
            viewHolder.myPostExterior4IMG.setVisibility(View.VISIBLE);
            Picasso.get().load(myHistoryInfoList.get(position).getPostExteriorBackLeft()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myPostExterior4IMG);
            viewHolder.myPostExterior4IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getPostExteriorBackLeft()));
        }

        // The four post-rental interior slots repeat the same pattern as the exterior ones above.
        if (myHistoryInfoList.get(position).getPostInteriorFrontRight().equalsIgnoreCase("") && myHistoryInfoList.get(position).getPostInteriorFrontRight().isEmpty()) {
            viewHolder.myPostInterior1IMG.setVisibility(View.GONE);
        } else {
            viewHolder.myPostInterior1IMG.setVisibility(View.VISIBLE);
            Picasso.get().load(myHistoryInfoList.get(position).getPostInteriorFrontRight()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myPostInterior1IMG);
            viewHolder.myPostInterior1IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getPostInteriorFrontRight()));
        }

        if (myHistoryInfoList.get(position).getPostInteriorFrontLeft().equalsIgnoreCase("") && myHistoryInfoList.get(position).getPostInteriorFrontLeft().isEmpty()) {
            viewHolder.myPostInterior2IMG.setVisibility(View.GONE);
        } else {
            viewHolder.myPostInterior2IMG.setVisibility(View.VISIBLE);
            Picasso.get().load(myHistoryInfoList.get(position).getPostInteriorFrontLeft()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myPostInterior2IMG);
            viewHolder.myPostInterior2IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getPostInteriorFrontLeft()));
        }

        if (myHistoryInfoList.get(position).getPostInteriorBackRight().equalsIgnoreCase("") && myHistoryInfoList.get(position).getPostInteriorBackRight().isEmpty()) {
            viewHolder.myPostInterior3IMG.setVisibility(View.GONE);
        } else {
            viewHolder.myPostInterior3IMG.setVisibility(View.VISIBLE);
            Picasso.get().load(myHistoryInfoList.get(position).getPostInteriorBackRight()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myPostInterior3IMG);
            viewHolder.myPostInterior3IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getPostInteriorBackRight()));
        }

        if (myHistoryInfoList.get(position).getPostInteriorBackLeft().equalsIgnoreCase("") && myHistoryInfoList.get(position).getPostInteriorBackLeft().isEmpty()) {
            viewHolder.myPostInterior4IMG.setVisibility(View.GONE);
        } else {
            viewHolder.myPostInterior4IMG.setVisibility(View.VISIBLE);
            Picasso.get().load(myHistoryInfoList.get(position).getPostInteriorBackLeft()).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(viewHolder.myPostInterior4IMG);
            viewHolder.myPostInterior4IMG.setOnClickListener(new showPhoto(myHistoryInfoList.get(position).getPostInteriorBackLeft()));
        }

        // Expanded state comes only from the item's selected flag, never from the recycled view,
        // so a reused row shows the current item's state.
        if (!myHistoryInfoList.get(position).isSelected()) {
            viewHolder.mySubDetailsLAY.setVisibility(View.GONE);
        } else {
            viewHolder.mySubDetailsLAY.setVisibility(View.VISIBLE);
        }

        // A final copy of the holder is needed because the anonymous listener below captures it,
        // and viewHolder itself is reassigned above so it cannot be captured.
        final ViewHolder holder = viewHolder;
        viewHolder.myViewDetailsLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("click", "click");
                // Expand this item and collapse all others, or collapse it if already expanded
                if (holder.mySubDetailsLAY.getVisibility() == View.GONE) {
                    // Clearing every item first means that after the redraw only the tapped row
                    // remains expanded, even if several flags were set before.
                    for (int i = 0; i < myHistoryInfoList.size(); i++) {
                        NewHistoryInfoPojo myInfo = myHistoryInfoList.get(i);
                        myInfo.setSelected(false);
                    }
                    NewHistoryInfoPojo myInfo = myHistoryInfoList.get(position);
                    myInfo.setSelected(true);
                    // get returned the same object that is stored in the list, so this set puts
                    // back the reference already there; the flag was changed on that object in
                    // place.
                    myHistoryInfoList.set(position, myInfo);
                    // Redraws all rows, so each one rereads its flag at the visibility step above
                    // and the previously expanded row collapses.
                    notifyDataSetChanged();
                } else {
                    // Collapsing changes only the tapped item; the other flags are already false
                    // after any earlier expand through this handler.
                    NewHistoryInfoPojo myInfo = myHistoryInfoList.get(position);
                    myInfo.setSelected(false);
                    myHistoryInfoList.set(position, myInfo);
                    notifyDataSetChanged();
                }
            }
        });


        // The header and the pickup field both show the started station name.
        viewHolder.myLocationTXT.setText(myHistoryInfoList.get(position).getStartedStationName());
        viewHolder.myTimeTXT.setText(myHistoryInfoList.get(position).getStartedAt());
        viewHolder.myLicenseTXT.setText(myHistoryInfoList.get(position).getVehicleLicensePlate());
        viewHolder.myCarMakeTXT.setText(myHistoryInfoList.get(position).getVehicleInfo());
        viewHolder.myPickupTXT.setText(myHistoryInfoList.get(position).getStartedStationName());
        viewHolder.myDroplocationTXT.setText(myHistoryInfoList.get(position).getEndStation());
        viewHolder.myTotalTimeTXT.setText(myHistoryInfoList.get(position).getTotalMins());
        viewHolder.myTotalCostTXT.setText(myHistoryInfoList.get(position).getTotalCost());

        // A new listener is bound on every call so that a recycled row's button downloads the
        // receipt for its current position, not the one it held before.
        viewHolder.myReceiptBTN.setOnClickListener(new downloadReceipt(position));
        return convertView;
    }

    /** A before-rental photo slot without a URL: the previous row's photo and tap are dropped. */
    private void clearPhoto(ImageView aPhotoIMG) {
        Picasso.get().cancelRequest(aPhotoIMG);
        aPhotoIMG.setImageDrawable(null);
        aPhotoIMG.setOnClickListener(null);
    }

    /**
     * Shows the progress indicator, builds the API service, and sends the rental id with the
     * session's Auth and Device-Info headers; the result arrives through the Retrofit callback.
     */
    private void getRecieptData(String rental_id) {
        myProgress.showProgress(myContext);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> myHeaderMap = new HashMap<>();
        myHeaderMap.put("Auth", mySession.getCommonToken());
        myHeaderMap.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> myParams = new HashMap<>();
        myParams.put("rental_id", rental_id);

        Call<ResponseBody> call = apiService.getRecieptPdf(myHeaderMap, myParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The indicator is hidden first so it closes on every outcome of this
                    // callback, including a parse error.
                    myProgress.hideProgress();
                    // Retrofit gives a null body for a non-2xx response; in that case only the
                    // indicator closes and nothing else is shown.
                    if (response != null && response.body() != null) {
                        // The response body can be read only once, so it is kept in a local before
                        // parsing.
                        final String aResponse = response.body().string();
                        JSONObject jResponse = new JSONObject(aResponse);
                        // Only status "1" leads to a download; any other status shows the
                        // server's long_message. A missing key throws JSONException, which is
                        // caught below and shown as an error.
                        if (jResponse.getString("status").equals("1")) {
                            JSONObject jContent = jResponse.getJSONObject("content");
                            String invoice = jContent.getString("invoice");
                            // On success the invoice URL from content goes straight to
                            // DownloadManager, named after the rental id.
                            downloadFile(invoice, rental_id);
                        } else {
                            BMHelper.showErrorAlert(myContext, jResponse.getString("long_message"));
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    BMHelper.showErrorAlert(myContext, myContext.getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the progress indicator; no message is shown.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Queues the invoice URL with the system DownloadManager: the rental id becomes both the
     * notification title and the file name, so rental 42 is saved as 42.pdf in the public
     * Downloads directory. Mobile and Wi-Fi networks are both allowed, and the notification stays
     * visible during the download and after it completes.
     */
    private void downloadFile(String invoice, String rental_id) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(invoice));
        request.setDescription(myContext.getResources().getString(R.string.txt_download_receipt));
        request.setTitle(rental_id);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // HONEYCOMB is API level 11, so this branch runs on any device that supports these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, rental_id + ".pdf");


        DownloadManager manager = (DownloadManager) myContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id returned by enqueue is not kept; the system service runs the download on
        // its own.
        manager.enqueue(request);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }


    /**
     * Child views of one inflated row, found once and read directly by getView on every bind.
     */
    class ViewHolder {
        BoldCustomTextView myLocationTXT;
        CustomTextView myTimeTXT, myLicenseTXT, myCarMakeTXT, myPickupTXT, myDroplocationTXT, myTotalTimeTXT, myTotalCostTXT;
        LinearLayout myViewDetailsLAY;
        RelativeLayout mySubDetailsLAY;
        ImageView myExterior1IMG, myExterior2IMG, myExterior3IMG, myExterior4IMG, myInterior1IMG, myInterior2IMG, myInterior3IMG, myInterior4IMG;
        ImageView myPostExterior1IMG, myPostExterior2IMG, myPostExterior3IMG, myPostExterior4IMG, myPostInterior1IMG, myPostInterior2IMG, myPostInterior3IMG, myPostInterior4IMG;
        CustomButton myReceiptBTN;

    }

    /**
     * Receipt tap handler bound to a row position when the row is drawn.
     */
    private class downloadReceipt implements View.OnClickListener {

        /**
         * Read only at click time, so the rental id comes from whatever item is at this position
         * in the list when the tap happens.
         */
        int myPosition = 0;

        public downloadReceipt(int myPosition) {
            this.myPosition = myPosition;
        }

        @Override
        public void onClick(View v) {
            if (myConnectionDetector.isConnectingToInternet()) {
                // The rental id is looked up on each tap rather than stored, so each tap sends a
                // new request.
                getRecieptData(myHistoryInfoList.get(myPosition).getRentalID());
            }
        }
    }

    /**
     * Click handler bound to one photo URL: opens it full screen.
     */
    private class showPhoto implements View.OnClickListener {

        /**
         * Captured when the row is bound, so a tap opens the photo the row showed at that time.
         */
        String myImageURL;

        public showPhoto(String myImageURL) {
            this.myImageURL = myImageURL;
        }

        @Override
        public void onClick(View v) {
            // The URL is passed under the extra key "IMAGEURL", and ImageViewActivity must read it
            // under the same key.
            myContext.startActivity(new Intent(myContext, ImageViewActivity.class).putExtra("IMAGEURL", myImageURL));
        }
    }
}
