package fi.jalriria.sales;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.jalriria.play_iap.R;

/**
 * Banner for one sale: the percent off, when it ends, and an optional action button. Built in code
 * (sale banner ad) or from a layout (shop dialog).
 */
public class SaleBannerView extends LinearLayout {
    private final TextView titleView;
    private final TextView timeView;
    private final Button actionButton;

    public SaleBannerView(Context context) {
        this(context, null);
    }

    public SaleBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_sale_banner, this, true);
        titleView = findViewById(R.id.sale_title_text_view);
        timeView = findViewById(R.id.sale_time_text_view);
        actionButton = findViewById(R.id.sale_action_button);
    }

    public void setup(Sale sale) {
        titleView.setText(getContext().getString(R.string.sale_percent_off, sale.getSalePercent()));
        timeView.setText(getContext().getString(R.string.sale_ends, DateUtils.getRelativeTimeSpanString(
                sale.getEndTime().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)));
    }

    /**
     * With a label the action is a button; without one the whole banner takes the click. A color
     * of 0 keeps the banner's background.
     */
    public void setAction(CharSequence label, int color, View.OnClickListener listener) {
        actionButton.setVisibility(label != null ? View.VISIBLE : View.GONE);
        actionButton.setText(label);
        if (label != null) {
            actionButton.setOnClickListener(listener);
        } else {
            setOnClickListener(listener);
        }
        if (color != 0) {
            setBackgroundColor(color);
        }
    }
}
