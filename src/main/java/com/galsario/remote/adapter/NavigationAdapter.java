/*
 * Builds a navigation list from GroupInfo sections, each a header for one account followed by rows
 * from that group's computers list. The overrides supply section and row counts and create and
 * bind header and item holders for the sectioned base adapter; footers are switched off. Header
 * rows show a display name, email and gateway with an edit button whose clicks reach the listener
 * through onClick. Item rows are drawn by login type as either an account entry or a sign-in
 * entry. setGroups replaces the data and redraws all rows.
 */
package com.galsario.remote.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.CollectionUtils;
import com.galsario.remote.view.GroupInfo;

import java.util.ArrayList;

public class NavigationAdapter extends SectionedAdapter<NavHeaderViewHolder, NavContentViewHolder, RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Replaced by setGroups; a null or empty list yields no sections.
     */
    public ArrayList<GroupInfo>       groups;
    private LayoutInflater            inflater;
    private Activity                  activity;

    private OnNavigationClickListener listener;

    public NavigationAdapter(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException; it supplies
        // resources for the sign-in text color.
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setGroups(ArrayList<GroupInfo> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    protected int sectionCount() {
        return CollectionUtils.isEmpty(groups) ? 0 : groups.size();
    }

    @Override
    protected int itemCountInSection(int section) {
       // Each row of a section is one UserAccount from that group's computers list.
       int num = groups.get(section).computers.size();
       return CollectionUtils.isEmpty(groups.get(section).computers) ? 0 : num;
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected NavHeaderViewHolder createHeader(ViewGroup parent, int viewType) {
        return new NavHeaderViewHolder(inflater.inflate(R.layout.left_navi_view_header, parent, false));
    }

    @Override
    protected NavContentViewHolder createItem(ViewGroup parent, int viewType) {
        return new NavContentViewHolder(inflater.inflate(R.layout.left_navi_view_content, parent, false));
    }


    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    @Override
    protected void bindHeader(NavHeaderViewHolder holder, int section) {

        // The group code is shown as the email summary and the description as the gateway text.
        String email = groups.get(section).getCode();
        String name = groups.get(section).getName();
        String gateway = groups.get(section).getDescription();

        holder.title.setText(TextUtils.isEmpty(name) ? (email.contains("@") ? email.substring(0, email.lastIndexOf("@")) : email) : name);
        holder.summary.setText(email);
        holder.gateway.setText(gateway);
        // Every header edit button shares this adapter as listener; onClick passes the view on
        // unchanged.
        holder.editButton.setOnClickListener(this);
        holder.gateway.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindItem(NavContentViewHolder holder, int section, int row) {
        final UserAccount item = groups.get(section).computers.get(row);
        // For login types other than 0 and 1, only the tag below changes on the recycled row.
        switch (item.getLoginType()) {
            // account entry
            case 0:
                final String accountStr = item.getName();
                final String userNameStr = item.getEmail();
                final String gateway = item.getRegion();
                holder.summary.setVisibility(View.VISIBLE);
                holder.title.setText(TextUtils.isEmpty(userNameStr) ? (accountStr.contains("@") ? accountStr.substring(0, accountStr.lastIndexOf("@")) : accountStr) : userNameStr);
                holder.summary.setText(accountStr);
                holder.gateway.setText(gateway);
                holder.icon.setImageResource(R.drawable.ic_drawer_account_icon);
                holder.gateway.setVisibility(View.VISIBLE);
                break;

            // sign-in entry
            case 1:
                final String signInStr = item.getEmail();
                holder.title.setText(signInStr);
                // The sign-in color is read from the Activity's resources.
                holder.title.setTextColor(activity.getResources().getColor(R.color.main_nav_sigin_text_color));
                holder.summary.setVisibility(View.GONE);
                holder.gateway.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.drawer_add_icon);
                break;
            default:
                break;
        }
        // The tag lets click handlers recover the bound account.
        holder.itemView.setTag(item);
    }

    public void setListener(OnNavigationClickListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // setListener must have been called before any edit button is tapped.
        listener.onNavigationItemClick(v);
    }

    public interface OnNavigationClickListener {
        void onNavigationItemClick(View v);
    }
}
