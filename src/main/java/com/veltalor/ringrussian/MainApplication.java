/*
 * Sets process-wide configuration at app start: it turns off ads debug mode, then fills the shared
 * Constants fields with the base URL, request parameter names, a fixed User-Agent header and the
 * key values read by the network code. Cipher.initKey runs before every decodeString call because
 * the decoding depends on it.
 */
package com.veltalor.ringrussian;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.Cipher;
import com.veltalor.ringrussian.f.Constants;

import java.util.HashMap;

import loveplayer.ads.base.AdsApplication;
import loveplayer.ads.config.AdsConfig;

public class MainApplication extends AdsApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AdsConfig.debug = false;
        Cipher.initKey(this);
        Constants.baseUrl = Cipher.decodeString(Cipher.readSoundRaw(this));
        Constants.paramOne = "time";
        Constants.paramTwo = "pk";
        Constants.paramThree = "type";
        Constants.requestHeaders = new HashMap<String, String>();
        Constants.requestHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1");
        Constants.keyName = Cipher.decodeString(getString(R.string.fun).getBytes());
        Constants.defaultKey = Cipher.decodeString(getString(R.string.code).getBytes());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install in attachBaseContext loads the secondary dex files before onCreate
        // runs.
        MultiDex.install(base);
    }
}
