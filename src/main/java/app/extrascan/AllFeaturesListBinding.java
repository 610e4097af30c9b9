package app.extrascan;

import android.widget.LinearLayout;

/**
 * The views of the all-features list screen (layout activity_all_features_list): the back button,
 * the list, and the containers shown when the list is empty or filled. Readers cast each view.
 */
public final class AllFeaturesListBinding {
    // As a DAO of ExtraDataBase: its database and the shared statement that clears its table.
    public androidx.room.RoomDatabase database;
    public androidx.room.SharedSQLiteStatement clearStatement;
    public androidx.room.SharedSQLiteStatement deleteStatement;
    public final LinearLayout root;
    public final Object buttonNavBack;
    public final Object recyclerView;
    public final Object emptyContainer;
    public final Object contentContainer;
    // As the fingerprint lock helper of AppLockScreenFingerprintView: the locked package, its class and the view.
    public String packageName;
    public String label;
    public Object view;

    public AllFeaturesListBinding(LinearLayout root, Object buttonNavBack, Object recyclerView, Object emptyContainer,
            Object contentContainer) {
        this.root = root;
        this.buttonNavBack = buttonNavBack;
        this.recyclerView = recyclerView;
        this.emptyContainer = emptyContainer;
        this.contentContainer = contentContainer;
    }

    public AllFeaturesListBinding(String packageName, String label, Object view) {
        this(null, null, null, null, null);
        this.packageName = packageName;
        this.label = label;
        this.view = view;
    }
}
