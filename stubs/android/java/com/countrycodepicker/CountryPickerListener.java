// Stand-in for com.countrycodepicker.CountryPickerListener: told which country was picked in CountryPicker.
package com.countrycodepicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
