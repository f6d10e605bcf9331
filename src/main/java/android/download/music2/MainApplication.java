package android.download.music2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.download.music2.network.EcoSystem;

import com.google.gson.Gson;

/**
 * The application: the static instance, the shared Gson and SharedPreferences, and the EcoSystem
 * that is created when the app starts.
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    public static Gson gson = new Gson();
    public EcoSystem ecoSystem;

    public static MainApplication context() {
        return instance;
    }

    public static Gson gson() {
        return gson;
    }

    public static SharedPreferences getPref(String name) {
        return instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because EcoSystem reads its preferences through context().
        instance = this;
        ecoSystem = new EcoSystem();
    }
}
