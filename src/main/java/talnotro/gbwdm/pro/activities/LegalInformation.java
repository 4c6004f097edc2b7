/*
 * Shows the legal-information screen. The activity itself is the click listener for a back button
 * and three text links, and it dispatches on the clicked view's id. The privacy and terms links
 * open web pages with ACTION_VIEW. The licenses link opens CreditsActivity inside the app, and
 * back closes the screen.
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

public class LegalInformation extends ThemedActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_information);

        ImageButton backButton = findViewById(R.id.backIB);
        final TextView privacyPolicyTV, termsAndConditionsTV, openSourceLicenses;

        openSourceLicenses = findViewById(R.id.openSourceLicensesTV);
        privacyPolicyTV = findViewById(R.id.privacyPolicyTV);
        termsAndConditionsTV = findViewById(R.id.termsAndConditionsTV);

        backButton.setOnClickListener(this);
        privacyPolicyTV.setOnClickListener(this);
        termsAndConditionsTV.setOnClickListener(this);
        openSourceLicenses.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all four views, so the view id alone picks the action.
        int id = view.getId();

        if (id == R.id.privacyPolicyTV) {
            // startActivity throws ActivityNotFoundException when no installed app can open the
            // link. The catch turns that into a short toast instead of a crash.
            try {
                Uri uri = Uri.parse("https://legal.example/app/privacy-policy");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "Sorry...... something is not right", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.termsAndConditionsTV) {
            try {
                Uri u = Uri.parse("https://legal.example/app/terms-and-conditions");
                Intent intent = new Intent(Intent.ACTION_VIEW, u);
                startActivity(intent);
            } catch (Exception g) {
                Toast.makeText(this, "Sorry...... something is not right", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.openSourceLicensesTV) {
            // An explicit intent to an activity of this app, so it needs no catch.
            Intent intent = new Intent(this, CreditsActivity.class);
            startActivity(intent);
        } else if (id == R.id.backIB) {
            finish();
        }

    }
}
