/*
 * Fixes the order in which every screen is set up and adds a short toast helper.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: sets the layout that getLayoutId gives, binds the views, then lets
 * the screen set up its toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract Integer getLayoutId();

    protected abstract void setupToolbar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because ButterKnife looks up the fields' views in
        // it; setupToolbar runs last, so bound toolbar fields are ready.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        setupToolbar();
    }

    public void showMessage(String message) {
        // Shown briefly and tied to this activity as context.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
