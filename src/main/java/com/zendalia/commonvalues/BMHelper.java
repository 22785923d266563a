/*
 * Static helpers with no shared state: reparse a date string between two patterns, write a bitmap
 * as a JPEG file into the external storage root, and show SweetAlertDialog popups of three types
 * that the back key cannot close. Each call stands alone, so no call order is needed.
 */
package com.zendalia.commonvalues;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BMHelper {


    /**
     * Reparses a date string from one SimpleDateFormat pattern to another in the default locale,
     * e.g. "05-03-2021" read with "dd-MM-yyyy" and written with "dd MMM yyyy" gives "05 Mar 2021"
     * in English. A string that does not match the input pattern is returned as it is.
     */
    public static String getFormatedDate(String dateText, String inputPattern, String outputPattern) {

        // Uses the default locale, and a bad pattern throws IllegalArgumentException, which is not
        // caught here. Parsing is lenient, so "32-01-2021" read with "dd-MM-yyyy" rolls over to 1
        // February 2021 instead of failing.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date date = null;
        try {
            date = inputFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateText;
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        return outputFormat.format(date);

    }


    //bitmap save as file
    public static File savebitmap(Bitmap bmp) throws IOException {
        // The name is the current time in milliseconds with no extension, e.g. "1600000000000";
        // two calls in one millisecond get the same name, and the second write replaces the first
        // file.
        String name = String.valueOf(System.currentTimeMillis());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 50 on the 0 to 100 scale; the whole JPEG is held in memory before the file is
        // made, and any IOException from the file steps reaches the caller.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + name);
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        try {
            fo.write(bytes.toByteArray());
        } finally {
            fo.close();
        }

        return f;
    }

    public static void showResponseErrorAlert(Context context, String msg){

        SweetAlertDialog sd = new SweetAlertDialog(context,SweetAlertDialog.ERROR_TYPE)
                .setContentText(msg);
        sd.setCancelable(false);
        sd.show();
    }
    public static void showSuccessAlert(Context context, String msg){

        SweetAlertDialog sd = new SweetAlertDialog(context,SweetAlertDialog.SUCCESS_TYPE)
                .setContentText(msg);
        sd.show();
        sd.setCancelable(false);
    }

    public static void showErrorAlert(Context context, String msg){

        // Uses WARNING_TYPE, unlike showResponseErrorAlert, which uses ERROR_TYPE.
        SweetAlertDialog sd = new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
                .setContentText(msg);
        sd.show();
        sd.setCancelable(false);
    }

    public static void showErrorAlertinSignUp(Context context, String msg
            , final Activity curactivity, final Activity nextactivity){
    }

}
