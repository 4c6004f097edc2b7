/*
 * Shows a credits screen for third-party components. onCreate inflates the layout and registers
 * this activity as the click listener on each home-page link, each licence link and the back
 * button, and onClick dispatches on the clicked view's id. A licence link starts a background
 * thread that runs LicenseTextLoader, which is given this activity. showLicense puts the text
 * under the "licenseText" argument of a LicenseSheet and shows it with the tag "licenseSheet". A
 * home-page link opens an external viewer through an ACTION_VIEW intent, and the back button
 * finishes the activity.
 */
package talnotro.gbwdm.pro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;

import app.download.ThemedActivity;

import app.dialogs.LicenseSheet;

public class CreditsActivity extends ThemedActivity implements View.OnClickListener
{
    public static final int DEFAULT_INDEX = 0;

    // Shows the given licence text in a bottom sheet
    public static void showLicense(CreditsActivity activityContext, String licenseText) {

            // Any failure while creating or showing the sheet is swallowed, so the caller gets no
            // signal and no sheet appears.
            try {
                LicenseSheet sheet = new LicenseSheet();
                Bundle args = new Bundle();
                args.putString("licenseText", licenseText);
                sheet.setArguments(args);
                // The tag "licenseSheet" is the name the fragment manager records for this sheet.
                sheet.show(activityContext.getSupportFragmentManager(), "licenseSheet");
            }catch (Exception ignore){}
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
      // All six licence links share one handler, and the text is loaded on a new thread rather
      // than on the main thread.
      if(id==R.id.viewLicenseTVMDI||id==R.id.viewLicenseTVV||
              id==R.id.viewLicenseTVR||id==R.id.viewLicenseTVG||id==R.id.viewLicenseTVTimber||id==R.id.viewLicenseTVZxing){
          new Thread(new app.download.LicenseTextLoader(this)).start();
      } else {
        // Any exception from starting an intent, such as ActivityNotFoundException when no
        // installed app handles the link, shows a short toast instead of crashing the screen.
        try {
            Intent i = null;
            if (id == R.id.homePageTVMDI) {
                i = new Intent(Intent.ACTION_VIEW, (Uri.parse("https://github.com/google/material-design-icons")));
                startActivity(i);
            }else if (id == R.id.homePageTVG) {
                i = new Intent(Intent.ACTION_VIEW, (Uri.parse("https://github.com/google/guava")));
                    startActivity(i);
                }else if (id == R.id.homePageTVV) {
                    i = new Intent(Intent.ACTION_VIEW, (Uri.parse("https://github.com/google/volley")));
                    startActivity(i);
                }else if (id == R.id.homePageTVR) {
                    i = new Intent(Intent.ACTION_VIEW, (Uri.parse("https://fonts.google.com/specimen/Roboto")));
                    startActivity(i);
                }else if (id == R.id.homePageTVTimber) {
                    i = new Intent(Intent.ACTION_VIEW, (Uri.parse("https://github.com/JakeWharton/timber")));
                    startActivity(i);
                } else if (id == R.id.homePageTVZxing) {
                    i = new Intent(Intent.ACTION_VIEW, (Uri.parse("https://github.com/journeyapps/zxing-android-embedded")));
                    startActivity(i);
                } else if (id == R.id.backIB) {
                            finish();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Sorry...... something is not right", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls, or they return null and the
        // setOnClickListener calls below throw.
        setContentView(R.layout.activity_credits);
        TextView homePageMDI = findViewById(R.id.homePageTVMDI);
        TextView viewLicenseMDI = findViewById(R.id.viewLicenseTVMDI);
        TextView homePageV = findViewById(R.id.homePageTVV);
        TextView viewLicenseV = findViewById(R.id.viewLicenseTVV);
        TextView homePageG = findViewById(R.id.homePageTVG);
        TextView viewLicenseG = findViewById(R.id.viewLicenseTVG);
        TextView homePageR = findViewById(R.id.homePageTVR);
        TextView viewLicenseR = findViewById(R.id.viewLicenseTVR);
        TextView homePageTimber = findViewById(R.id.homePageTVTimber);
        TextView viewLicenseTimber = findViewById(R.id.viewLicenseTVTimber);
        TextView homePageZxing = findViewById(R.id.homePageTVZxing);
        TextView viewLicenseZxing = findViewById(R.id.viewLicenseTVZxing);
        // Every view registered here uses this activity as its listener, so onClick must recognise
        // each of these ids.
        homePageMDI.setOnClickListener(this);
        viewLicenseMDI.setOnClickListener(this);
        homePageV.setOnClickListener(this);
        viewLicenseV.setOnClickListener(this);
        homePageG.setOnClickListener(this);
        viewLicenseG.setOnClickListener(this);
        homePageR.setOnClickListener(this);
        viewLicenseR.setOnClickListener(this);
        homePageTimber.setOnClickListener(this);
        viewLicenseTimber.setOnClickListener(this);
        homePageZxing.setOnClickListener(this);
        viewLicenseZxing.setOnClickListener(this);
        ImageButton backButton = findViewById(R.id.backIB);
        backButton.setOnClickListener(this);
    }
}
