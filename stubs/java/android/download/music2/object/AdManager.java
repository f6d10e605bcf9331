package android.download.music2.object;

/**
 * Stand-in for the ad network, which is not part of this build: it shows no ads and only logs
 * what the app asks of it.
 */
public class AdManager {
    private int posBanner = 0;

    public void showBanner(boolean show) {
        System.out.println("AdManager: banner " + (show ? "shown" : "hidden") + " at " + posBanner);
    }

    public void setPosBanner(int pos) {
        posBanner = pos;
    }

    public void showNativeAds() {
        System.out.println("AdManager: native ads");
    }

    public void showInterstitial() {
        System.out.println("AdManager: interstitial");
    }
}
