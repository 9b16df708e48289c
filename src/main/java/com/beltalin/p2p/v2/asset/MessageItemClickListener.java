/*
 * Opens the detail screen for a tapped message row, passing the Message itself as the "message"
 * extra.
 */
package com.beltalin.p2p.v2.asset;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import entity.Message;

/**
 * A tap on a message opens it in MessageDetailActivity.
 */
class MessageItemClickListener implements AdapterView.OnItemClickListener {
    private final MessageActivity activity;

    MessageItemClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Items that are null or not a Message open nothing.
        if (item instanceof Message) {
            Intent intent = new Intent(activity, MessageDetailActivity.class);
            // putExtra has no overload for a plain object, so Message must be Serializable or
            // Parcelable.
            intent.putExtra("message", (Message) item);
            activity.startActivity(intent);
        }
    }
}
