package com.mivatia.service;

import android.content.Context;

import androidx.work.i;
import androidx.work.k;
import androidx.work.o;

import com.mivatia.settings.AppPreferences;

import java.util.concurrent.TimeUnit;

public class NetworkRestarter {

    public static void schedule(final Context context) {
        AppPreferences p = new AppPreferences(context);
        // Repeats NotiWork every getSyncInterval() minutes, with the CONNECTED constraint value.
        // The interval unit is fixed to minutes here.
        k request =
                new k.a_2(NotiWork.class, p.getSyncInterval(), TimeUnit.MINUTES)
                        .a(new androidx.work.c.a_2()
                                .a(i.CONNECTED)
                                .a())
                        .e();

        o.a(context).a();
        o.a(context).a(request);
    }
}
