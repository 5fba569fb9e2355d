/*
 * Lists stored user accounts in a RecyclerView and lets a caller clear one account's saved state
 * by position. The caller supplies the list through setAccounts, which swaps the reference and
 * redraws every row; until then the adapter reports zero rows. Each row shows the account name, a
 * display name and the region, and carries its UserAccount as the item view's tag so click
 * handlers can recover it. switchAccount reads the same list and goes through the view model to
 * delete the stored profile before resetting preferences.
 */
package com.galsario.remote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AccountItem;
import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.database.ProfileBuilder;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.HashKeyUtils;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSwitchAdapter extends RecyclerView.Adapter<AccountViewHolder> {

    private final Logger                             logger   = LoggerFactory.getLogger("ST-AccountSwitchViewAdapter");

    private final LayoutInflater                     inflater;
    private final Context                            context;
    /**
     * Set only by setAccounts; null until then, which getItemCount treats as an empty list.
     */
    private ArrayList<UserAccount>                   accounts;

    private final UserViewModel                      repository;

    public AccountSwitchAdapter(@NonNull Context context, UserViewModel repository) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.repository = repository;
    }

    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccountViewHolder(inflater.inflate(R.layout.account_switch_view_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        // A null entry leaves the recycled row's previous texts in place, but the tag below is
        // still overwritten with null.
        UserAccount item = accounts.get(position);
        if (item != null) {
            String accountStr = item.getName();
            // The email serves as the display name; the name is trimmed at its last "@", so
            // "a@b@c" shows "a@b".
            String userNameStr = item.getEmail();

            holder.accountName.setText(accountStr);
            // Without a user name, show the part of the account before "@"
            holder.userName.setText(TextUtils.isEmpty(userNameStr) ? (accountStr.contains("@") ? accountStr.substring(0, accountStr.lastIndexOf("@")) : accountStr) : userNameStr);
            holder.gatewayName.setText(item.getRegion());
        }
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        if (accounts == null) {
            return 0;
        }
        return accounts.size();
    }

    public void setAccounts(ArrayList<UserAccount> accounts) {
        this.accounts = accounts;
        // The whole list reference changes, so every row is redrawn rather than only the changed
        // ones.
        notifyDataSetChanged();
    }

    public void switchAccount(int position){
        // position must be a valid index into the list given to setAccounts.
        UserAccount item = accounts.get(position);

        if (item != null) {
            String account = item.getName();
            // remember is forced to true before build, and that flag is one of the three inputs to
            // the hex key below.
            AccountItem accountItem = item.toRequest()
                    .setRemember(true).build();

            // Drop the stored profile of this account, then reset its preferences
            if (accountItem != null) {
                // The key is derived from the built item's remember flag, account and email, so it
                // depends on all three.
                String hex_key = HashKeyUtils.buildHexKey(accountItem.remember, accountItem.account, accountItem.email);
                repository.deleteUser(new ProfileBuilder(hex_key));
            }

            // Runs after the delete, and also when build returned null, in which case UserPrefs
            // receives null.
            new UserPrefs(getContext(), accountItem).resetToDefaults();
        }
    }
}
