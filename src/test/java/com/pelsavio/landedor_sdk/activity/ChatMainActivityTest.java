/*
 * A Robolectric test that drives ChatMainActivity through startup and checks two of its views and
 * the service it starts. The plain Application in the config keeps a custom application class out
 * of the run.
 */
package com.pelsavio.landedor_sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.service.ASService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 34 (live support chat): the chat screen opens with its input bar and starts the chat session service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMainActivityTest {

    @Test
    public void chatScreenOpensAndStartsTheSessionService() {
        // setup() runs create, start, post-create, resume and visible, so the layout is inflated
        // and any service started in those callbacks is recorded.
        ChatMainActivity activity = Robolectric.buildActivity(ChatMainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.chat_enter));
        assertNotNull(activity.findViewById(R.id.rlAlbum));
        // getNextStartedService takes the earliest recorded start, so if the activity started
        // another service first, that one is checked instead.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A null here means no service was started during setup.
        assertNotNull(started);
        assertEquals(ASService.class.getName(), started.getComponent().getClassName());
    }
}
