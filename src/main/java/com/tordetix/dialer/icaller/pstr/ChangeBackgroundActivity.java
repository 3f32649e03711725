package com.tordetix.dialer.icaller.pstr;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tordetix.dialer.icaller.main.adapters.BackgroundAdapter;
import com.tordetix.dialer.icaller.main.backgrounds.ContactUtils;
import com.vma.icaller.screen.R;

import java.util.ArrayList;

public class ChangeBackgroundActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    FrameLayout adBar;
    AdView adView;
    Handler adHandler;

    private void loadAdBanner(FrameLayout adContainer) {

        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 121) {
                    adBar.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner));
        adView.setAdSize(AdSize.g);
        adView.setAdListener(new AdEventListener(this, adHandler));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        adContainer.addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
        System.out.println("admob called");
        Log.e("error", "admob called");
    }

    private void bindViews(ChangeBackgroundActivity changeBackgroundActivity) {
        this.recyclerView = (RecyclerView) changeBackgroundActivity.findViewById(R.id.backgroundrecycler);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected());
    }

    private ArrayList<Integer> backgroundIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        bindViews(this);

        adBar = (FrameLayout) findViewById(R.id.adBar);
        if (isNetworkAvailable()) {
            loadAdBanner(adBar);
        }
        ContactUtils.fillBackgroundIds(backgroundIds);

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(backgroundIds);
        recyclerView.setAdapter(backgroundAdapter);
    }
}
