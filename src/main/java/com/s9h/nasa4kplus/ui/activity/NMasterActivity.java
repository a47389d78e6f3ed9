/*
 * Builds a TV-style home screen with a navigation bar, a set of menu tiles and four horizontal
 * rows of movie and series posters. onCreate makes this activity the click and focus listener of
 * every tile, and gives each row an ItemAdapter over its own list. onStart then fills those lists
 * from ApiClient callbacks and calls notifyDataSetChanged. Tile clicks are routed by view id in
 * onClick to other activities, confirmation dialogs or an external app, while poster clicks go
 * through ItemHolder, which picks a details screen from MenuItem.type. The live tile reads
 * channelsStatus, which loadChannels sets once its chained package and channel fetches finish.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.R;
import com.s9h.nasa4kplus.data.ApiClient;
import com.s9h.nasa4kplus.data.LocalStore;
import com.s9h.nasa4kplus.data.model.Channel;
import com.s9h.nasa4kplus.data.model.ChannelDto;
import com.s9h.nasa4kplus.data.model.Movie;
import com.s9h.nasa4kplus.data.model.Package;
import com.s9h.nasa4kplus.data.model.Series;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the shared click and focus listener for all tiles, so adding a tile means
 * binding it in onCreate and adding a case for its id in onClick.
 */
