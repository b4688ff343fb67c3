// Stand-in for Facebook's share ShareDialog, not the real library: it hands the quote and link to
// the system share sheet.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.getQuote() + "\n" + content.getContentUrl());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
