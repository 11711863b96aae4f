/*
 * Binds one banner row by wrapping either a freshly inflated layout or an existing view. The icon,
 * stripe, name and reward views are looked up once in the constructor. Either bind method then
 * fills them: the icon comes from a URL through Picasso or from a drawable set directly, and both
 * paths share the same text and stripe step.
 */
package fi.jalriria.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fi.jalriria.play_iap.R;

public class BannerHolder {

    private ImageView iconView;
    private ImageView stripeView;
    private TextView nameView;
    private TextView rewardView;
    private View root;

    /**
     * With attachToRoot true, inflate returns the parent rather than the banner layout, so the
     * child views are then looked up under the parent and the parent becomes the root.
     */
    public BannerHolder(Context context, ViewGroup parent, boolean attachToRoot) {
        this(LayoutInflater.from(context).inflate(R.layout.view_banner, parent, attachToRoot));
    }

    public BannerHolder(View itemView) {
        root = itemView;

        iconView = itemView.findViewById(R.id.icon_image_view);
        stripeView = itemView.findViewById(R.id.stripe_image_view);
        nameView = itemView.findViewById(R.id.name_text_view);
        rewardView = itemView.findViewById(R.id.reward_text_view);
    }

    public void bindImageUrl(String name, String imageUrl, CharSequence rewardText, Drawable stripeDrawable) {
        // Picasso loads asynchronously, so the icon appears some time after this call returns
        // while the texts are set at once.
        Picasso.get().load(imageUrl).into(iconView);
        bindTexts(name, rewardText, stripeDrawable);
    }

    public void bindImage(String name, Drawable icon, CharSequence rewardText, Drawable stripeDrawable) {
        iconView.setImageDrawable(icon);
        bindTexts(name, rewardText, stripeDrawable);
    }

    private void bindTexts(String name, CharSequence rewardText, Drawable stripeDrawable) {
        nameView.setText(name);
        rewardView.setText(rewardText);
        // A null or empty reward text hides the reward view with GONE, so it takes no space in the
        // layout, and a non-empty one shows it again on a reused holder.
        rewardView.setVisibility(TextUtils.isEmpty(rewardText) ? View.GONE : View.VISIBLE);
        stripeView.setImageDrawable(stripeDrawable);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        root.setOnClickListener(clickListener);
    }

    public View getRoot() {
        return root;
    }
}
