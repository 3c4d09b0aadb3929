/*
 * Spinner adapter over (code, country) pairs. The closed spinner shows only the code, and the open
 * list shows "country (code)". Both views let the base class inflate and fill text1, then
 * overwrite its text.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite.new_user;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Country calling codes (code, country): the spinner shows the code, its list the country too.
 */
public class CountryCodeAdapter extends ArrayAdapter<Pair<String, String>> {

    public CountryCodeAdapter(Context context, int layout, ArrayList<Pair<String, String>> countryCodes) {
        // text1 is the TextView the base class fills with each Pair's toString; both overrides
        // replace that text afterwards.
        super(context, layout, android.R.id.text1, countryCodes);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class has already set the text, so this line only swaps it for the pair's first
        // element, the code.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).first);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        Pair<String, String> countryCode = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(countryCode.second + " (" + countryCode.first + ")");
        return view;
    }
}
