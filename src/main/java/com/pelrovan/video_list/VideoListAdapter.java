/*
 * Builds every row of the video list in code from AdStore's parallel lists. Each row holds the ad
 * image, an arrow icon, the title, the message and two buttons. The count comes from titles while
 * getView also indexes intents and messages at the same position, so those lists must stay the
 * same length. convertView is never reused, so each getView call builds a fresh row. It hands
 * image loading to AdImageLoader and ArrowLoader with the row position, and attaches a click
 * listener per button.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.video_list.archive_video.ArrowLoader;

public class VideoListAdapter extends ArrayAdapter {

    final MainActivity activity;
    Context context;

    public VideoListAdapter(MainActivity activity, Context context) {
        // AdStore.adIds is passed as the backing list, but getCount and getView read other AdStore
        // lists directly.
        super(context, android.R.layout.simple_list_item_1, AdStore.adIds);
        this.activity = activity;

        this.context = context;
    }

    @Override
    public int getCount() {
        return AdStore.titles.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Sizes come from the screen minus 15 px. For a 1080x1920 display, screenSize = min(1065,
        // 1905) = 1065 and imageSize = 355. Buttons are then 315x147, the button row is 660 wide,
        // the title is 695 wide, the text block is 624 wide and the arrow is 71 px square.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels - 15;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels - 15;
        int screenSize = 0;
        if (screenWidth < screenHeight) {
            screenSize = screenWidth;
        } else {
            screenSize = screenHeight;
        }
        int imageSize = screenSize / 3;
        LinearLayout rel = new LinearLayout(this.context);
        rel.setOrientation(LinearLayout.HORIZONTAL);
        rel.setHorizontalGravity(Gravity.RIGHT);
        rel.setVerticalGravity(Gravity.CENTER_VERTICAL);

        // The row spans the usable width and is exactly imageSize tall.
        rel.setLayoutParams(new AbsListView.LayoutParams(screenWidth, imageSize));


        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageSize - 5, imageSize - 5);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ImageView imv = new ImageView(activity.getApplicationContext());


        imv.setLayoutParams(imageParams);
        // The view starts with a system drawable; AdImageLoader receives the view and position.
        imv.setImageResource(android.R.drawable.progress_horizontal);

        new AdImageLoader(this.context, imv, position);


        View separator = new View(activity.getApplicationContext());
        RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(10, 10);
        separatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        separatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        separator.setLayoutParams(separatorParams);

        int buttonHeight = imageSize / 2 - 30;
        int buttonWidth = screenSize / 3 - 40;
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        final Button downloadButton = new Button(activity.getApplicationContext());
        // The label follows the same exist check that DownloadClickListener uses to choose between
        // downloading and playing.
        if (!activity.exist(AdStore.intents.get(position))) {
            downloadButton.setText("دانلود");
        } else {
            downloadButton.setText("پخش");
        }
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setLayoutParams(buttonLayoutParams);


        final Button playOnline = new Button(activity.getApplicationContext());
        playOnline.setText("پخش آنلاین");
        playOnline.setGravity(Gravity.CENTER);
        // Both buttons share one LayoutParams instance, so a change to it affects both.
        playOnline.setLayoutParams(buttonLayoutParams);


        // Each listener captures this row's position, which indexes AdStore's lists when clicked.
        downloadButton.setOnClickListener(new DownloadClickListener(this, downloadButton, position, playOnline));
        playOnline.setOnClickListener(new OnlinePlayClickListener(this, position));

        LinearLayout buttons = new LinearLayout(activity.getApplicationContext());
        LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(buttonWidth * 2 + 30, buttonHeight);
        buttons.setGravity(Gravity.CENTER);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setLayoutParams(buttonsLayoutParams);


        LinearLayout titleMessageLayout = new LinearLayout(this.context);
        titleMessageLayout.setOrientation(LinearLayout.VERTICAL);
        titleMessageLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        titleMessageLayout.setHorizontalGravity(Gravity.RIGHT);

        RelativeLayout.LayoutParams titleMessageLayoutParams = new RelativeLayout.LayoutParams(screenWidth - imageSize - 15 - imageSize / 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleMessageLayout.setLayoutParams(titleMessageLayoutParams);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(screenWidth - imageSize - 15, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView title = new TextView(activity.getApplicationContext());
        title.setGravity(Gravity.RIGHT);
        title.setTextSize(20);
        title.setLayoutParams(titleParams);


        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(screenWidth - imageSize - 15, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView message = new TextView(activity.getApplicationContext());
        message.setGravity(Gravity.RIGHT);

        rel.setBackgroundColor(Color.parseColor("#000000"));
        message.setTextColor(Color.parseColor("#FFFFFF"));
        title.setTextColor(Color.parseColor("#FFFFFF"));


        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(imageSize / 5, imageSize / 5);
        ImageView arrow = new ImageView(activity.getApplicationContext());
        new ArrowLoader(this.context, arrow, position);
        arrow.setLayoutParams(arrowParams);


        title.setText(AdStore.titles.get(position));
        message.setText(AdStore.messages.get(position));

        // Horizontal LinearLayouts place children left to right in the order added: the online
        // button, then the download button; the arrow, text block, separator, then the image at
        // the far right.
        buttons.addView(playOnline);
        buttons.addView(downloadButton);
        titleMessageLayout.addView(title);
        titleMessageLayout.addView(message);
        titleMessageLayout.addView(buttons);
        rel.addView(arrow);
        rel.addView(titleMessageLayout);
        rel.addView(separator);

        rel.addView(imv);
        return rel;
    }
}
