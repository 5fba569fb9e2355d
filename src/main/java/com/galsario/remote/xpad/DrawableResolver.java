package com.galsario.remote.xpad;

import android.content.Context;
import android.content.res.Resources;

import com.galsario.remote.enterprise.R;

import java.util.HashMap;

/**
 * Maps image names from profiles to drawable ids in this app's package.
 */
public class DrawableResolver {
    private String packageName;
    private Resources resources;
    /**
     * Static, so it is shared by every resolver. Keyed by the name as given, and a lookup that
     * found nothing is stored as 0 too.
     */
    private static final HashMap<String, Integer> identifierCache = new HashMap<String, Integer>();

    public DrawableResolver(Context context) {
        packageName = context.getPackageName();
        resources = context.getResources();
    }

    public int getDrawableId(String name) {
        if (name == null) {
            return 0;
        }

        Integer localId = identifierCache.get(name);
        if (localId != null) {
            // right, the localId can be zero
            // for that case we don't have to do the rest
            return localId;
        }

        // For example "Button_A.png" becomes "button_a". Every ".png" in the name is removed.
        String fixedName = name.toLowerCase().replace(".png", "");
        // Returns 0 when no drawable of that name exists.
        int id = resources.getIdentifier(fixedName, "drawable", packageName);

        // we didn't know the drawable by this name before
        // fill the cache
        identifierCache.put(name, id);
        return id;
    }

    /*
     * getDrawableName translates a drawable id to its entry name.
     *
     * @param id the Id of drawable.
     * @return the Name of drawable, or null if the id is 0.
     */
    public String getDrawableName(int id) {
        if (id == 0) {
            return null;
        }
        return resources.getResourceEntryName(id);
    }

    public Resources getResources() {
        return resources;
    }

    public int getEmptyIconId() {
        return R.drawable.csg_icon_empty;
    }
}
