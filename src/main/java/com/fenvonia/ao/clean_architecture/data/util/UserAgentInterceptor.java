/*
 * Sets one fixed User-Agent header on every outgoing request. The string is built once in the
 * constructor from the app name resource, a version label, the Android release and the device
 * name, so a usable Context is needed at construction and later requests reuse the same value.
 */
package com.fenvonia.ao.clean_architecture.data.util;

import android.content.Context;
import android.os.Build;

import com.fenvonia.ao.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private Context context;

    private final String deviceInfo;

    public UserAgentInterceptor(Context context) {
        this.context = context;
        deviceInfo = createDeviceInfo();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing User-Agent rather than adding a second one.
        Request newRequest = chain.request().newBuilder()
                .header("User-Agent", deviceInfo)
                .build();
        return chain.proceed(newRequest);
    }

    private String createDeviceInfo() {
        String osVersion = Build.VERSION.RELEASE;
        String myModel = getDeviceName();

        return String.format("%s/%s (Android %s; %s)", context.getString(R.string.app_name), "6.7.0", osVersion, myModel);
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "abc" with model "abc X1" gives "abc X1",
        // while "abc" with "XY-1" gives "Abc XY-1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            StringBuilder capitalizedModel = new StringBuilder(manufacturer);
            capitalizedModel.setCharAt(0,
                                       Character.toUpperCase(capitalizedModel.charAt(0)));

            return capitalizedModel.toString() + " " + model;
        }
    }
}
