/*
 * Stores itself in a static field at creation, so code without a Context can reach the Application
 * through getInstance. It also holds mutable static flags that the screens read and write. These
 * statics live only as long as the process, and they return to their initial values after a
 * restart.
 */
package bible.king.james.francaise.gratuit;

import android.app.Application;

/**
 * The Application: gives the app-wide instance and the statics that the screens share.
 */
public class ViergesIndecel extends Application {

    private static ViergesIndecel instance;

    /** The "splafonPardess" preference value, read by the screens that format verses. */
    public static String verseFormat = "DEFAULT";
    /** The tab reset that the list screens write. */
    public static int selectedTab;
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static boolean appVisible;
    /** Back presses counted across screens; the tenth opens the exit dialog. */
    public static int backCount;
    public static boolean fromDaily;
    public static boolean openedFromReminder;
    public static int orientation;
    public static int pageViews;

    public static ViergesIndecel getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
