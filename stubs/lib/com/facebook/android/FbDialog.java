// Stand-in for the Facebook Android SDK's FbDialog (a sign-in service's client; the old SDK the
// game was written for is not served). The real one loads the page in a WebView; this one shows
// the address it would open, without network, and reports a close as a cancel.
package com.facebook.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class FbDialog extends Dialog {

    public FbDialog(Context context, String url, final Facebook.DialogListener listener) {
        super(context);
        // Only a cancel ever reaches the listener here; the SDK's dialog also reports onComplete
        // and onError.
        TextView text = new TextView(context);
        text.setText(url);
        setContentView(text);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }
}
