/*
 * Shows one title's details fetched from the app server by id. onCreate sends the request mode and
 * the id extra named by three protected fields, then fills the title, description and image from
 * the object under responseKey. A subclass changes those fields in its constructor; Java runs the
 * field initializers here before that constructor body, so the subclass values are in place by the
 * time onCreate reads them. Any failure, including a reply without that object, ends in an error
 * dialog.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nasa4kplus.iptv.ApiClient;
import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.R;
import com.network.error.ApiError;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/** The title, image and description of MOVIE_ID, asked of the app server. */
public class MovieDetailsActivity extends AppCompatActivity {

    // What SeriesDetailsActivity changes to show a series instead
    protected String requestMode = "movie";
    protected String responseKey = "movie";
    protected String idExtra = "MOVIE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        final ImageView image = findViewById(R.id.image);
        final TextView titleView = findViewById(R.id.title);
        final TextView descriptionView = findViewById(R.id.txt_description);

        JSONObject params = new JSONObject();
        try {
            params.put("mode", requestMode);
            // An intent without the extra sends id 0.
            params.put("id", getIntent().getIntExtra(idExtra, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().request(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject details = response.optJSONObject(responseKey);
                if (details == null) {
                    // A reply without the expected object is routed to the error path, with the
                    // whole reply as the dialog's text.
                    onError(new ApiError(200, "Invalid response", response.toString()));
                    return;
                }
                titleView.setText(details.optString("title"));
                descriptionView.setText(details.optString("description"));
                // An empty or missing image leaves the ImageView as the layout set it.
                if (details.optString("image").length() > 0) {
                    Picasso.get().load(details.optString("image")).into(image);
                }
            }

            @Override
            public void onError(ApiError error) {
                // Shows the description, not the message, e.g. the error body or the exception
                // text.
                AppSettings.showDialog(MovieDetailsActivity.this, getResources().getString(R.string.txt_error), error.getDescription());
            }
        });
    }
}
