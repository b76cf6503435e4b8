/*
 * Binds friend rows from a cursor. newView picks the Arabic row layout when the language
 * preference is "0" and the default layout otherwise. bindView shows the first column as the id
 * and the second column as the email or phone, and it ticks the checkbox.
 */
package com.fendevia;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class FriendsAdapter extends CursorAdapter {

    public FriendsAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View retView;
        
        if (PreferenceManager.getDefaultSharedPreferences(viewGroup.getContext()).getString("language", "1").equals("0")) {
            retView = inflater.inflate(R.layout.friend_single_row_ar, viewGroup, false);
        } else {
            retView = inflater.inflate(R.layout.friend_single_row, viewGroup, false);
        }
        
        return retView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Resolves column 0 by its own name, so the first column is shown whatever it is called.
        String friendId = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
        
        TextView tvFriendId = (TextView) view.findViewById(R.id.tv_friendslist_id);
        tvFriendId.setText(friendId);

        TextView tvFriendInfo = (TextView) view.findViewById(R.id.tv_friendslist_email_phone);
        tvFriendInfo.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1))));

        CheckBox chbx = (CheckBox) view.findViewById(R.id.ctvFriend);
        // Set to checked on every bind, so a recycled row never keeps the state from an earlier
        // row.
        chbx.setChecked(true);
    }
}
