/*
 * Backs a RecyclerView chat list with ChatMessage rows kept in timestamp order. addMessage
 * appends, re-sorts the whole list and refreshes. getItemViewType turns each message's Sender into
 * its ordinal, which onCreateViewHolder maps back to pick the local or remote row layout.
 * onBindViewHolder then fills the author line, content and icon of the held views.
 */
package com.galsario.remote;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * Never null after construction, and sorted by timestamp as long as messages enter only
     * through addMessage.
     */
    private List<ChatMessage> items;

    public ChatAdapter() {
        this(null);
    }
    /**
     * A null argument gives a new empty list; a non-null list is kept by reference, not copied, so
     * outside changes to it change what the adapter holds.
     */
    public ChatAdapter(List<ChatMessage> items) {
        this.items = items;

        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView authorView;
        public TextView contentView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.item_icon);
            authorView = (TextView)itemView.findViewById(R.id.item_author);
            contentView = (TextView)itemView.findViewById(R.id.item_device_name);
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the Sender ordinal returned by getItemViewType, so values()[viewType]
        // recovers it: 0 gives LOCAL, 1 gives REMOTE.
        final ChatMessage.Sender type = ChatMessage.Sender.values()[viewType];
        ChatAdapter.ChatViewHolder holder;

        switch (type) {
            case LOCAL:
                holder = new ChatViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.fragment_main_chat_item_local,
                                parent,
                                false));
                break;
            case REMOTE:
            default:
                holder = new ChatViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.fragment_main_chat_item_remote,
                                parent,
                                false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ChatAdapter.ChatViewHolder holder, int position) {
        final ChatMessage message = items.get(position);
        final ChatMessage.Sender type = message.sender;

        // LOCAL rows show only the timestamp, while REMOTE rows join author and timestamp, e.g.
        // author User1 and timestamp 42 give "User1 - 42"; Locale.US fixes the number format.
        switch (type) {
            case LOCAL:
                holder.authorView.setText(Long.toString(message.timestamp));
                break;
            case REMOTE:
                holder.authorView.setText(String.format(Locale.US,"%s - %d", message.author, message.timestamp));
                break;
        }

        holder.contentView.setText(message.content);

        // With a null icon the image view keeps whatever drawable its layout or an earlier bind
        // set.
        if (message.icon != null) {
            holder.iconView.setImageDrawable(message.icon);
        }
        holder.itemView.setTag(message);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).sender.ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addMessage(ChatMessage message) {
        items.add(message);

        // Every add re-sorts the whole list; Collections.sort is stable, so equal timestamps keep
        // their insertion order, and the full refresh covers wherever the new message lands.
        Collections.sort(items);

        notifyDataSetChanged();
    }

    /**
     * Raw Comparable: compareTo casts its argument, so comparing with anything but a ChatMessage
     * throws ClassCastException.
     */
    public static class ChatMessage implements Comparable {
        public Sender sender;
        public Drawable icon;
        public String author;
        public String content;
        public long timestamp;

        @Override
        public int compareTo(Object o) {
            return compareByTimestamp((ChatMessage)o);
        }

        public int compareByTimestamp(ChatMessage o) {
            long sub = this.timestamp - o.timestamp;

            // Reduces the difference to -1, 0 or 1; e.g. timestamps 5 and 3 give sub 2 and a
            // result of 1, so the later message sorts after.
            return sub > 0 ? 1 : sub < 0 ? -1 : 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("<@0x").append(Integer.toHexString(hashCode()));
            sb.append(" type:" + sender);
            sb.append(" author:" + author);
            sb.append(" timestamp:" + timestamp);
            sb.append(" icon:0x" + ((icon!=null) ? Integer.toHexString(icon.hashCode()) : null));
            sb.append(" content:<" + content + ">");
            return sb.toString();
        }

        enum Sender {
            LOCAL,
            REMOTE,
        }
    }
}
