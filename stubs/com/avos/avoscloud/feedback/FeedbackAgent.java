// Stand-in for the cloud SDK: feedback messages are kept in the app's own storage,
// in <filesDir>/avoscloud/Feedback.json.
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    /** Opens the feedback screen. */
    public void startDefaultThreadActivity() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
