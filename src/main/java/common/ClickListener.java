package common;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.solsarex.port.GameActivity;
import com.solsarex.port.LauncherActivity;

/**
 * The launcher's taps: 0 PLAY, 1 the status line, 2 Licenses, 3 Send log, 4 the "Created by" link,
 * 5 the group link. As a Runnable it starts the game once PLAY's DLC check is done.
 */
public class ClickListener implements View.OnClickListener, Runnable {

    public static final String GROUP_URL = "https://group.example/hayato_ports";
    public static final String CHANNEL_URL = "https://youtube.example/@hayato";
    public static final String LICENSES = "Launcher: made by Hayato for this port.\n\n"
        + "AMD FidelityFX Super Resolution and Frame Generation: MIT License, "
        + "Copyright (c) Advanced Micro Devices, Inc. Permission is hereby granted, free of charge, to any person "
        + "obtaining a copy of this software, to deal in it without restriction, provided the copyright notice "
        + "and this permission notice are included. The software is provided \"as is\", without warranty of any kind.\n\n"
        + "Game data is not included: it comes from your own copy of the game.";

    public final LauncherActivity activity;
    public final int kind;

    public ClickListener(LauncherActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                if (!Environment.isExternalStorageManager()
                    || LauncherActivity.xexSizeClass(activity.prefs.getString("gameDirectory", null)) != 0) {
                    activity.requestStorageAccess();
                    return;
                }
                activity.writeConfig();
                activity.spinnerView.setVisibility(View.VISIBLE);
                activity.ensureDlcInstalled(this);
                break;
            case 1:
                activity.requestStorageAccess();
                break;
            case 2:
                activity.createDialogBuilder().setTitle("Licenses").setMessage(LICENSES).setPositiveButton("OK", null).show();
                break;
            case 3:
                activity.sendLog(false);
                break;
            case 4:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_URL)));
                break;
            case 5:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GROUP_URL)));
                break;
        }
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, GameActivity.class));
        activity.spinnerView.setVisibility(View.INVISIBLE);
    }
}
