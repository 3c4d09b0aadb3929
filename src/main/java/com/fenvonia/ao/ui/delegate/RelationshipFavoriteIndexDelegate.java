/*
 * Tracks the favourite flag of one relationship, stored in the content provider, and mirrors it on
 * a menu star. onCreate must come first: it sets the context, reads the initial flag and registers
 * for bus events. onOptionsMenuCreated supplies the item to draw. A toggle flips the flag, writes
 * it to the provider, redraws, and then asks AOService to update the server. An error event
 * rereads the provider, redraws and shows a toast.
 */
package com.fenvonia.ao.ui.delegate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.RelationshipFavoriteIndexErrorEvent;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ThemeManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The favourite star of a relationship's menu: a tap stores the new state at once and sends it to
 * the server; a failed request sets the stored state back and the star follows.
 */
public class RelationshipFavoriteIndexDelegate {

    private final String mRelationshipId;
    private Context mContext;
    private MenuItem mMenuItem;
    private ThemeManager mThemeManager;
    private boolean mFavorite;

    public RelationshipFavoriteIndexDelegate(String relationshipId) {
        mRelationshipId = relationshipId;
    }

    public void onCreate(Fragment fragment) {
        // The application context is kept so the delegate does not hold the fragment's activity.
        mContext = fragment.requireContext().getApplicationContext();
        mFavorite = readFavorite();
        // Needed for onFavoriteIndexError to receive events, and must be paired with the
        // unregister in onDestroy.
        BusProvider.getInstance().register(this);
    }

    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // Without the item, updateIcon does nothing after destroy.
        mMenuItem = null;
    }

    public void onOptionsMenuCreated(MenuItem menuItem, ThemeManager themeManager) {
        mMenuItem = menuItem;
        mThemeManager = themeManager;
        updateIcon();
    }

    public void onFavoriteMenuItemSelected() {
        // Without a relationship id no toggle happens, matching readFavorite's false.
        if (mRelationshipId == null) {
            return;
        }
        mFavorite = !mFavorite;
        ContentValues values = new ContentValues();
        values.put("is_favorite", mFavorite ? "Y" : "N");
        // Stored as "Y" or "N" through the favourite-index URI before the server request is sent.
        mContext.getContentResolver().update(AoContract.RelationshipsContract.buildFavoriteIndexUri(mRelationshipId), values, null, null);
        updateIcon();
        AOService.updateRelationFavouriteInd(mContext, PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken(),
                mRelationshipId, mFavorite);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteIndexError(RelationshipFavoriteIndexErrorEvent event) {
        // Takes the flag from the provider rather than trusting the local copy.
        mFavorite = readFavorite();
        updateIcon();
        // Uses the server's message when a failed result is present, otherwise the localised
        // no-internet text.
        String message = event.failedResult != null ? event.failedResult.getErrorMessage()
                : AOApplication.getApplication(mContext).getLocalisedString(R.string.net_no_internet);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    private boolean readFavorite() {
        if (mRelationshipId == null) {
            return false;
        }
        try (Cursor cursor = mContext.getContentResolver().query(AoContract.RelationshipsContract.buildUri(mRelationshipId),
                new String[]{"is_favorite"}, null, null, null)) {
            // A null cursor, no row, or any value other than "Y" gives false. try-with-resources
            // closes the cursor and skips close when it is null.
            return cursor != null && cursor.moveToFirst() && "Y".equals(cursor.getString(0));
        }
    }

    private void updateIcon() {
        if (mMenuItem == null) {
            return;
        }
        // mutate keeps the tint from changing the drawable shared by other users of the same
        // resource.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(mContext,
                mFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off).mutate());
        DrawableCompat.setTint(icon, mThemeManager.getColor());
        mMenuItem.setIcon(icon);
        mMenuItem.setChecked(mFavorite);
    }
}
