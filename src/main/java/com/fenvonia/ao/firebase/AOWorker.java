package com.fenvonia.ao.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvonia.ao.utils.PrefsUtils;

/**
 * Work for a push that came while the app was away: the dashboard reloads on the next resume.
 */
public class AOWorker extends Worker {

    public AOWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        PrefsUtils.setNeedUpdateDashboard(true);
        return Result.success();
    }
}
