/*
 * Supplies the main screen's pages to a ViewPager. The title array sets both the page count and
 * each page's label, and getItem builds each tab's fragment with its position and that label.
 * Because of BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed; the others
 * stop at started.
 */
package android.download.music2;

import android.download.music2.fragment.AlbumFragment;
import android.download.music2.fragment.ArtistFragment;
import android.download.music2.fragment.EqualizerFragment;
import android.download.music2.fragment.HomeFragment;
import android.download.music2.fragment.PlaylistFragment;
import android.download.music2.fragment.TrackFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The main screen's tabs, in order: Home, Playlist, Songs, Album, Artist, Equalizer.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order must match the switch in getItem. Six entries give a getCount of 6 and positions 0
     * to 5.
     */
    private static final int[] TITLES = {R.string.tab_home, R.string.tab_playlist, R.string.tab_songs,
            R.string.tab_album, R.string.tab_artist, R.string.tab_equalizer};

    public MyViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // Looked up before the switch because the first five fragments receive the title. A
        // position past 5 already fails here, in the array lookup.
        String title = getPageTitle(position).toString();
        switch (position) {
            case 0:
                return HomeFragment.newInstance(position, title);
            case 1:
                return PlaylistFragment.newInstance(position, title);
            case 2:
                return TrackFragment.newInstance(position, title);
            case 3:
                return AlbumFragment.newInstance(position, title);
            case 4:
                return ArtistFragment.newInstance(position, title);
            default:
                // Only position 5 reaches this branch, and the equalizer is given neither position
                // nor title.
                return new EqualizerFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MainApplication.context().getString(TITLES[position]);
    }
}
