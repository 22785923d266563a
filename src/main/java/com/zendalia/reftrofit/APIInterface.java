/*
 * Declares the app's HTTP endpoints as a Retrofit service: a Retrofit instance turns each method
 * into a Call whose path is resolved against its base URL. No converter type is named, so callers
 * read the raw ResponseBody themselves. Most methods are form posts, usually given two maps: one
 * becomes request headers and one becomes url-encoded body fields, so the field names the server
 * expects live entirely in the calling code. The multipart methods upload inspection photos,
 * confirmation images and documents next to plain text parts. A few header-only posts and a single
 * GET fetch data without parameters.
 */
package com.zendalia.reftrofit;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface APIInterface {

    /**
     * The headers map is sent as request headers and parms as form fields. An empty parms map
     * still sends a request, just with an empty form body.
     */
    @FormUrlEncoded
    @POST("api/user/verification/code")
    Call<ResponseBody> submitVerificationCode(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/booking/get/available/vehicle")
    Call<ResponseBody> getAvailableVehicleDetails(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/booking/car/reserve")
    Call<ResponseBody> getReserveDetails(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    /**
     * Uses the same path and the same parameter shape as parkingReserve, so the two produce
     * identical requests for identical maps.
     */
    @FormUrlEncoded
    @POST("api/booking/parking/reserve")
    Call<ResponseBody> updateSpotReserve(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/booking/car/cancel")
    Call<ResponseBody> submitReserveCancelData(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/booking/car/convert-to-rent")
    Call<ResponseBody> convertRentAPI(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/booking/rental/start")
    Call<ResponseBody> updateStartRental(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    /**
     * Sends rental_id and the four descriptions as parts named by their annotations. The four
     * photo parts carry their own form names from when the caller built each MultipartBody.Part. A
     * null RequestBody or Part is left out of the body instead of failing.
     */
    @Multipart
    @POST("api/booking/save/pre/inspection/exterior")
    Call<ResponseBody> finalexteriorData(@Part("rental_id") RequestBody rental_id,
                                                       @Part("front_right_description") RequestBody front_right_description,
                                                       @Part("front_left_description") RequestBody front_left_description,
                                                       @Part("back_right_description") RequestBody back_right_description,
                                                       @Part("back_left_description") RequestBody back_left_description,
                                                       @Part MultipartBody.Part front_right, @Part MultipartBody.Part front_left,
                                                       @Part MultipartBody.Part back_right, @Part MultipartBody.Part back_left,
                                                       @HeaderMap HashMap<String, String> headers);

    /**
     * Same part layout as finalexteriorData; only the path differs.
     */
    @Multipart
    @POST("api/booking/save/pre/inspection/interior")
    Call<ResponseBody> finalinteriorData(@Part("rental_id") RequestBody rental_id,
                                                       @Part("front_right_description") RequestBody front_right_description,
                                                       @Part("front_left_description") RequestBody front_left_description,
                                                       @Part("back_right_description") RequestBody back_right_description,
                                                       @Part("back_left_description") RequestBody back_left_description,
                                                       @Part MultipartBody.Part front_right, @Part MultipartBody.Part front_left,
                                                       @Part MultipartBody.Part back_right, @Part MultipartBody.Part back_left,
                                                       @HeaderMap HashMap<String, String> headers);
    /**
     * Same layout again, sent to the post-inspection exterior path.
     */
    @Multipart
    @POST("api/booking/save/post/inspection/exterior")
    Call<ResponseBody> finalPostexteriorData(@Part("rental_id") RequestBody rental_id,
                                                       @Part("front_right_description") RequestBody front_right_description,
                                                       @Part("front_left_description") RequestBody front_left_description,
                                                       @Part("back_right_description") RequestBody back_right_description,
                                                       @Part("back_left_description") RequestBody back_left_description,
                                                       @Part MultipartBody.Part front_right, @Part MultipartBody.Part front_left,
                                                       @Part MultipartBody.Part back_right, @Part MultipartBody.Part back_left,
                                                       @HeaderMap HashMap<String, String> headers);

    /**
     * Because the raw photo parts carry their own names, passing one in a different slot does not
     * rename it in the upload.
     */
    @Multipart
    @POST("api/booking/save/post/inspection/interior")
    Call<ResponseBody> finalAfterinteriorData(@Part("rental_id") RequestBody rental_id,
                                            @Part("front_right_description") RequestBody front_right_description,
                                            @Part("front_left_description") RequestBody front_left_description,
                                            @Part("back_right_description") RequestBody back_right_description,
                                            @Part("back_left_description") RequestBody back_left_description,
                                            @Part MultipartBody.Part front_right, @Part MultipartBody.Part front_left,
                                            @Part MultipartBody.Part back_right, @Part MultipartBody.Part back_left,
                                            @HeaderMap HashMap<String, String> headers);

    /**
     * Shares the form-post shape, so the request's meaning comes only from the path and the fields
     * the caller puts in parms.
     */
    @FormUrlEncoded
    @POST("api/booking/car/rent")
    Call<ResponseBody> updateRentDetails(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/booking/parking/reserve")
    Call<ResponseBody> parkingReserve(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/booking/rental/end")
    Call<ResponseBody> endRentalValues(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/booking/rental/finish")
    Call<ResponseBody> submitendRental(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    /**
     * As with every form post here, any value the server needs must already be in parms, since
     * nothing is added from fixed annotations.
     */
    @FormUrlEncoded
    @POST("api/booking/rental/mobokey/update")
    Call<ResponseBody> updateMobokey(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    /**
     * Sends one file part beside the rental id. The file's form name is whatever the caller gave
     * when building the part.
     */
    @Multipart
    @POST("api/booking/confirmation/image")
    Call<ResponseBody> updatePluginData(@Part("rental_id") RequestBody rental_id, @Part MultipartBody.Part file,
                                        @HeaderMap HashMap<String, String> headers);

    /**
     * Hits the same verification path as submitVerificationCode but passes no caller headers, only
     * the form fields.
     */
    @FormUrlEncoded
    @POST("api/user/verification/code")
    Call<ResponseBody> submitFinalVerificationCode(@FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/membership/signup")
    Call<ResponseBody> submitSignUpWithAuth(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    /**
     * Sends form fields only; no header map is taken.
     */
    @FormUrlEncoded
    @POST("api/user/forgot/password")
    Call<ResponseBody> submitForgotPassword(@FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/change/password")
    Call<ResponseBody> submitChangePassword(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/membership/cancel")
    Call<ResponseBody> getMembershipCancelInfo(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/save/membership/type")
    Call<ResponseBody> submitMembership(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    /**
     * Same signup path as submitSignUpWithAuth, minus the caller headers.
     */
    @FormUrlEncoded
    @POST("api/user/membership/signup")
    Call<ResponseBody> submitSignUp(@FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/login")
    Call<ResponseBody> submitLogin(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/save/profile")
    Call<ResponseBody> submitProfileData(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/save/preferences")
    Call<ResponseBody> submitNotification(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/save/payment/method")
    Call<ResponseBody> submitPaymentMethod(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    /**
     * The response is returned as a raw ResponseBody, so the downloaded bytes can be read as a
     * stream. The body must be closed after reading.
     */
    @FormUrlEncoded
    @POST("api/booking/rental/download/receipt")
    Call<ResponseBody> getRecieptPdf(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/save/favorite/address")
    Call<ResponseBody> submitWorkAddress(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/update/preferences")
    Call<ResponseBody> submitsettings(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/check/login")
    Call<ResponseBody> getSessionInfo(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);


    @FormUrlEncoded
    @POST("api/booking/get/plans")
    Call<ResponseBody> getPlansData(@HeaderMap HashMap<String, String> headers, @FieldMap HashMap<String, String> parms);


    /**
     * This is the only GET and takes no parameters at all, so every call builds an identical
     * request.
     */
    @GET("api/user/support")
    Call<ResponseBody> getFAQData();

    @FormUrlEncoded
    @POST("api/booking/get/nearest/stations")
    Call<ResponseBody> getNearesStation(@HeaderMap HashMap<String, String> headers, @FieldMap HashMap<String, String> parms);

    /**
     * The fixed Content-Type is merged with the caller's headers. With no body parameter, Retrofit
     * posts an empty body labeled with that JSON type.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("api/user/profile")
    Call<ResponseBody> getAccountInfo(@HeaderMap HashMap<String, String> headers);

    /**
     * This call and the next two share getAccountInfo's shape: a fixed JSON Content-Type, caller
     * headers and no parameters.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("api/user/activity")
    Call<ResponseBody> getHistoryData(@HeaderMap HashMap<String, String> headers);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("api/user/messages")
    Call<ResponseBody> getUnReadData(@HeaderMap HashMap<String, String> headers);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("api/user/get/favorite/address")
    Call<ResponseBody> getFavoriteAddress(@HeaderMap HashMap<String, String> headers);

    @FormUrlEncoded
    @POST("api/user/contact/submit")
    Call<ResponseBody> submitReason(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    @FormUrlEncoded
    @POST("api/user/save/documents")
    Call<ResponseBody> submitAllDocuments(@HeaderMap HashMap<String,String> headers, @FieldMap HashMap<String,String> parms);

    /**
     * The file part comes first, and document_type is a named text part. As in the other multipart
     * calls, a null part is omitted.
     */
    @Multipart
    @POST("api/user/save/new/document")
    Call<ResponseBody> updateProfileScreenImage(@Part MultipartBody.Part file,
                                      @Part("document_type") RequestBody document_type,
                                      @HeaderMap HashMap<String, String> headers);

    /**
     * Sends one file with no caller headers, unlike the other uploads.
     */
    @Multipart
    @POST("api/user/file/upload")
    Call<ResponseBody> uploadImage(@Part MultipartBody.Part file);

    /**
     * Posts to the same path as finalexteriorData but with a single caller-built part and no text
     * parts, so this request carries no rental_id or descriptions.
     */
    @Multipart
    @POST("api/booking/save/pre/inspection/exterior")
    Call<ResponseBody> updatePreExteriorInspection(@HeaderMap HashMap<String, String> headers, @Part MultipartBody.Part file);

    /**
     * Header-only post without the fixed JSON Content-Type that the other header-only calls
     * declare, so its empty body goes out with no declared content type.
     */
    @POST("api/user/app/info")
    Call<ResponseBody> getAppInfoData(@HeaderMap HashMap<String, String> headers);




}
