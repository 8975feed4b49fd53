// Stand-in for the Samsung Edge panel (Slook cocktail) SDK's provider (not served here): takes the
// panel host's update broadcast, records the panel ids as placed and asks for an update.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SlookCocktailProvider extends BroadcastReceiver {
    public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";
    public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the update action is handled here; the SDK's provider also dispatches enabled,
        // disabled and visibility changes.
        if (ACTION_COCKTAIL_UPDATE.equals(intent.getAction())) {
            int[] ids = intent.getIntArrayExtra(EXTRA_COCKTAIL_IDS);
            if (ids == null) return;
            SlookCocktailManager manager = SlookCocktailManager.getInstance(context);
            manager.placed.put(new ComponentName(context, getClass()), ids);
            onUpdate(context, manager, ids);
        }
    }

    public void onUpdate(Context context, SlookCocktailManager manager, int[] cocktailIds) {
    }
}
