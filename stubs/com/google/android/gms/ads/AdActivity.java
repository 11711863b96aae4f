// Stand-in for Google Mobile Ads (play-services-ads 17.x): com.google.android.gms.ads.AdActivity, the
// SDK's full-screen ad screen (declared in the app manifest, as the SDK asks). It shows a plain
// placeholder; a tap or Back closes it, and the ad that opened it then reports its close.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends Activity {
    private static final Map<Integer, Runnable> onClose = new HashMap<>();
    private static int nextId;

    /** Opens the placeholder for an ad; whenClosed runs once the user has closed it. */
    static void open(Context context, String text, Runnable whenClosed) {
        int id = ++nextId;
        onClose.put(id, whenClosed);
        context.startActivity(new Intent(context, AdActivity.class)
                .putExtra("id", id).putExtra("text", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("text") + "\n\nTap to close");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            Runnable closed = onClose.remove(getIntent().getIntExtra("id", 0));
            if (closed != null) closed.run();
        }
    }
}
