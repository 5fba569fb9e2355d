/*
 * Shows a list of domain strings and reports the tapped one to an optional listener. The list and
 * context are fixed at construction; on each bind the row's text view gets a fresh click listener
 * that passes that row's string back.
 */
package com.galsario.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

import java.util.List;

public class DomainAdapter extends RecyclerView.Adapter<DomainAdapter.DomainViewHolder> {

    private List<String>       domains;
    private Context            context;
    private OnDomainClickListener listener;

    /**
     * Callback for a tap on a domain row; receives the row's text exactly as stored in the list.
     */
    public interface OnDomainClickListener {
        void onDomainSelected(String domain);
    }

    public class DomainViewHolder extends RecyclerView.ViewHolder {
        public TextView domainName;

        public DomainViewHolder(View itemView) {
            super(itemView);
            domainName = itemView.findViewById(R.id.domain);
        }
    }

    public DomainAdapter(List<String> domains, Context context, OnDomainClickListener listener) {
        this.domains = domains;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public DomainAdapter.DomainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.osc_domain_item_layout, parent, false);
        return new DomainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DomainViewHolder holder, int position) {
        // domain is captured by the click listener below, so the callback receives the value bound
        // at this moment.
        String domain = domains.get(position);
        holder.domainName.setText(domain);

        holder.domainName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onDomainSelected(domain);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return domains == null ? 0 : domains.size();
    }

}
