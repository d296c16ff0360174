/*
 * Shows a one-row login strip whose look and action follow utmSource: a Facebook or Google
 * social-login button for those sources, and the plain login view for any other. onBindViewHolder
 * styles the row, and the click handler built from the same utmSource either asks HomeActivity to
 * start the social login, passing 1 for Facebook and 2 for Google, or opens LoginActivity.
 * utmSource must be non-null, and the social cases need the activity to be a HomeActivity.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.LoginActivity;

import java.util.Locale;

public class HomeLoginStripAdapter extends RecyclerView.Adapter<HomeLoginStripAdapter.CustomViewHolder> {

    private Activity activity;

    /**
     * Fixed for the adapter's life, so the single row always binds the same branch.
     */
    private String utmSource;

    public HomeLoginStripAdapter(Activity activity, String utmSource) {
        this.activity = activity;
        this.utmSource = utmSource;
    }

    @Override
    public HomeLoginStripAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_login_strip, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    /**
     * Each branch only turns its own container visible and never hides the other, so the layout's
     * default visibility decides the rest of the row.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        // Matching here ignores case, as does the switch in onclick.
        if (utmSource.equalsIgnoreCase("facebook")) {
            holder.viewRlSocialLogin.setVisibility(View.VISIBLE);
            holder.viewRlSocialLogin.setBackgroundResource(R.drawable.bg_btn_outline_solid_dark_blue);
            holder.tvSocialBtn.setTextColor(ContextCompat.getColor(activity, R.color.blue_5a7bc0));
            holder.tvSocialBtn.setText(activity.getResources().getString(R.string.login_with_facebook));
            holder.tvSocialBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fb, 0, 0, 0);

        } else if (utmSource.equalsIgnoreCase("Google")) {
            holder.viewRlSocialLogin.setVisibility(View.VISIBLE);
            holder.viewRlSocialLogin.setBackgroundResource(R.drawable.bg_btn_outline_solid_light_blue);
            holder.tvSocialBtn.setTextColor(ContextCompat.getColor(activity, R.color.blue_4285f4));
            holder.tvSocialBtn.setText(activity.getResources().getString(R.string.login_with_google));
            holder.tvSocialBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_google, 0, 0, 0);
        } else {
            holder.viewRlNormalLogin.setVisibility(View.VISIBLE);
        }


        // The click handler is rebuilt on each bind from the same utmSource that chose the
        // styling.
        holder.viewMain.setOnClickListener(onclick(utmSource));


    }

    private View.OnClickListener onclick(final String utmSource) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locale.ROOT keeps lowercasing independent of the device language, so the cases
                // match what the bind step chose.
                switch (utmSource.toLowerCase(Locale.ROOT)) {

                    case "facebook": {
                        ((HomeActivity) activity).onFacebookAndGoogleLogin(1);
                        break;
                    }

                    case "google": {
                        ((HomeActivity) activity).onFacebookAndGoogleLogin(2);
                        break;
                    }

                    default: {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        break;
                    }
                }
            }
        };
    }


    @Override
    public int getItemCount() {
        // The strip is always exactly one row.
        return 1;
    }

    /**
     * Holds the views looked up once per inflation so binding does not search the layout again.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {

        private View viewMain, viewRlNormalLogin, viewRlSocialLogin;
        private TextView tvSocialBtn;

        public CustomViewHolder(View view) {
            super(view);

            viewMain = view.findViewById(R.id.rl_main);
            viewRlNormalLogin = view.findViewById(R.id.rl_normal_login);
            viewRlSocialLogin = view.findViewById(R.id.rl_social_login);
            tvSocialBtn = (TextView) view.findViewById(R.id.tv_social_btn);

        }
    }
}
