/*
 * Hosts the drawer-based main screen and swaps three content fragments (home search, search,
 * saved) into one frame. It relays playback progress and stop events from PlaybackActivity to
 * whichever of those fragments exist. showTab is the only path for switching content: a repeat of
 * the current tab only pops the back stack on home, while each real switch builds a fresh
 * fragment, stops playback and, for the non-home tabs, shows an ad. Back presses close the drawer
 * first, then pop the back stack, then open the exit dialog. Ads start only after remote
 * configuration has been fetched, whether the fetch succeeds or fails.
 */
package com.veltalor.ringrussian;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.fragment.LocalFragment;
import com.veltalor.ringrussian.fragment.SearchFragment;
import com.veltalor.ringrussian.fragment.SearchFragment2;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.MediaUtils;

import loveplayer.ads.dialog.ExitDialog;
import loveplayer.ads.dialog.ShareDialog;
import loveplayer.ads.listener.ConfigListener;
import loveplayer.ads.util.AdsLauncher;
import loveplayer.ads.util.RemoteConfig;

public class MainActivity extends PlaybackActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private SearchFragment homeFragment;
    private SearchFragment2 searchFragment;
    private LocalFragment savedFragment;
    private ExitDialog adDialog;

    /**
     * These ids are used as case labels in showTab's switch, so they must stay compile-time
     * constants.
     */
    private final int homeTab = 0;
    private final int searchTab = 1;
    private final int saveTab = 2;
    /**
     * -1 matches no tab, so the first showTab(homeTab) call from onCreate always builds the home
     * fragment.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initDrawer();
        // This must follow initDrawer, because showTab uses the toolbar and fragmentManager
        // assigned there.
        showTab(homeTab);
        // The home entry is checked by position 0, so the drawer menu's first item is expected to
        // be home.
        navigationView.getMenu().getItem(0).setChecked(true);
        initAds();
        initExitDialogAndAds();
        MediaUtils.updateBadge(this, 1);
    }

    private void initDrawer() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState after the listener is added aligns the toolbar's drawer icon with the drawer's
        // current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            popFragment();
        } else {
            // adDialog is built during onCreate, so a back press on the root screen always finds
            // it.
            adDialog.open();
        }
    }

    private void initExitDialogAndAds() {
        adDialog = new ExitDialog(this, ExitDialog.Type.TYPE_1);
        // Both callbacks run the same steps, so ads start with whatever RemoteConfig.apply yields,
        // whether the fetch succeeded or not.
        RemoteConfig.fetch(this, new ConfigListener() {
            @Override
            public void onSuccess() {
                RemoteConfig.apply(MainActivity.this);
                AdsLauncher.prepare(MainActivity.this);
                AdsLauncher.start(MainActivity.this);
                loadAd();
            }

            @Override
            public void onFailure() {
                RemoteConfig.apply(MainActivity.this);
                AdsLauncher.prepare(MainActivity.this);
                AdsLauncher.start(MainActivity.this);
                loadAd();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_search: {
                showTab(searchTab);
                item.setChecked(true);
                break;
            }
            case R.id.nav_home: {
                showTab(homeTab);
                item.setChecked(true);
                break;
            }
            case R.id.nav_save: {
                showTab(saveTab);
                item.setChecked(true);
                break;
            }
            case R.id.nav_share: {
                (new ShareDialog(this, ShareDialog.Type.TEXT, getString(R.string.application_url) + getPackageName())).show();
                break;
            }
            case R.id.nav_rate: {
                MediaUtils.openMarket(context, getPackageName());
                break;
            }
        }
        // The drawer closes for every item, including share and rate, which leave the current tab
        // unchanged.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showTab(int tab) {
        // Repeating the current tab rebuilds nothing. On home it pops one back-stack entry,
        // returning from nested content.
        if (tab != currentTab) {
            currentTab = tab;
            transaction = fragmentManager.beginTransaction();
            switch (currentTab) {
                case homeTab: {
                    toolbar.setTitle(getString(R.string.app_name));
                    // The field now points at the new instance, so progress updates and
                    // clearSelection reach the fragment actually shown.
                    homeFragment = new SearchFragment();
                    transaction.replace(R.id.content_frame, homeFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();
                    // Stopping here also clears the selected rows in every fragment still
                    // referenced, through this class's stopPlayback override.
                    stopPlayback();
                    break;
                }
                case searchTab: {
                    toolbar.setTitle(getString(R.string.action_search));
                    searchFragment = new SearchFragment2();
                    // One pending back-stack entry is popped before the replace, so the new tab is
                    // not left beneath a pushed entry.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        popFragment();
                    }
                    transaction.replace(R.id.content_frame, searchFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();
                    stopPlayback();
                    // Only the search and saved tabs show an ad when switched to; home does not.
                    showAd();
                    break;
                }
                case saveTab: {
                    toolbar.setTitle(getString(R.string.action_save));
                    savedFragment = new LocalFragment();
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        popFragment();
                    }
                    transaction.replace(R.id.content_frame, savedFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();
                    stopPlayback();
                    showAd();
                    break;
                }
                default:
                    break;
            }
        } else {
            if (currentTab == homeTab && fragmentManager.getBackStackEntryCount() > 0) {
                popFragment();
            }
        }
    }

    public void popFragment() {
        fragmentManager.popBackStack();
    }

    @Override
    protected void onPlaybackProgress(int duration, int progress) {
        super.onPlaybackProgress(duration, progress);
        // Progress goes to every fragment created so far, not only the visible one. The null
        // checks cover tabs that were never opened.
        if (homeFragment != null)
            homeFragment.updateProgress(duration, progress);

        if (savedFragment != null)
            savedFragment.updateProgress(duration, progress);

        if (searchFragment != null)
            searchFragment.updateProgress(duration, progress);
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // The base stop runs first, so state is already Idle when the fragments clear their
        // selected rows.
        if (homeFragment != null)
            homeFragment.clearSelection();

        if (savedFragment != null)
            savedFragment.clearSelection();

        if (searchFragment != null)
            searchFragment.clearSelection();
    }

    /**
     * The track is parcelled under "Data", the key DetailActivity reads, and an ad is shown after
     * the launch.
     */
    public void openDetail(Track track) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("Data", track);
        startActivity(intent);
        showAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The base call may ask for the write-settings permission next. Once storage access is
        // granted while the saved tab is shown, its list reloads; other tabs are left as they are.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasPermissions()) {
            if (currentTab == saveTab) {
                if (savedFragment != null) {
                    savedFragment.loadSongs();
                }
            }
        }
    }
}
