package com.bellenix.rtv.gui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filter;

import com.bellenix.rtv.gui.adapter.InviteFriendsAdapter;

final class TgDeleteMemberSearchWatcher implements TextWatcher {
    final TgDeleteMemberActivity activity;

    TgDeleteMemberSearchWatcher(TgDeleteMemberActivity a) {
        activity = a;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        InviteFriendsAdapter adapter = (InviteFriendsAdapter) activity.memberList.getAdapter();
        if (adapter != null) {
            Filter filter = adapter.getFilter();
            if (s != null && s.length() != 0) {
                filter.filter(s);
            } else {
                filter.filter(null);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
