/*
 * Binds the account-screen header. When the "login_status_new" preference is false it shows
 * sign-in and sign-up buttons; otherwise it shows the user's name and email, the earnings card,
 * and a round profile picture picked by the stored "Gender" value. Button and refer-card taps are
 * forwarded by view id to a HeaderButtonClickListener when one is set. With no gender stored, an
 * edit icon appears; tapping it fades the icon, sets isClickedOnce and registers this holder as a
 * global-layout listener, so onGlobalLayout can spread both pictures out from the centre once they
 * are laid out. Tapping a picture then runs animateIcons, which stores and broadcasts the choice.
 */
package com.veldania.myaccount;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.myaccount.AnimationAdapter;
import com.veldania.eventbus.EventManager;
import com.veldania.listener.HeaderButtonClickListener;
import com.veldania.utils.SharedPrefUtils;

public class HeaderAccountViewHolder extends RecyclerView.ViewHolder implements ViewTreeObserver.OnGlobalLayoutListener{

    public TextView tvName;
    public TextView tvEmail;
    public ImageView ivProfilePicMale;
    public ImageView ivProfilePicFemale;
    public ImageView ivEditGender;
    public View parentView;
    public View headerNoLogin;
    public LinearLayout llHeaderLogin;
    public Button btnSignin;
    public Button btnSignUp;
    public View vipClub;
    public View clReferAndEarn;
    public TextView tvTotalEarning;
    public TextView tvProcessing;
    public TextView tvConfirm;
    public TextView tvAll;
    public View cardViewEarning;
    public ProgressBar pbEarning;
    public RelativeLayout rlCardViewEarning;
    public View viewLLHeader;


    private OnGenderSelect OnGenderSelect;
    private HeaderButtonClickListener headerButtonClickListener;
    /**
     * True once the gender edit icon has been tapped. It is exposed through setClickedOnce and
     * isClickedOnce so the owner can keep it across rebinds; setData then shows both pictures
     * instead of the icon.
     */
    private boolean isClickedOnce = false;
    private Context context;
    /**
     * Picks the edit icon drawable in setData: ic_left_default when true, ic_select_gender
     * otherwise.
     */
    private boolean isLeftIcon = false;

