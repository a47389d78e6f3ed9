/*
 * Shows the channels of one category in a three-column grid and opens the player for the channel
 * the user taps. onCreate reads the category id from the launching intent and attaches an adapter
 * over an empty list. onStart then loads the channels, so the list is fetched again each time the
 * screen becomes visible. Loaded data goes into the shared channels field, which the adapter and
 * view holders read directly by position, and the adapter is notified after each load.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nasa4kplus.iptv.R;
import com.s9h.nasa4kplus.data.ApiClient;
import com.s9h.nasa4kplus.data.model.Channel;
import com.s9h.nasa4kplus.data.model.ChannelDto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelsActivity extends AppCompatActivity {

    /**
     * Backing list shared by the adapter and every view holder, which index into it by adapter
     * position. A change to it must be followed by notifyDataSetChanged before the grid reads it
     * again.
     */
    private List<Channel> channels;
    /**
     * Read once from the PARENT_CATEGORY extra, defaulting to 0. It chooses the fetch path in
     * loadChannels and is passed to the player as CATEGORY_ID.
     */
    private int categoryId;

    private RecyclerView channelsRecycler;
    private ChannelsAdapter channelsAdapter;

    /**
     * Position is the grid index and channelId the id of the channel at that index. Both go to
     * PlayerActivity as extras, together with the current category id.
     */
    private void openPlayer(int position, int channelId){

        Intent playerScreenIntent = new Intent(this, PlayerActivity.class);
        playerScreenIntent.putExtra("CATEGORY_ID", categoryId);
        playerScreenIntent.putExtra("CHANNEL_ID", channelId);
        playerScreenIntent.putExtra("CHANNEL_POS", position);

        startActivity(playerScreenIntent);
    }

    /**
     * Has two paths. For category id -5, the list is cleared and refilled in place from
     * fetchChannelDtos(1, ...), and each DTO is wrapped in a Channel built from its content id,
     * title, image url and url plus fixed values. Any other id replaces the list object with the
     * fetchChannels result.
     */
    private void loadChannels(int categoryId){

        if(categoryId == -5){
            // Cleared before the fetch so the DTO results are appended to an empty list rather
            // than onto channels left from an earlier onStart.
            channels.clear();
            ApiClient.getInstance().fetchChannelDtos(1, new ApiClient.ChannelDtosCallback() {
                @Override
                public void onSuccess(List<ChannelDto> channelDtos) {
                    for (ChannelDto channelDto : channelDtos){
                        Channel channel = new Channel(channelDto.contentId,
                                channelDto.title,
                                channelDto.imageUrl,
                                -1,
                                channelDto.url,
                                0,
                                true
                        );
                        channels.add(channel);
                    }
                    // Needed because the list was changed in place; the adapter keeps no copy and
                    // reads the field directly.
                    channelsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {
                    // Concatenating with "" turns a null exception message into the text "null"
                    // instead of passing null to makeText.
                    Toast.makeText(ChannelsActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // Returning here keeps the regular category fetch from also running and replacing the
            // list just filled.
            return;
        }
        ApiClient.getInstance().fetchChannels(categoryId, new ApiClient.ChannelsCallback() {
            @Override
            public void onSuccess(List<Channel> channels) {
                // Replaces the field itself rather than copying into it. The adapter reads the
                // field on every call, so the new list takes effect with the notify below.
                ChannelsActivity.this.channels = channels;
                channelsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(ChannelsActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Raw adapter with no data of its own: the item count and binding both go through the
     * activity's channels field, and every row is a ChannelViewHolder.
     */
    class ChannelsAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because inflateHolder is the only source of holders and always
            // creates ChannelViewHolder instances.
            bindChannel((ChannelViewHolder)viewHolder, position);
        }

        public void bindChannel(ChannelViewHolder holder, int position) {
            holder.bind(position);
        }

        public ChannelViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false so the RecyclerView attaches the item itself, while the item
            // still gets layout params suited to the parent.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.nchannels_activity_channels_list_item, viewGroup, false);
            return new ChannelViewHolder(v);
        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private RoundedImageView image;
        private TextView nameView;
        private LinearLayout holder;

        /**
         * Set on each bind so the click handler can find the channel. When a holder is recycled,
         * this is overwritten with the new row's position.
         */
        private int position;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);

            image = itemView.findViewById(R.id.img_item);
            nameView = itemView.findViewById(R.id.txt_item_name);

            holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            final Channel channel = channels.get(position);
            nameView.setText(channel.name);
            // A null or empty logo goes to the else branch, so a channel without a logo never
            // starts an image load.
            if(channel.logo != null && channel.logo.length() > 0){
                Picasso.get()
                .load(channel.logo)
                .into(image);
            }else{
                // Matters for recycled holders: a load started for the previous channel could
                // otherwise finish later and show its logo here. Resource 0 then clears the image.
                Picasso.get().cancelRequest(image);
                image.setImageResource(0);
            }
        }

        @Override
        public void onClick(View view) {
            // Looks up the channel when the click happens, so the id comes from whatever list the
            // field holds at that moment.
            openPlayer(position, channels.get(position).id);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        channelsRecycler = findViewById(R.id.rv_channels);
        channelsAdapter = new ChannelsAdapter();
        channels = new ArrayList<>();

        channelsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        channelsRecycler.setAdapter(channelsAdapter);

        // An absent extra yields 0, which takes the regular fetchChannels path.
        categoryId = getIntent().getIntExtra("PARENT_CATEGORY", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate refetches the channels whenever the activity
        // returns to the foreground.
        loadChannels(categoryId);
    }
}
