/*
 * Shows a config's promoted apps as a swipeable card dialog and reports its events to an
 * OnNativeAdCardListener. The constructor takes the list from the config. onCreate builds the
 * views, the pager and the callbacks. show raises the static showing flag, and the dismiss
 * listener lowers it again and releases the adapter. Selecting a page rewrites every ad's
 * isCurrentItem so only that page is flagged. A card click opens the ad's link first and then
 * tells the listener.
 */
package com.ixtafen.ad.card.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.ad.card.R;
import com.ixtafen.ad.card.adapter.CardPagerAdapter;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.card.listener.OnNativeAdCardListener;

import java.util.List;

/**
 * The card dialog: a pager of the promoted apps under the card title, whose button opens the app's
 * link (or its store page); the close button appears after closeStartDelay.
 */
public class NativeAdCardDialog extends Dialog {
    /** True while a card is on screen, so a recreated activity knows to show it again. */
    public static boolean mSaveInstanceShowing = false;

    private final ConfigInfo configInfo;
    /**
     * This is the same list object as configInfo.adList, so the isCurrentItem flags set on a page
     * change are also seen through the config.
     */
    private final List<AdInfo> adList;
    private CardPagerAdapter adapter;
    /**
     * Set it before show, or onShow is not heard. The other callbacks read this field when they
     * fire, so they use whatever listener is set at that moment.
     */
    private OnNativeAdCardListener listener;

    public NativeAdCardDialog(@NonNull Context context, ConfigInfo configInfo) {
        super(context);
        this.configInfo = configInfo;
        this.adList = configInfo.adList;
    }

    public void setOnNativeAdCardListener(OnNativeAdCardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nac_dialog_layout);
        // Outside touches don't dismiss, so the delayed close button is the visible way out.
        setCanceledOnTouchOutside(false);
        TextView title = findViewById(R.id.tvCardTitle);
        title.setText(configInfo.title);
        View close = findViewById(R.id.ivClose);
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(v -> dismiss());
        // INVISIBLE keeps the button's space in the layout. For example, closeStartDelay 3000
        // shows it after 3 s, and a delay of 0 or less posts it at once.
        close.postDelayed(() -> close.setVisibility(View.VISIBLE), configInfo.closeStartDelay);

        adapter = new CardPagerAdapter(adList, configInfo);
        adapter.setOnClickListener((holder, adInfo, pos) -> {
            openLink(adInfo);
            if (listener != null) listener.onAdClick(adInfo);
        });
        ViewPager2 pager = findViewById(R.id.vpCards);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Each ad is flagged by whether it is the selected page. For example, position 2
                // of 4 sets only the third ad true. The full rebind then lets every card redraw
                // for the new current one.
                for (int i = 0; i < adList.size(); i++) adList.get(i).isCurrentItem = i == position;
                adapter.notifyDataSetChanged();
                if (listener != null) listener.onAdSelect(adList.get(position));
            }
        });
        // However the dialog closes, this lowers the recreation flag, frees the adapter and
        // reports onClose once for that dismissal.
        setOnDismissListener(d -> {
            mSaveInstanceShowing = false;
            adapter.onDestroy();
            if (listener != null) listener.onClose();
        });
    }

    @Override
    public void show() {
        super.show();
        // Set only after super.show returns, so the flag is raised once the window is up.
        mSaveInstanceShowing = true;
        if (listener != null) listener.onShow();
    }

    private void openLink(AdInfo adInfo) {
        // A null or empty link falls back to the store page built from the ad's pkg.
        String link = adInfo.link != null && !adInfo.link.isEmpty()
                ? adInfo.link : "https://play.google.com/store/apps/details?id=" + adInfo.pkg;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Lets the view intent start even when getContext() is not an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the link, only the trace is printed and nothing opens. The
            // click listener still hears onAdClick afterward.
            e.printStackTrace();
        }
    }
}
