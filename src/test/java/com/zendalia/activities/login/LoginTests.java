package com.zendalia.activities.login;

import android.net.Uri;

import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.mockwebserver.RecordedRequest;

/** What the sign-in and account tests share: the memberships a reply carries, form fields, alerts. */
public final class LoginTests {
    public static final String MEMBERSHIPS = "[{\"membership_id\":\"1\",\"name\":\"standard\",\"monthly_fee\":\"$9\","
            + "\"annual_fee\":\"$99\",\"total_validity\":\"12 months\",\"proof_of_qualification\":\"\",\"content\":[\"Any car\"],"
            + "\"terms\":[\"21 or older\"],\"important\":[]},{\"membership_id\":\"2\",\"name\":\"community\",\"monthly_fee\":\"$4\","
            + "\"annual_fee\":\"$49\",\"total_validity\":\"12 months\",\"proof_of_qualification\":\"Card\",\"content\":[\"Half fees\"],"
            + "\"terms\":[\"21 or older\"],\"important\":[\"Upload your card\"]}]";

    /** The url-encoded form fields of a request. */
    public static Map<String, String> form(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(Uri.decode(kv[0]), kv.length > 1 ? Uri.decode(kv[1].replace('+', ' ')) : "");
        }
        return fields;
    }

    /** The alert shown last, or null when the last dialog is no SweetAlert (such as the progress). */
    public static SweetAlertDialog alert() {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog ? (SweetAlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    public static boolean alertShows(int type, String text) {
        SweetAlertDialog alert = alert();
        return alert != null && alert.isShowing() && alert.getAlertType() == type && text.equals(alert.getContentText());
    }
}
