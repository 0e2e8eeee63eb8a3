package com.yu.ivanyu.weargesturecontrol.tasker.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the plug-in's edit activity: the Locale API's save / don't save menu.
 */
public abstract class AbstractPluginActivity extends Activity {

    /**
     * Set when the user leaves with "Don't save", so the subclass's finish() sets no result.
     */
    private boolean mIsCancelled = false;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The base menu setup runs before the Locale items are added.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(com.twofortyfouram.locale.api.R.menu.twofortyfouram_locale_help_save_dontsave, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (com.twofortyfouram.locale.api.R.id.twofortyfouram_locale_menu_dontsave == id) {
            // Set before finish() because the subclass's finish() reads isCanceled() to decide
            // whether to set a result.
            mIsCancelled = true;
            finish();
            return true;
        } else if (com.twofortyfouram.locale.api.R.id.twofortyfouram_locale_menu_save == id) {
            // Save only finishes; the subclass's finish() builds the result.
            finish();
            return true;
        }

        // Help and any other item get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return true if the user chose not to save the edit.
     */
    protected boolean isCanceled() {
        return mIsCancelled;
    }
}
