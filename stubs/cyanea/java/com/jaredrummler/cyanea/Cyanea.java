// Local replacement of the Cyanea theme library (not the library itself): written for this
// project from the members its code calls.
package com.jaredrummler.cyanea;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

/**
 * Holder of the application's theme colours. The colours are kept in a SharedPreferences file of
 * their own ("cyanea"); a colour that is not stored falls back to the application's colour
 * resource of the same name (cyanea_primary, cyanea_accent) when it has one, otherwise to a fixed
 * default.
 * <p>
 * {@link #init(Context)} must run once before {@link #getInstance()}; the Cyanea activities and
 * fragments call it when they are created.
 */
public final class Cyanea {

    static final String PREFS_NAME = "cyanea";
    static final String KEY_PRIMARY = "primary";
    static final String KEY_ACCENT = "accent";

    private static final String RES_PRIMARY = "cyanea_primary";
    private static final String RES_ACCENT = "cyanea_accent";

    private static final int FALLBACK_PRIMARY = Color.parseColor("#1E88E5");
    private static final int FALLBACK_ACCENT = Color.parseColor("#FF4081");

    private static volatile Cyanea instance;

    private final Context context;
    private final SharedPreferences prefs;

    private Cyanea(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Sets up the instance; later calls keep the first one. */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (Cyanea.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new Cyanea(appContext != null ? appContext : context);
                }
            }
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * @throws IllegalStateException when {@link #init(Context)} has not run
     */
    public static Cyanea getInstance() {
        Cyanea current = instance;
        if (current == null) {
            throw new IllegalStateException("Cyanea.init(Context) has not been called");
        }
        return current;
    }

    /** Primary colour (ARGB). */
    public int getPrimary() {
        return prefs.getInt(KEY_PRIMARY, defaultColor(RES_PRIMARY, FALLBACK_PRIMARY));
    }

    /** Accent colour (ARGB). */
    public int getAccent() {
        return prefs.getInt(KEY_ACCENT, defaultColor(RES_ACCENT, FALLBACK_ACCENT));
    }

    /** Starts a change of the stored colours; nothing is stored before {@link Editor#apply()}. */
    public Editor edit() {
        return new Editor(prefs.edit());
    }

    /** Changes of the stored colours, stored together by {@link #apply()}. */
    public static final class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor primary(int color) {
            editor.putInt(KEY_PRIMARY, color);
            return this;
        }

        public Editor accent(int color) {
            editor.putInt(KEY_ACCENT, color);
            return this;
        }

        public void apply() {
            editor.commit();
        }
    }

    /** Forgets the stored colours, so the defaults apply again. */
    public void reset() {
        prefs.edit().clear().commit();
    }

    private int defaultColor(String resourceName, int fallback) {
        int id = context.getResources().getIdentifier(resourceName, "color", context.getPackageName());
        if (id != 0) {
            return ContextCompat.getColor(context, id);
        }
        return fallback;
    }
}
