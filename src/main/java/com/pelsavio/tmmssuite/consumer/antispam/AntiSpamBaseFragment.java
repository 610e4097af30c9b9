/*
 * Base for anti-spam fragments that gives them a ContentResolver from the application context and
 * a click handler that does nothing.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import com.pelsavio.tmmssuite.core.app.AppContext;
import com.pelsavio.tmmssuite.core.sys.ContextProvider;

public class AntiSpamBaseFragment extends Fragment implements View.OnClickListener {
    protected ContentResolver getResolver(){
        // Going through the app-wide context keeps the resolver usable even when the fragment is
        // not attached to an activity.
        return ContextProvider.getContext(AppContext.appContext).getContentResolver();
    }

    @Override
    public void onClick(View v){

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fragment object and its fields across activity
        // recreation, such as rotation.
        setRetainInstance(true);
    }

}
