/*
 * Shows support contacts for the country of the current company, taken from the stored
 * preferences. The country code is mapped through AvailableHelpForCountries. For a listed country,
 * one button dials the support number looked up by that code and another opens an e-mail to the
 * support address. For any other code, a message replaces both buttons. Both buttons start their
 * intent through open(), which shows a toast when no app can handle the intent.
 */
package com.bravaren.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.jaredrummler.cyanea.app.CyaneaAppCompatActivity;
import com.dornevan.IApplicationMetaProperties;
import com.dornevan.R;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.Locale;

/**
 * Help contacts for the country of the current company: the support phone number of that country
 * and the support e-mail, each of which can be used from here.
 */
public class HelpForCountryActivity extends CyaneaAppCompatActivity {

    /**
     * Countries that have help contacts, by ISO 3166 alpha-2 code; Unknown for any other.
     */
    public enum AvailableHelpForCountries {
        /**
         * Unknown is only a fallback; by() skips it while matching, so no input code selects it
         * directly.
         */
        PT, BR, AO, MZ, Unknown;

        /**
         * The entry of a country code, ignoring case; Unknown for null or an unlisted code.
         */
        public static AvailableHelpForCountries by(String countryIso3166Alpha2Code) {
            if (countryIso3166Alpha2Code != null) {
                // Trimming and uppercasing with Locale.US make " pt " match PT, and the fixed
                // locale keeps the case mapping the same whatever the device language.
                String code = countryIso3166Alpha2Code.trim().toUpperCase(Locale.US);
                for (AvailableHelpForCountries country : values()) {
                    if (country != Unknown && country.name().equals(code)) {
                        return country;
                    }
                }
            }
            return Unknown;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_for_country);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.help_for_country_title);
        }

        // The properties service is only used in the branch for a listed country.
        IApplicationMetaProperties properties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class, this);
        String country = AppPrefs.get(getApplicationContext()).getCompanyCountryIso3166Alpha2Code();
        AvailableHelpForCountries help = AvailableHelpForCountries.by(country);

        TextView text = findViewById(R.id.help_for_country_text);
        Button call = findViewById(R.id.help_for_country_call);
        Button email = findViewById(R.id.help_for_country_email);

        // For Unknown no click listeners are set, and the buttons stay hidden.
        if (help == AvailableHelpForCountries.Unknown) {
            text.setText(R.string.help_for_country_none);
            call.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
            return;
        }

        text.setText(R.string.help_for_country_text);

        // The number is looked up by the enum name, which is the two-letter code, for example
        // "BR".
        final String number = properties.getUnlicensedNumberByCountry(help.name());
        call.setText(number);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
            }
        });

        final String address = properties.getSupportEmail();
        email.setText(address);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI is matched only by apps that can send e-mail.
                open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
            }
        });
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.help_for_country_no_app, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
