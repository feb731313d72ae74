/*
 * Drives a toolbar in the layout as a contextual bar. start() fills it from the stored menu and
 * icon, makes it visible and notifies the callback. Every menu item goes to onDeleteSelected, and
 * finish() hides it and reports the end once.
 */
package unnamed;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A contextual toolbar shown in place of the toolbar with the given id: it shows its menu and a
 * title, its close icon finishes it, and finishing tells the callback once.
 */
public class ContextualActionBar {
    private final AppCompatActivity activity;
    /**
     * View id of the toolbar that start() looks up in the activity.
     */
    private final int id;
    /**
     * menuRes and closeDrawableRes are set through the chained setters before start(), which reads
     * them.
     */
    private int menuRes;
    private int closeDrawableRes;
    private Toolbar toolbar;
    private Callback callback;
    /**
     * True from start() until finish(); finish() notifies the callback only while it is true.
     */
    private boolean active;

    public interface Callback {
        boolean onActionModeCreated(ContextualActionBar actionMode, Menu menu);

        boolean onDeleteSelected(MenuItem item);

        boolean onActionModeDestroyed(ContextualActionBar actionMode);
    }

    public ContextualActionBar(AppCompatActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    public ContextualActionBar setMenu(int menuRes) {
        this.menuRes = menuRes;
        return this;
    }

    public ContextualActionBar setCloseDrawable(int closeDrawableRes) {
        this.closeDrawableRes = closeDrawableRes;
        return this;
    }

    public ContextualActionBar start(final Callback callback) {
        this.callback = callback;
        toolbar = activity.findViewById(id);
        // Clearing first keeps a repeated start from stacking the menu's items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        toolbar.setNavigationIcon(closeDrawableRes);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Uses the final parameter, not the field, so item clicks still reach this
                // callback after finish() has cleared the field.
                return callback.onDeleteSelected(item);
            }
        });
        toolbar.setVisibility(View.VISIBLE);
        active = true;
        // Called last, once the bar is visible and active, so the callback may set the title or
        // read the menu.
        callback.onActionModeCreated(this, toolbar.getMenu());
        return this;
    }

    public void setTitle(int titleRes, Object... args) {
        // The string resource is formatted with args, e.g. a count of 2 for a "%d selected" style
        // text.
        toolbar.setTitle(activity.getString(titleRes, args));
    }

    public boolean isActive() {
        return active;
    }

    public ContextualActionBar reset() {
        // Clears only the title; the menu and listeners stay as start() left them.
        toolbar.setTitle(null);
        return this;
    }

    /**
     * Hides the bar and tells the callback once, even when the callback's own handling comes back
     * here; isActive() is false afterwards.
     */
    public void finish() {
        Callback destroyed = callback;
        // The field is cleared before the call, so a finish() reached again from
        // onActionModeDestroyed finds null and returns without a second notice.
        callback = null;
        if (active && destroyed != null) {
            destroyed.onActionModeDestroyed(this);
        }
        active = false;
        toolbar.setVisibility(View.GONE);
    }
}
