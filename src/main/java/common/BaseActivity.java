package common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the plain (unthemed) screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