public class NMasterActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private LinearLayout popularMoviesSection;
    private LinearLayout popularMoviesList;
    private LinearLayout popularSeriesSection;
    private LinearLayout popularSeriesList;
    /**
     * Filled once in onCreate from the stored subscription expiry string and not refreshed while
     * the activity stays alive.
     */
    private TextView expireDateText;

    /**
     * Navigation bar tiles; onClick handles each of these five ids.
     */
    private FrameLayout resetItem;
    private FrameLayout restartItem;
    private FrameLayout refreshItem;
    private FrameLayout settingsItem;
    private FrameLayout exitItem;

    /**
     * Main menu tiles; each also gets the shared focus animation in onFocusChange.
     */
    private FrameLayout radioItem;
    private FrameLayout liveItem;
    private FrameLayout moviesItem;
    private FrameLayout seriesItem;
    private FrameLayout theatersItem;
    private FrameLayout moviesSeriesItem;
    private FrameLayout netflixMoviesItem;
    private FrameLayout netflixSeriesItem;
    private FrameLayout wrestlingItem;
    private FrameLayout shahidItem;
    private FrameLayout youtubeItem;

    /**
     * Each poster row owns a RecyclerView, an ItemAdapter and a list; the adapter keeps a
     * reference to this same list, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the row without building a new adapter.
     */
    private RecyclerView latestMoviesView;
    private ItemAdapter latestMoviesAdapter;
    private List<MenuItem> latestMovies;

    private RecyclerView latestSeriesView;
    private ItemAdapter latestSeriesAdapter;
    private List<MenuItem> latestSeries;

    private RecyclerView mostWatchedMoviesView;
    private ItemAdapter mostWatchedMoviesAdapter;
    private List<MenuItem> mostWatchedMovies;

    private RecyclerView mostWatchedSeriesView;
    private ItemAdapter mostWatchedSeriesAdapter;
    private List<MenuItem> mostWatchedSeries;

    // 0 = loading, 1 = loaded, 2 = failed
    private int channelsStatus = 0;

    /**
     * Shows a dialog titled with the localized error string; used only by the YouTube tile's final
     * fallback.
     */
    private void showError(String message) {
        AppSettings.showDialog(this, getResources().getString(R.string.txt_error), message);
    }

    /**
     * Packages are fetched first, and channels are requested only inside the package success
     * callback, so status 1 needs both calls to succeed while a failure at either step sets 2. The
     * channel list itself is not kept here; only the outcome is recorded for the live tile.
     */
    private void loadChannels() {
        ApiClient.getInstance().fetchPackages(new ApiClient.PackagesListener() {
            @Override
            public void onSuccess(List<Package> packages) {
                ApiClient.getInstance().fetchChannels(new ApiClient.ChannelsCallback() {
                    @Override
                    public void onSuccess(List<Channel> channels) {
                        channelsStatus = 1;
                    }

                    @Override
                    public void onError(Exception error) {
                        channelsStatus = 2;
                    }
                }, false);
            }

            @Override
            public void onError(Exception e) {
                channelsStatus = 2;
            }
        }, false);
    }

    /**
     * Asks before refreshing; on confirm it clears both LocalStore caches before the package
     * fetch, which receives true where loadChannels passes false, and reports the result only as a
     * toast. channelsStatus is not touched here.
     */
    private void confirmRefresh() {
        AppSettings.showConfirmDialog(this, getResources().getString(R.string.txt_refresh_packages), getResources().getString(R.string.txt_refresh_packages_desc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(NMasterActivity.this, R.string.txt_updating_packages, Toast.LENGTH_SHORT).show();

                        LocalStore localStore = new LocalStore(NMasterActivity.this);
                        localStore.clearPackages();
                        localStore.clearChannels();

                        ApiClient.getInstance().fetchPackages(new ApiClient.PackagesListener() {
                            @Override
                            public void onSuccess(List<Package> packages) {
                                Toast.makeText(NMasterActivity.this, R.string.txt_packages_updated_successfully, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Exception e) {
                                Toast.makeText(NMasterActivity.this, R.string.txt_packages_updated_failed, Toast.LENGTH_SHORT).show();
                            }
                        }, true);
                    }
                }, new DialogInterface.OnClickListener() {
                    // The negative button has an empty handler, so cancelling only closes the
                    // dialog.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Shared by the tile cases that start an activity; it stays null for the cases that only
        // show a dialog.
        Intent i = null;
        switch (view.getId()) {
            // Reset clears every preference and both cached lists, then opens LoginActivity and
            // finishes this screen so Back cannot return to a home screen whose stored state is
            // gone.
            case R.id.nav_bar_item_reset:
                AppSettings.showConfirmDialog(NMasterActivity.this, getResources().getString(R.string.txt_are_you_sure), getResources().getString(R.string.txt_reset_desc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppSettings.getPrefs(NMasterActivity.this).edit().clear().apply();
                        LocalStore localStore = new LocalStore(NMasterActivity.this);
                        localStore.clearPackages();
                        localStore.clearChannels();
                        startActivity(new Intent(NMasterActivity.this, LoginActivity.class));
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                break;
            // Restart goes back through SplashActivity with IS_RESTARTED set to true and finishes
            // this instance, so the new screen is built from scratch.
            case R.id.nav_bar_item_restart:
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.putExtra("IS_RESTARTED", true);
                startActivity(intent);
                finish();
                break;
            case R.id.nav_bar_item_refresh:
                confirmRefresh();
                break;
            case R.id.nav_bar_item_settings:
                i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                break;
            case R.id.nav_bar_item_exit:
                // The exit dialog uses literal strings instead of resources; confirming finishes
                // the activity, while cancelling dismisses the dialog explicitly.
                AppSettings.showConfirmDialog(NMasterActivity.this, "Exit", "Are you sure you want to exit?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                break;
            // Opens the channel list with a fixed PARENT_CATEGORY value.
            case R.id.main_menu_item_radio:
                i = new Intent(this, ChannelsActivity.class);
                i.putExtra("PARENT_CATEGORY", 193);
                startActivity(i);
                break;
            // Live depends on the channel load state: 0 shows a wait toast, 1 opens PlayerActivity
            // in mode 1, and 2 starts loadChannels again. Each branch returns, so the break below
            // is reached only for a value outside these three.
            case R.id.main_menu_item_live:
                if (this.channelsStatus == 0) {
                    Toast.makeText(this, "Please wait, the app is downloading the channels list.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (this.channelsStatus == 1) {
                    i = new Intent(this, PlayerActivity.class);
                    i.putExtra("ACTIVITY_MODE", 1);
                    startActivity(i);
                    return;
                }

                if (this.channelsStatus == 2) {
                    Toast.makeText(this, "The app failed to download the channels list, trying again...", Toast.LENGTH_LONG).show();
                    loadChannels();
                    return;
                }
                break;
            // The movies, series, combined, wrestling and shahid tiles all open LiveActivity and
            // differ only in the ACTIVITY_MODE number they pass: 2, 3, 4, 7 and 6.
            case R.id.main_menu_item_movies:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 2);
                startActivity(i);
                break;
            case R.id.main_menu_item_series:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 3);
                startActivity(i);
                break;
            case R.id.main_menu_item_theaters:
                break;
            case R.id.main_menu_item_movies_series:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 4);
                startActivity(i);
                break;
            case R.id.main_menu_item_netflix_movies:
                break;
            case R.id.main_menu_item_netflix_series:
                break;
            case R.id.main_menu_item_wrestling:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 7);
                startActivity(i);
                break;
            case R.id.main_menu_item_shahid:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 6);
                startActivity(i);
                break;
            case R.id.main_menu_item_youtube:
                // getLaunchIntentForPackage returns null when the YouTube app is not installed, so
                // the browser intent for the web site is used instead. If starting the chosen
                // intent throws ActivityNotFoundException, the browser intent is tried; any other
                // exception shows the error dialog.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/"));
                try {
                    startActivity(launchIntent != null ? launchIntent : browserIntent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(browserIntent);
                } catch (Exception e) {
                    showError("Youtube is not installed, install it and try again");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_nmaster);

        popularMoviesSection = findViewById(R.id.popular_movies_section_sep);
        popularMoviesList = findViewById(R.id.popular_movies_list);
        popularSeriesSection = findViewById(R.id.popular_series_section_sep);
        popularSeriesList = findViewById(R.id.popular_series_list);
        expireDateText = findViewById(R.id.txt_expire_date);
        // Falls back to an empty string when no expiry date has been stored.
        expireDateText.setText(AppSettings.getPrefs(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));

        resetItem = findViewById(R.id.nav_bar_item_reset);
        restartItem = findViewById(R.id.nav_bar_item_restart);
        refreshItem = findViewById(R.id.nav_bar_item_refresh);
        settingsItem = findViewById(R.id.nav_bar_item_settings);
        exitItem = findViewById(R.id.nav_bar_item_exit);

        radioItem = findViewById(R.id.main_menu_item_radio);
        liveItem = findViewById(R.id.main_menu_item_live);
        moviesItem = findViewById(R.id.main_menu_item_movies);
        seriesItem = findViewById(R.id.main_menu_item_series);
        theatersItem = findViewById(R.id.main_menu_item_theaters);
        moviesSeriesItem = findViewById(R.id.main_menu_item_movies_series);
        netflixMoviesItem = findViewById(R.id.main_menu_item_netflix_movies);
        netflixSeriesItem = findViewById(R.id.main_menu_item_netflix_series);
        wrestlingItem = findViewById(R.id.main_menu_item_wrestling);
        shahidItem = findViewById(R.id.main_menu_item_shahid);
        youtubeItem = findViewById(R.id.main_menu_item_youtube);

        // Every tile shares this activity as its click listener; onClick tells them apart by view
        // id.
        refreshItem.setOnClickListener(this);
        resetItem.setOnClickListener(this);
        restartItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);
        radioItem.setOnClickListener(this);
        liveItem.setOnClickListener(this);
        moviesItem.setOnClickListener(this);
        seriesItem.setOnClickListener(this);
        theatersItem.setOnClickListener(this);
        moviesSeriesItem.setOnClickListener(this);
        netflixMoviesItem.setOnClickListener(this);
        netflixSeriesItem.setOnClickListener(this);
        wrestlingItem.setOnClickListener(this);
        shahidItem.setOnClickListener(this);
        youtubeItem.setOnClickListener(this);
        // The same sixteen tiles get the shared focus animation.
        for (View tile : new View[]{refreshItem, resetItem, restartItem, settingsItem, exitItem, radioItem, liveItem, moviesItem,
                seriesItem, theatersItem, moviesSeriesItem, netflixMoviesItem, netflixSeriesItem, wrestlingItem, shahidItem, youtubeItem}) {
            tile.setOnFocusChangeListener(this);
        }

        // Each row scrolls horizontally and starts with an empty list, so it shows nothing until
        // its fetch in onStart succeeds.
        latestMoviesView = findViewById(R.id.rv_latest_movies);
        latestMoviesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        latestMovies = new ArrayList<>();
        latestMoviesAdapter = new ItemAdapter(latestMovies);
        latestMoviesView.setAdapter(latestMoviesAdapter);

        latestSeriesView = findViewById(R.id.rv_latest_series);
        latestSeriesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        latestSeries = new ArrayList<>();
        latestSeriesAdapter = new ItemAdapter(latestSeries);
        latestSeriesView.setAdapter(latestSeriesAdapter);

        mostWatchedMoviesView = findViewById(R.id.rv_most_watched_movies);
        mostWatchedMoviesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mostWatchedMovies = new ArrayList<>();
        mostWatchedMoviesAdapter = new ItemAdapter(mostWatchedMovies);
        mostWatchedMoviesView.setAdapter(mostWatchedMoviesAdapter);

        mostWatchedSeriesView = findViewById(R.id.rv_most_watched_series);
        mostWatchedSeriesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mostWatchedSeries = new ArrayList<>();
        mostWatchedSeriesAdapter = new ItemAdapter(mostWatchedSeries);
        mostWatchedSeriesView.setAdapter(mostWatchedSeriesAdapter);
    }

    /**
     * The focused tile is lifted to z 100 and scaled by 1.2 so it draws above its neighbours, and
     * it is put back to z 0 and scale 1 when focus leaves; for example, a 200 px tile appears 240
     * px wide while focused.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setZ(100);
            view.setScaleX(1.2f);
            view.setScaleY(1.2f);
        } else {
            view.setZ(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }

    /**
     * One poster entry. type chooses the details screen in ItemHolder.onClick: 2 opens movie
     * details, 3 opens series details, and any other value does nothing. source holds the Movie or
     * Series object for the latest rows and stays null for the most-watched rows.
     */
    class MenuItem {
        public int id;
        public String title;
        public String imageUrl;
        public int type;

        public Object source;
    }

    /**
     * Uses the raw Adapter type, so onBindViewHolder has to cast; the cast holds because
     * createItemView always returns an ItemHolder. viewType is ignored and every row uses one
     * layout.
     */
    class ItemAdapter extends RecyclerView.Adapter {
        private List<MenuItem> items;

        public ItemAdapter(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemHolder) holder, position);
        }

        public void bindItem(ItemHolder holder, int position) {
            holder.bind(position, items.get(position));
        }

        public ItemHolder createItemView(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false lets the view take the parent's
            // layout params while RecyclerView attaches it itself.
            LayoutInflater inflater = (LayoutInflater) NMasterActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_item_nmaster_activity_items, parent, false);
            return new ItemHolder(view);
        }
    }

    /**
     * Clicks and focus are caught on the inner holder frame, but the focus effect scales the whole
     * item view and shows the title only while the poster is focused.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout holder;
        private ImageView image;
        private TextView titleView;

        private MenuItem item;
        private int position;

        public ItemHolder(View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.holder);
            image = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);

            holder.setOnClickListener(this);
            // The title is GONE whenever the poster is unfocused, so titles appear one at a time,
            // on the focused poster only.
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) {
                        itemView.setZ(100);
                        itemView.setScaleX(1.2f);
                        itemView.setScaleY(1.2f);
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setZ(0);
                        itemView.setScaleX(1f);
                        itemView.setScaleY(1f);
                        titleView.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * The image is loaded only when imageUrl is non-empty. An empty or null imageUrl clears the image.
         */
        public void bind(int position, MenuItem item) {
            // The holder is recycled across positions, so the item stored here is whatever was
            // bound last, and that is what onClick uses.
            this.position = position;
            this.item = item;
            this.titleView.setText(item.title);
            if (item.imageUrl != null && item.imageUrl.length() > 0) {
                Picasso.get().load(item.imageUrl).into(image);
            } else {
                // Cancelling matters because holders are reused: a load still pending for the
                // previous item could otherwise finish into this ImageView after it has been
                // rebound to an item without an image.
                Picasso.get().cancelRequest(image);
                image.setImageResource(0);
            }
        }

        @Override
        public void onClick(View view) {
            Intent i = null;
            // Reads the type of the item from the last bind; 2 sends MOVIE_ID and 3 sends
            // SERIES_ID, both taken from item.id.
            switch (item.type) {
                case 2:
                    i = new Intent(NMasterActivity.this, MovieDetailsActivity.class);
                    i.putExtra("MOVIE_ID", item.id);
                    break;
                case 3:
                    i = new Intent(getApplicationContext(), SeriesDetailsActivity.class);
                    i.putExtra("SERIES_ID", item.id);
                    break;
                default:
                    return;
            }
            NMasterActivity.this.startActivity(i);
        }
    }

    /**
     * Marks that the one-time loads have run for this instance. onStart runs again every time the
     * screen becomes visible, for example after returning from a details screen, and this flag
     * keeps those repeats from reloading the latest rows and the channels. The field is not saved,
     * so a recreated activity loads everything again.
     */
    boolean started = false;

    @Override
    protected void onStart() {
        super.onStart();

        if (!started) {
            started = true;

            // Get latest movies
            ApiClient.getInstance().fetchMovies(-2, new ApiClient.MoviesListener() {
                @Override
                public void onSuccess(List<Movie> result) {
                    latestMovies.clear();
                    if (result.size() == 0) Toast.makeText(NMasterActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    for(Movie m : result) {
                        Log.e("MOVIE_ID", "" + m.id);
                        MenuItem i = new MenuItem();
                        i.id = m.id;
                        i.title = m.title;
                        i.imageUrl = m.imageUrl;
                        i.type = 2;
                        i.source = m;
                        latestMovies.add(i);
                    }
                    latestMoviesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception error) {

                }
            });

            // Get latest series
            ApiClient.getInstance().fetchSeries(-2, new ApiClient.SeriesListener() {
                @Override
                public void onSuccess(List<Series> result) {
                    latestSeries.clear();
                    if (result.size() == 0) Toast.makeText(NMasterActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    for(Series m : result) {
                        MenuItem i = new MenuItem();
                        i.id = m.id;
                        i.title = m.title;
                        i.imageUrl = m.imageUrl;
                        i.type = 3;
                        i.source = m;
                        latestSeries.add(i);
                    }
                    latestSeriesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception error) {

                }
            });

            // Channels are requested only on the first start; later attempts come from a live-tile
            // click while the status is 2.
            loadChannels();
        }

        // Get most watched movies
        ApiClient.getInstance().fetchChannelDtos(2, new ApiClient.ChannelDtosCallback() {
            @Override
            public void onSuccess(List<ChannelDto> result) {
                mostWatchedMovies.clear();
                for(ChannelDto m : result) {
                    MenuItem i = new MenuItem();
                    // contentId, not any other id of the DTO, becomes the id that ItemHolder sends
                    // as MOVIE_ID or SERIES_ID.
                    i.id = m.contentId;
                    i.title = m.title;
                    i.imageUrl = m.imageUrl;
                    i.type = 2;
                    mostWatchedMovies.add(i);
                }
                mostWatchedMoviesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception error) {

            }
        });

        // Get most watched series
        ApiClient.getInstance().fetchChannelDtos(3, new ApiClient.ChannelDtosCallback() {
            @Override
            public void onSuccess(List<ChannelDto> result) {
                mostWatchedSeries.clear();
                for(ChannelDto m : result) {
                    MenuItem i = new MenuItem();
                    i.id = m.contentId;
                    i.title = m.title;
                    i.imageUrl = m.imageUrl;
                    i.type = 3;
                    mostWatchedSeries.add(i);
                }
                mostWatchedSeriesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception error) {

            }
        });
    }
}
