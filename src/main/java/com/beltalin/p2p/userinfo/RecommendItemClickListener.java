/*
 * Turns a tap on a row of the referral list into a short toast saying whether that referred user
 * has invested. The activity serves both as the toast's context and to format the string resource
 * with the user name.
 */
package com.beltalin.p2p.userinfo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.beltalin.p2p.R;

import data.RecommendRecord;

/**
 * A tap on a referral record tells whether that user has invested yet.
 */
class RecommendItemClickListener implements AdapterView.OnItemClickListener {
    private final RecomendActivity activity;

    RecommendItemClickListener(RecomendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A null or non-record item at this position is ignored, so no toast shows.
        if (item instanceof RecommendRecord) {
            RecommendRecord record = (RecommendRecord) item;
            Toast.makeText(activity, activity.getString(record.isInvested() ? R.string.recommend_invested
                    : R.string.recommend_not_invested, record.getUserName()), Toast.LENGTH_SHORT).show();
        }
    }
}
