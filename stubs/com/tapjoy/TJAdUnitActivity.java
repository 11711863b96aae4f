// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): TJAdUnitActivity, the SDK's
// full-screen content screen (declared in the app manifest, as the SDK asks). It shows a plain
// placeholder; a tap or Back closes it, and the placement that opened it then reports its dismissal.
package com.tapjoy;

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

public class TJAdUnitActivity extends Activity {
    private static final Map<Integer, Runnable> onClose = new HashMap<>();
    private static int nextId;

    /** Opens the placeholder for a placement; whenClosed runs once the user has closed it. */
    static void open(Context context, String text, Runnable whenClosed) {
        int id = ++nextId;
        onClose.put(id, whenClosed);
        context.startActivity(new Intent(context, TJAdUnitActivity.class)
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
