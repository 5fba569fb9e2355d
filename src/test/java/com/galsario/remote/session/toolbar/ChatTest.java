package com.galsario.remote.session.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.ChatActivity;
import com.galsario.remote.enterprise.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat: the session toolbar's chat item opens the chat screen, which shows its messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void toolbarChatItemOpensTheChatScreen() {
        android.app.Activity session = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        View anchor = new View(session); // the toolbar button of the session screen
        Handler ui = new Handler(Looper.getMainLooper());
        // the session's toolbar state: every flag off
        ToolbarControls controls = (ToolbarControls) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ToolbarControls.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null);
        SessionToolbarActions actions = new SessionToolbarActions(anchor, ui, ui, null, null, controls,
                new StatusUpdater.StatusSource() {
                    public int getStatus(int index) {
                        return 0;
                    }

                    public Observable getObservable() {
                        return new Observable();
                    }
                });
        actions.createContentView().findViewById(R.id.tob_cmd_chat).performClick();

        Intent started = shadowOf(session).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertEquals(12, list.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        assertTrue(texts.toString(), texts.contains("Content11"));
    }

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
