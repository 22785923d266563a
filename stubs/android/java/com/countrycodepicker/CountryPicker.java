// Stand-in for com.countrycodepicker.CountryPicker: a dialog listing the countries by name with their dial codes.
package com.countrycodepicker;

import Utils.CountryDialCode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    /** Each row holds the display name, the ISO 3166 code and the dial code of one country. */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<String[]> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            String dialCode = CountryDialCode.getCountryCode(code);
            if (!TextUtils.isEmpty(dialCode)) {
                countries.add(new String[]{new Locale("", code).getDisplayCountry(), code, dialCode});
            }
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = countries.get(i)[0] + " (" + countries.get(i)[2] + ")";
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("dialogTitle"))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] country = countries.get(which);
                        listener.onSelectCountry(country[0], country[1], country[2], 0);
                    }
                })
                .create();
    }
}
