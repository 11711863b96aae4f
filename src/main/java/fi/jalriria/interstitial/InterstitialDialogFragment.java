/*
 * Builds a promotional dialog from the values that newInstance stores in the fragment's argument
 * bundle, and the same string keys link the two methods. onCreateDialog inflates the layout and
 * fills the title, the video thumbnail, the icon, the reward text, the message and the button,
 * hiding parts whose values are absent. The action button dismisses the dialog and then fires the
 * stored PendingIntent. The "never show again" box either saves a preference for premium users or
 * starts a purchase and unticks itself. showDialog adds the fragment through the activity's
 * support fragment manager.
 */
package fi.jalriria.interstitial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.inventoryactivity.InventoryActivity;
import fi.jalriria.play_iap.R;

import java.util.Locale;

public class InterstitialDialogFragment extends DialogFragment
{
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Kept in a final local so that the click and checkbox listeners below can use the same
        // activity that built the dialog.
        final Activity activity = this.getActivity();

        final Picasso picasso = Picasso.get();
        // The root is null because the AlertDialog supplies the parent once the view is passed to
        // setView, which is why the InflateParams lint warning is suppressed.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_interstitial, null);

        // When no title was passed, the text from the layout stays as it is.
        String title = getArguments().getString("title", null);
        if (title != null) {
            ((TextView) view.findViewById(R.id.title_text_view)).setText(title);
        }

        final String youtubeId = getArguments().getString("youtube_id", null);
        ImageView videoImageView = view.findViewById(R.id.video_image_view);
        ViewGroup videoWrapper = view.findViewById(R.id.video_wrapper);
        // Only a null id hides the video area, so an empty id still shows it, unlike the icon URL
        // and reward text, which use isEmpty.
        boolean videoSupported = youtubeId != null;
        videoWrapper.setVisibility(videoSupported ? View.VISIBLE : View.GONE);

        if (videoSupported) {
            // The id is formatted into the thumbnail address template, and Picasso loads that
            // image into the view asynchronously.
            picasso
                .load(String.format(Locale.getDefault(), "https://i.ytimg.com/vi/%s/mqdefault.jpg", youtubeId))
                .into(videoImageView);

            videoWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Opens the short video link with ACTION_VIEW, so whichever installed app
                    // handles such links is started from this fragment.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.getDefault(), "https://youtu.be/%s", youtubeId)));
                    InterstitialDialogFragment.this.startActivity(intent);
                }
            });
        }

        ImageView iconImageView = view.findViewById(R.id.icon_image_view);
        // Icons are chosen in priority order: a resource id, then a URL, then the app's own
        // launcher icon. The value -1 marks "no resource", so newInstance callers pass -1 when the
        // icon should come from the URL or fall back.
        int iconId = getArguments().getInt("icon_id", -1);
        String iconUrl = getArguments().getString("icon_url", null);
        if (iconId != -1) {
            iconImageView.setImageResource(iconId);
        } else if (!TextUtils.isEmpty(iconUrl)) {
            picasso
                .load(iconUrl)
                .into(iconImageView);
        } else {
            // If the package lookup fails, the stack trace is logged and the image view keeps
            // whatever the layout set.
            try {
                iconImageView.setImageDrawable(
                        activity.getPackageManager().getApplicationIcon(activity.getApplicationContext().getPackageName())
                );
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        TextView rewardTextView = view.findViewById(R.id.reward_text_view);
        String rewardText = getArguments().getString("REWARD_TEXT", null);
        // The reward line is hidden when its text is null or empty.
        boolean hasReward = !TextUtils.isEmpty(rewardText);
        rewardTextView.setVisibility(hasReward ? View.VISIBLE : View.GONE);
        if (hasReward) {
            rewardTextView.setText(rewardText);
        }

        TextView messageTextView = view.findViewById(R.id.name_text_view);
        // Unlike the title, no default is given, so a missing key yields null and the message view
        // is hidden.
        String messageText = getArguments().getString("MESSAGE_TEXT");
        boolean hasMessage = !TextUtils.isEmpty(messageText);
        messageTextView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
        if (hasMessage) {
            messageTextView.setText(messageText);
        }

        Button button = view.findViewById(R.id.action_button);
        button.setText(getArguments().getString("ACTION_BUTTON_TEXT"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Dismissing with state loss allowed lets the button work even after the activity
                // has saved its state. The dialog closes before the intent is sent.
                dismissAllowingStateLoss();
                PendingIntent pendingIntent = getArguments().getParcelable("SHARE_INTENT");
                try {
                    // If the PendingIntent has been cancelled, send throws CanceledException,
                    // which is only logged here.
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        });

        final CheckBox neverShowAgainCheckBox = view.findViewById(R.id.never_show_again_checkbox);
        neverShowAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Unticking the box has no effect. Only a change to checked is handled.
                if (isChecked) {
                    // The cast throws ClassCastException unless getActivity() returns an
                    // InventoryActivity.
                    InventoryActivity premiumActivity = (InventoryActivity) getActivity();
                    if (premiumActivity.isPremiumUser()) {
                        // For premium users the box just records its state. isChecked is always
                        // true on this branch, so true is written under "local_ads_visible".
                        PreferenceManager
                            .getDefaultSharedPreferences(activity)
                            .edit()
                            .putBoolean("local_ads_visible", isChecked)
                            .apply();
                    } else {
                        // Non-premium users are sent to the purchase screen for the premium SKU
                        // from the activity's AdConfig.
                        AdConfig config = premiumActivity.getAdConfig();
                        Intent purchaseIntent = IntentFactoryHolder.getIntentFactory().createPurchaseIntent(activity, config.getPremiumSkuId());
                        InterstitialDialogFragment.this.startActivity(purchaseIntent);

                        // Resets the box so it looks unticked until a purchase happens. This fires
                        // the listener again with false, which the isChecked test ignores.
                        neverShowAgainCheckBox.setChecked(false);
                    }
                }
            }
        });

        // The custom view is the whole dialog content, so no title or buttons are added through
        // the builder.
        return new AlertDialog.Builder(activity).setView(view).create();
    }


    /**
     * Stores each value under the key that onCreateDialog reads. Null strings hide their views,
     * and iconId -1 means no icon resource.
     */
    public static InterstitialDialogFragment newInstance(
            String title, String messageText, String rewardText, String actionButtonText, String youtubeId, int iconId, String iconUrl, PendingIntent pendingIntent
    )
    {
        InterstitialDialogFragment fragment = new InterstitialDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("REWARD_TEXT", rewardText);
        args.putString("MESSAGE_TEXT", messageText);
        args.putString("ACTION_BUTTON_TEXT", actionButtonText);
        args.putString("youtube_id", youtubeId);
        args.putInt("icon_id", iconId);
        args.putString("icon_url", iconUrl);
        args.putParcelable("SHARE_INTENT", pendingIntent);
        fragment.setArguments(args);

        return fragment;
    }

    public void showDialog(AppCompatActivity appCompatActivity)
    {
        // Shows the dialog as a fragment under the fixed tag "share-intesrtitial-fragment".
        show(appCompatActivity.getSupportFragmentManager(), "share-intesrtitial-fragment");
    }
}
