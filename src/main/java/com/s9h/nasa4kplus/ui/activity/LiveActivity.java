/*
 * Lists the packages of one section, then a chosen package's movies and series, in one TileAdapter
 * grid. onCreate filters the stored or fetched packages by ACTIVITY_MODE; a tile click either
 * opens a package, which fetches its movies and then its series, or opens a details screen for a
 * title. The showingTitles flag says which list the grid rows currently mirror, and so how a tile
 * position is read. Back with titles on screen shows the packages again instead of leaving the
 * activity.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nasa4kplus.iptv.R;
import com.s9h.nasa4kplus.data.ApiClient;
import com.s9h.nasa4kplus.data.model.Movie;
import com.s9h.nasa4kplus.data.model.Package;
import com.s9h.nasa4kplus.data.model.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the home screen (ACTIVITY_MODE 2 movies, 3 series, 4 movies-series, 6 shahid, 7
 * wrestling): its packages, then a package's movies and series. Back returns to the packages.
 */
public class LiveActivity extends AppCompatActivity implements TileAdapter.OnTileClickListener {

    private int activityMode;
    /**
     * Only packages of this activity's mode, in the order the grid shows them.
     */
    private final List<Package> packages = new ArrayList<>();
    /**
     * Movies first, then series, each a Movie or Series, in the same order as the grid's rows.
     */
    private final List<Object> titles = new ArrayList<>();
    /**
     * Picks whether tile positions index packages or titles.
     */
    private boolean showingTitles = false;
    private TileAdapter adapter;

    private void showError(Exception error) {
        Toast.makeText(this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showPackages() {
        showingTitles = false;
        adapter.clear();
        for (Package p : packages) {
            adapter.add(p.name, null);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTitles() {
        // An empty package leaves the package grid and flag untouched, so the next click still
        // opens a package.
        if (titles.isEmpty()) {
            Toast.makeText(this, "This category is empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        showingTitles = true;
        adapter.clear();
        for (Object title : titles) {
            if (title instanceof Movie) {
                adapter.add(((Movie) title).title, ((Movie) title).imageUrl);
            } else {
                adapter.add(((Series) title).title, ((Series) title).imageUrl);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The series request starts only after the movies arrive, and titles change only when both
     * succeed, so a failure keeps the old titles.
     */
    private void openPackage(final Package p) {
        ApiClient.getInstance().fetchMovies(p.id, new ApiClient.MoviesListener() {
            @Override
            public void onSuccess(final List<Movie> movies) {
                ApiClient.getInstance().fetchSeries(p.id, new ApiClient.SeriesListener() {
                    @Override
                    public void onSuccess(List<Series> series) {
                        titles.clear();
                        titles.addAll(movies);
                        titles.addAll(series);
                        showTitles();
                    }

                    @Override
                    public void onError(Exception error) {
                        showError(error);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                showError(error);
            }
        });
    }

    @Override
    public void onTileClick(int position) {
        if (!showingTitles) {
            // While packages are shown, the position indexes packages, since showPackages added
            // their rows in that order.
            openPackage(packages.get(position));
            return;
        }
        Object title = titles.get(position);
        Intent intent;
        // Anything that is not a Movie is treated as a Series, as titles holds only those two.
        if (title instanceof Movie) {
            intent = new Intent(this, MovieDetailsActivity.class);
            intent.putExtra("MOVIE_ID", ((Movie) title).id);
        } else {
            intent = new Intent(this, SeriesDetailsActivity.class);
            intent.putExtra("SERIES_ID", ((Series) title).id);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (showingTitles) {
            showPackages();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = TileAdapter.showGrid(this, this);

        // Mode 2, movies, when the intent carries none.
        activityMode = getIntent().getIntExtra("ACTIVITY_MODE", 2);
        ApiClient.getInstance().fetchPackages(new ApiClient.PackagesListener() {
            @Override
            public void onSuccess(List<Package> result) {
                for (Package p : result) {
                    if (p.type == activityMode) {
                        packages.add(p);
                    }
                }
                showPackages();
            }

            @Override
            public void onError(Exception error) {
                showError(error);
            }
        }, false);
    }
}
