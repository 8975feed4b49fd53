// Stand-in for the Samsung Edge panel (Slook cocktail) SDK's manager (not served here): one per
// application, it knows the placed panel ids of each provider and keeps the views each panel shows.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

public class SlookCocktailManager {
    private static SlookCocktailManager instance;
    private static Context application;

    final Map<ComponentName, int[]> placed = new HashMap<>();
    /**
     * The views each panel id shows, as the panel host would draw them.
     */
    public final Map<Integer, RemoteViews> panels = new HashMap<>();

    public static synchronized SlookCocktailManager getInstance(Context context) {
        if (instance == null || application != context.getApplicationContext()) {
            instance = new SlookCocktailManager();
            application = context.getApplicationContext();
        }
        return instance;
    }

    public int[] getCocktailIds(ComponentName component) {
        int[] ids = placed.get(component);
        return ids == null ? new int[0] : ids;
    }

    /**
     * Only recorded here; the SDK hands the views to the Edge panel host to draw.
     */
    public void updateCocktail(int cocktailId, RemoteViews remoteViews) {
        panels.put(cocktailId, remoteViews);
    }
}
