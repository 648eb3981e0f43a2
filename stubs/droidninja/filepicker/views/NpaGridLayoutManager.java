/*
 * Stand-in for droidninja.filepicker.views.NpaGridLayoutManager (a library that is not served).
 * Written from its callers (AccountDialog, FriendsFragment): a one-column GridLayoutManager made
 * from a Context, with predictive item animations off so that lists changed in place and then
 * redrawn with notifyDataSetChanged() lay out without animation index errors.
 */
package droidninja.filepicker.views;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context) {
        super(context, 1);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
