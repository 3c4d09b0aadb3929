/*
 * Shows the final sign-up confirmation and, on OK, restarts the app through SplashActivity,
 * passing the teleport link from the fragment arguments as the intent data. onCreate checks that
 * the link is present. View setup then wires the button, renders the localised spam-folder hint as
 * HTML with clickable links, and styles the icon and button in a single colour.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_success;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.SplashActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.Utils;

public class SignUpSuccessFragment extends BaseFragment {

    private ImageView ivSuccessIcon;
    private Button btnOk;
    private TextView tvContactUs;

    /**
     * Set from the arguments in onCreate and never null afterwards, because onCreate throws when
     * it is missing.
     */
    private String teleportLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teleportLink = null;
        if (getArguments() != null) {
            teleportLink = getArguments().getString("ARG_TELEPORT_LINK");
        }

        // Failing here, at creation, keeps the OK handler from ever building an intent without the
        // link.
        if (teleportLink == null) {
            throw new IllegalArgumentException("Provide teleportLink as args.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        setListeners();
        init();
        applyTheme(null);
    }

    private void findViews(View view) {
        ivSuccessIcon = view.findViewById(R.id.iv_icon_done);
        btnOk = view.findViewById(R.id.btn_ok);
        tvContactUs = view.findViewById(R.id.tv_contact_us);
    }

    private void setListeners() {
        btnOk.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(teleportLink));
            // NEW_TASK combined with CLEAR_TASK clears the current task, so the splash screen
            // starts as its new root and Back cannot return to the sign-up screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
        });
    }

    private void init() {
        tvContactUs.setText(Html.fromHtml(getLocalisedString(R.string.n_check_spam_folder)));
        // Without LinkMovementMethod, the links parsed by Html.fromHtml would be drawn but would
        // not respond to taps.
        tvContactUs.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void applyTheme(GetCompanyThemeResult themes) {
        int schemeTutorialTitleColor = getResources().getColor(R.color.scheme_color_tutorial_title);
        ivSuccessIcon.setBackground(createSuccessIconBackground(schemeTutorialTitleColor));

        btnOk.setTextColor(Drawing.createColorSimpleSelector(Color.LTGRAY, Color.WHITE, Color.WHITE));
        // All four colour arguments are the same, so the button background looks alike in every
        // state the selector picks between.
        btnOk.setBackgroundDrawable(Drawing.createRectSimpleRectBgSelector(
                getActivity(),
                schemeTutorialTitleColor,
                schemeTutorialTitleColor,
                schemeTutorialTitleColor,
                schemeTutorialTitleColor,
                ThemeManager.RoundingSide.ALL));
    }

    /**
     * A plain rectangle filled with the given colour, with a corner radius from Utils.dpToPx(5),
     * used as the backdrop of the success icon.
     */
    private Drawable createSuccessIconBackground(int color) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(Utils.dpToPx(5));
        return shape;
    }
}
