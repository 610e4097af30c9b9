package app.context;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application that the app-lock managers work in; callers read it as either
 * {@link #application} or {@link #context}.
 */
public final class ContextHolder {
    public final Application application;
    public final Context context;

    public ContextHolder(Context context) {
        this.application = (Application) context.getApplicationContext();
        this.context = this.application;
    }
}
