package com.mivatia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;
import com.mivatia.model.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of friends: name and profile picture; the row's click view reports the friend to the
 * item click listener. The list is the caller's own (a null entry is the loading row).
 */
public class FriendAdapter extends LoadMoreAdapter {
    private Activity activity;
    private ArrayList<Friend> friends;

    public FriendAdapter(Activity activity, ArrayList<Friend> friends) {
        this.activity = activity;
        this.friends = friends;
    }

    public void setFriends(ArrayList<Friend> friends) {
        this.friends = friends;
    }

    @Override
    protected List<?> getItems() {
        return friends;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_friend, parent, false);
        return new FriendHolder(view);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, Object item) {
        final Friend friend = (Friend) item;
        FriendHolder friendHolder = (FriendHolder) holder;
        friendHolder.txtFriendName.setText(friend.getName());
        Glide.with(activity.getApplicationContext())
                .load(WebUtils.getProfilePictureUrl(friend.getId()))
                .into(friendHolder.imgFriend);
        friendHolder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(friend, v);
                }
            }
        });
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        View click;
        ImageView imgFriend;
        TextView txtFriendName;

        FriendHolder(View itemView) {
            super(itemView);
            click = itemView.findViewById(R.id.click);
            imgFriend = itemView.findViewById(R.id.imgFriend);
            txtFriendName = itemView.findViewById(R.id.txtFriendName);
        }
    }
}
