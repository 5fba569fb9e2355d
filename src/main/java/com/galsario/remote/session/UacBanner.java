/*
 * Shows a full-width, top-aligned text banner inside a RelativeLayout-compatible parent. show
 * creates the banner hidden; showMessage makes it visible with text, and hide sets it back to
 * GONE. Both do nothing until show has run.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UacBanner {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private TextView   bannerView;

    public void show(Context context, ViewGroup layout) {

        // Each call builds and adds a new view; a banner from an earlier call stays in its layout
        // but is no longer reachable through this object.
        bannerView = new TextView(context);
        bannerView.setBackgroundResource(R.color.session_uac_bg);
        // Padding is 10dp left and right and 20dp top and bottom, converted to pixels for the
        // given context.
        int H_padding = ViewUtils.dpToPx(context, 10);
        int V_padding = ViewUtils.dpToPx(context, 20);
        bannerView.setPadding(H_padding, V_padding, H_padding, V_padding);
        bannerView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        bannerView.setTextColor(Color.WHITE);
        bannerView.setGravity(Gravity.CENTER);
        // The params are RelativeLayout params, so the layout passed in must accept them for the
        // top and left rules to take effect.
        final ViewGroup.LayoutParams layoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) layoutLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams) layoutLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(bannerView, layoutLayoutParams);
        bannerView.setVisibility(View.GONE);
    }

    public void showMessage(String msg) {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setText(msg);
        }
    }

    public void hide() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }
}
