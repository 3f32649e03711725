package com.tordetix.dialer.icaller.pstr.contact;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.vma.icaller.screen.R;

/**
 * Xiaomi (MIUI) phones stop apps from starting on their own: this screen tells the user so
 * and opens MIUI's autostart settings, where the app can be allowed.
 */
public class XiaomiSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaomi_settings);

        findViewById(R.id.xiaomi_autostart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }
}
