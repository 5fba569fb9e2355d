/*
 * Holds the three text views of one account-switch row, looked up once at construction so binding
 * does not search the view tree again.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class AccountViewHolder extends RecyclerView.ViewHolder {
    public TextView accountName;
    public TextView userName;
    public TextView gatewayName;

    public AccountViewHolder(View itemView) {
        super(itemView);
        this.bindViews();
    }

    private void bindViews() {
        accountName = itemView.findViewById(R.id.user_account);
        userName = itemView.findViewById(R.id.user_name);
        gatewayName = itemView.findViewById(R.id.user_gateway);
        // The region view is forced visible on every new holder, whatever the layout declares.
        gatewayName.setVisibility(View.VISIBLE);
    }
}
