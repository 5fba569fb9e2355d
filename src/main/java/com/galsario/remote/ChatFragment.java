/*
 * Shows a fixed chat conversation in a RecyclerView. onCreateView inflates the layout and fills a
 * new ChatAdapter with twelve sample messages from three authors. It then attaches the adapter
 * with a vertical LinearLayoutManager. onCreate and onStop only write a trace entry.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatFragment extends Fragment {

    /**
     * Same "ST-Remote" logger name as KeyStoreManager uses.
     */
    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");
    }

    @Override
    public void onStop() {
        super.onStop();
        log.trace("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main_chat,container,false);

        ChatAdapter adapter = new ChatAdapter();

        // Each timestamp is the current clock plus an offset from 1 to 12 in adding order, so
        // while the clock does not step back, the sort in addMessage keeps the messages in the
        // order they are added here.
        ChatAdapter.ChatMessage msg11 = new ChatAdapter.ChatMessage();
        msg11.author = "User1";
        msg11.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg11.content = "Content11";
        msg11.timestamp = System.currentTimeMillis()+1;
        // Each addMessage call re-sorts and triggers a full refresh, twelve times in all before
        // the adapter is attached to any view.
        adapter.addMessage(msg11);

        ChatAdapter.ChatMessage msg12 = new ChatAdapter.ChatMessage();
        msg12.author = "User1";
        msg12.content = "Content12";
        msg12.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg12.timestamp = System.currentTimeMillis()+2;
        adapter.addMessage(msg12);

        ChatAdapter.ChatMessage msg21 = new ChatAdapter.ChatMessage();
        msg21.author = "User2";
        msg21.content = "Content21";
        msg21.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg21.timestamp = System.currentTimeMillis()+3;
        adapter.addMessage(msg21);

        // The author is set on LOCAL messages too, but ChatAdapter shows only the timestamp for
        // LOCAL rows, so "User3" is not displayed.
        ChatAdapter.ChatMessage msg31 = new ChatAdapter.ChatMessage();
        msg31.author = "User3";
        msg31.content = "Content31";
        msg31.sender = ChatAdapter.ChatMessage.Sender.LOCAL;
        msg31.timestamp = System.currentTimeMillis()+4;
        adapter.addMessage(msg31);

        ChatAdapter.ChatMessage msg22 = new ChatAdapter.ChatMessage();
        msg22.author = "User2";
        msg22.content = "Content22";
        msg22.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg22.timestamp = System.currentTimeMillis()+5;
        adapter.addMessage(msg22);

        ChatAdapter.ChatMessage msg32 = new ChatAdapter.ChatMessage();
        msg32.author = "User3";
        msg32.content = "Content32";
        msg32.sender = ChatAdapter.ChatMessage.Sender.LOCAL;
        msg32.timestamp = System.currentTimeMillis()+6;
        adapter.addMessage(msg32);

        ChatAdapter.ChatMessage msg33 = new ChatAdapter.ChatMessage();
        msg33.author = "User3";
        msg33.content = "Content33";
        msg33.sender = ChatAdapter.ChatMessage.Sender.LOCAL;
        msg33.timestamp = System.currentTimeMillis()+7;
        adapter.addMessage(msg33);

        ChatAdapter.ChatMessage msg13 = new ChatAdapter.ChatMessage();
        msg13.author = "User1";
        msg13.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg13.content = "Content13";
        msg13.timestamp = System.currentTimeMillis()+8;
        // The final five messages are REMOTE, from User1 and then User2, so the sorted list ends
        // with them.
        adapter.addMessage(msg13);

        ChatAdapter.ChatMessage msg14 = new ChatAdapter.ChatMessage();
        msg14.author = "User1";
        msg14.content = "Content14";
        msg14.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg14.timestamp = System.currentTimeMillis()+9;
        adapter.addMessage(msg14);

        ChatAdapter.ChatMessage msg23 = new ChatAdapter.ChatMessage();
        msg23.author = "User2";
        msg23.content = "Content23";
        msg23.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg23.timestamp = System.currentTimeMillis()+10;
        adapter.addMessage(msg23);

        ChatAdapter.ChatMessage msg24 = new ChatAdapter.ChatMessage();
        msg24.author = "User2";
        msg24.content = "Content24";
        msg24.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg24.timestamp = System.currentTimeMillis()+11;
        adapter.addMessage(msg24);

        ChatAdapter.ChatMessage msg25 = new ChatAdapter.ChatMessage();
        msg25.author = "User2";
        msg25.content = "Content25";
        msg25.sender = ChatAdapter.ChatMessage.Sender.REMOTE;
        msg25.timestamp = System.currentTimeMillis()+12;
        adapter.addMessage(msg25);

        // The layout fragment_main_chat must contain chat_recycler_view, or the calls below fail
        // with a NullPointerException.
        RecyclerView chatRecyclerView = (RecyclerView)rootView.findViewById(R.id.chat_recycler_view);
        chatRecyclerView.setAdapter(adapter);
        // RecyclerView lays out no items until it has a layout manager; this one stacks rows
        // vertically.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }
}
