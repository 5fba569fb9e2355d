/*
 * Drives a desktop session under Robolectric as a user would: it taps the session toolbar's
 * actions button, then the Chat entry in the popup that opens, and checks that a ChatActivity was
 * requested. The test then builds that activity from the same intent and reads its message list.
 * The test method owns the backend and the session, and always releases both in its finally block.
 * The helper only taps and asserts, and collect gathers the text shown in the list's rows.
 */
package com.galsario.remote.session.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.ChatActivity;
import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.Sessions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** Chat: the session toolbar's chat item opens the chat screen, which shows its messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void toolbarChatItemOpensTheChatScreen() throws Exception {
        Sessions.engineLog();
        BackendStandIn backend = new BackendStandIn().start();
        try {
            chatFromTheToolbar(Sessions.openDesktop(backend));
        } finally {
            // Runs even when an assertion above fails, and ends the sessions before stopping the
            // backend they were opened against.
            Sessions.endSessions();
            backend.stop();
        }
    }

    /** The session toolbar's actions button, then its Chat item, as a user taps them. */
    private void chatFromTheToolbar(SessionSingleActivity session) {
        Sessions.toolbar(session, R.id.toolbar_settings);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the menu laid out
        SignedIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tob_cmd_chat));

        // Robolectric only records the intent. The activity is built from it below, so the extras
        // the session put there reach the chat screen.
        Intent started = shadowOf(session).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        // Twelve is the adapter's full count. The loop below sees only the rows the RecyclerView
        // has laid out, so the text check looks for one message rather than all twelve.
        assertEquals(12, list.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        assertTrue(texts.toString(), texts.contains("Content11"));
    }

    /**
     * Depth-first walk in child order: a TextView adds its text, any other ViewGroup is searched,
     * and every other view is skipped.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