    public HeaderAccountViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvEmail = (TextView) itemView.findViewById(R.id.tv_email);
        ivProfilePicMale = (ImageView) itemView.findViewById(R.id.iv_profile_male);
        ivProfilePicFemale = (ImageView) itemView.findViewById(R.id.iv_profile_female);
        parentView = itemView.findViewById(R.id.rl_images);
        ivEditGender = (ImageView) itemView.findViewById(R.id.iv_edit_gender);
        headerNoLogin = itemView.findViewById(R.id.header_nologin);
        llHeaderLogin = (LinearLayout) itemView.findViewById(R.id.ll_header_login);
        btnSignin = (Button) itemView.findViewById(R.id.btn_header_signin);
        btnSignUp = (Button) itemView.findViewById(R.id.btn_header_signup);
        vipClub = itemView.findViewById(R.id.view_vip_club);
        clReferAndEarn = itemView.findViewById(R.id.card_view_refer_n_earn);
        tvTotalEarning = (TextView) itemView.findViewById(R.id.tv_total_earning);
        tvProcessing = (TextView) itemView.findViewById(R.id.tv_processing);
        tvConfirm = (TextView) itemView.findViewById(R.id.tv_confirm);
        tvAll = (TextView) itemView.findViewById(R.id.tv_all);
        cardViewEarning = itemView.findViewById(R.id.card_view_earning);
        viewLLHeader = itemView.findViewById(R.id.ll_header);
        pbEarning = (ProgressBar) itemView.findViewById(R.id.pb_earning);
    }

    public void setLeftIcon(boolean isLeftIcon) {
        this.isLeftIcon = isLeftIcon;
    }

    public void setOnGenderSelect(OnGenderSelect OnGenderSelect) {
        this.OnGenderSelect = OnGenderSelect;
    }

    public void setClickedOnce(boolean clickedOnce) {
        this.isClickedOnce = clickedOnce;
    }

    public boolean isClickedOnce(){
        return isClickedOnce;
    }

    /**
     * Rebinds the whole header from shared preferences on each call. The click listeners read
     * headerButtonClickListener at tap time, so the listener may be set before or after this call.
     */
    public void setData() {
        boolean isLoggedIn = SharedPrefUtils.getBoolean(context, "login_status_new", false);
        // Restores full opacity, because the edit icon's tap animation leaves it at alpha 0.
        if (!isClickedOnce) {
            ivEditGender.setAlpha(1f);
        }
        clReferAndEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerButtonClickListener != null) {
                    headerButtonClickListener.onReferClick(v.getId());
                }
            }
        });
        if (isLoggedIn) {
            viewLLHeader.setVisibility(View.GONE);
            cardViewEarning.setVisibility(View.VISIBLE);
            setNameAndEmail();
            if (context != null && SharedPrefUtils.getInt(context, "invite_referral_cb_new", 0) > 0) {
                clReferAndEarn.setVisibility(View.GONE);
                clReferAndEarn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerButtonClickListener != null) {
                            headerButtonClickListener.onReferClick(v.getId());
                        }
                    }
                });

            } else {
                clReferAndEarn.setVisibility(View.GONE);
            }
            Bitmap maleProfileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.myaccount_maleprofile);
            RoundedBitmapDrawable dr =
                    RoundedBitmapDrawableFactory.create(context.getResources(), maleProfileBitmap);
            // A corner radius of half the larger side turns a square bitmap into a circle; for
            // example, 200x200 gives radius 100.
            dr.setCornerRadius(Math.max(maleProfileBitmap.getWidth(), maleProfileBitmap.getHeight()) / 2.0f);
            ivProfilePicMale.setImageDrawable(dr);
            // Reads 0 when unset. Values 1 and 2 each show one picture; any other value goes to
            // the chooser branch.
            int gender = SharedPrefUtils.getInt(context, "Gender", 0);
            ivProfilePicMale.setVisibility(View.VISIBLE);
            ivEditGender.setVisibility(View.GONE);
            if (isLeftIcon) {
                ivEditGender.setImageResource(R.drawable.ic_left_default);
            } else {
                ivEditGender.setImageResource(R.drawable.ic_select_gender);
            }

            if (gender == 1) {//1 represents male
                ivProfilePicMale.setVisibility(View.VISIBLE);
                ivProfilePicFemale.setTranslationX(0);
                ivProfilePicMale.setTranslationX(0);
                ivProfilePicFemale.setVisibility(View.GONE);
                ivEditGender.setVisibility(View.GONE);
            } else if (gender == 2) {//2 represents female
                ivProfilePicFemale.setVisibility(View.VISIBLE);
                ivProfilePicMale.setVisibility(View.GONE);
                ivProfilePicFemale.setTranslationX(0);
                ivProfilePicMale.setTranslationX(0);
                ivEditGender.setVisibility(View.GONE);
            } else {
                // Before the edit icon is tapped only the icon shows. After that, both pictures
                // show, with the prompt text in place of the name and email.
                if (!isClickedOnce) {
                    ivProfilePicMale.setVisibility(View.GONE);
                    ivProfilePicFemale.setVisibility(View.GONE);
                    ivEditGender.setVisibility(View.VISIBLE);
                } else {
                    ivProfilePicMale.setVisibility(View.VISIBLE);
                    ivProfilePicFemale.setVisibility(View.VISIBLE);
                    tvName.setText(context.getResources().getString(R.string.select_gender));
                    tvEmail.setText("");
                    ivEditGender.setVisibility(View.GONE);

                }
                // These listeners are set in both chooser states, so a picture tap works whether
                // the pictures appeared through the icon animation or through a rebind.
                ivProfilePicMale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateIcons(true);
                    }
                });
                ivProfilePicFemale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateIcons(false);
                    }
                });
            }

            ivEditGender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vw) {
                    // The icon fades out and is set to GONE when the fade ends.
                    vw.animate().alpha(0.0f).setListener(new AnimationAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            vw.setVisibility(View.GONE);
                        }
                    });
                    isClickedOnce = true;
                    // The listener is added before the pictures turn visible, so it catches the
                    // layout pass that gives them real widths and positions.
                    ivProfilePicMale.getViewTreeObserver().addOnGlobalLayoutListener(HeaderAccountViewHolder.this);
                    ivProfilePicMale.setVisibility(View.VISIBLE);
                    ivProfilePicFemale.setVisibility(View.VISIBLE);
                }
            });

        } else {
            cardViewEarning.setVisibility(View.GONE);
            viewLLHeader.setVisibility(View.VISIBLE);
            btnSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerButtonClickListener != null) {
                        headerButtonClickListener.onButtonClick(v.getId());
                    }
                }
            });

            btnSignin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerButtonClickListener != null) {
                        headerButtonClickListener.onButtonClick(v.getId());
                    }
                }
            });
        }
    }


    private void setNameAndEmail() {
        String userName = SharedPrefUtils.getPref(context).getString("user_name", "");
        String userEmail = SharedPrefUtils.getPref(context).getString("email", "");
        tvName.setText(userName);
        tvEmail.setText(userEmail);
    }


    public void setHeaderButtonOnClick(HeaderButtonClickListener headerButtonClickListener) {
        this.headerButtonClickListener = headerButtonClickListener;
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself first so the intro runs once per registration. The removal method has a
        // different name before Jelly Bean, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ivProfilePicMale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            ivProfilePicMale.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        tvName.setText(context.getResources().getString(R.string.select_gender));
        tvEmail.setText("");
        // maleX is the translation that puts the picture's centre on the parent's centre. For
        // example, parent width 400, picture width 80 and left 60 give 200 - 40 - 60 = 100; a
        // female picture at left 260 gives -100. Both start there at alpha 0.1 and animate to full
        // opacity at -x/4 (-25 and 25), so they come out of the centre and settle a little beyond
        // their laid-out spots.
        final int maleX = (parentView.getWidth() / 2) - (ivProfilePicMale.getWidth() / 2) - ivProfilePicMale.getLeft();
        final int femaleX = (parentView.getWidth() / 2) - (ivProfilePicFemale.getWidth() / 2) - ivProfilePicFemale.getLeft();

        ivProfilePicMale.setAlpha(0.1f);
        ivProfilePicFemale.setAlpha(0.1f);

        ivProfilePicMale.setTranslationX(maleX);
        ivProfilePicFemale.setTranslationX(femaleX);
        ivProfilePicMale.animate().alpha(1).translationX(-1 * maleX / 4);
        ivProfilePicFemale.animate().alpha(1).translationX(-1 * femaleX / 4);
    }



    /**
     * Commits a gender pick. The picked picture slides to the parent's centre using the same
     * formula as onGlobalLayout, and the other fades to alpha 0 and loses its click listener.
     * "Gender" is saved as 1 or 2, and "update_gender" is fired with that value. The name and
     * email replace the selection prompt.
     */
    private void animateIcons(boolean isMaleSelected) {
        if (isMaleSelected) {
            setNameAndEmail();
            ivProfilePicMale.animate().translationX((parentView.getWidth() / 2) - (ivProfilePicMale.getWidth() / 2) - ivProfilePicMale.getLeft());
            ivProfilePicFemale.animate().alpha(0);
            ivProfilePicFemale.setOnClickListener(null);
            SharedPrefUtils.setInt(context, "Gender", 1);
            EventManager.getInstance().fireEvent("update_gender", 1);
        } else {
            setNameAndEmail();
            ivProfilePicMale.setOnClickListener(null);
            ivProfilePicFemale.animate().translationX((parentView.getWidth() / 2) - (ivProfilePicFemale.getWidth() / 2) - ivProfilePicFemale.getLeft());
            ivProfilePicMale.animate().alpha(0);
            SharedPrefUtils.setInt(context, "Gender", 2);
            EventManager.getInstance().fireEvent("update_gender", 2);
        }
    }

    public interface OnGenderSelect {
        public void genderSelected();

    }
}
