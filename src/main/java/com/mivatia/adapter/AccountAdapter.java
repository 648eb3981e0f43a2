package com.mivatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatia.facebooklite.R;
import com.mivatia.model.Account;

import java.util.List;

/**
 * Rows of saved accounts: tapping a row selects the account, its remove button removes it. The
 * list is the caller's own; refresh() redraws after the caller changed it.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {
    private List<Account> accounts;
    private Context context;
    private AccountItemClickListener listener;

    public AccountAdapter(List<Account> accounts, Context context, AccountItemClickListener listener) {
        this.accounts = accounts;
        this.context = context;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
        return new AccountHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountHolder holder, int position) {
        final Account account = accounts.get(position);
        holder.txtAccountName.setText(account.getUserName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectAccount(account);
            }
        });
        holder.btnRemoveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveAccount(account);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts == null ? 0 : accounts.size();
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        TextView txtAccountName;
        Button btnRemoveAccount;

        AccountHolder(View itemView) {
            super(itemView);
            txtAccountName = itemView.findViewById(R.id.txtAccountName);
            btnRemoveAccount = itemView.findViewById(R.id.btnRemoveAccount);
        }
    }

    public interface AccountItemClickListener {
        void onRemoveAccount(Account account);

        void onSelectAccount(Account account);
    }
}
