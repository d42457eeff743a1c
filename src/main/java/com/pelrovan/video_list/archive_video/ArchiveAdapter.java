/*
 * Supplies the archive screen's rows from the static AdRepository lists, one row per kept ad. Each
 * row is a black horizontal strip holding an arrow image, the ad's title and message, a small
 * spacer and the ad icon, all sized from the shorter screen side. The icon and arrow images arrive
 * later, from background tasks started while the row is built.
 */
package com.pelrovan.video_list.archive_video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ArchiveAdapter extends ArrayAdapter
{
    public ArchiveAdapter(Archive main, Context context)
    {
        // adIds is handed to ArrayAdapter, but getCount uses adTitles; both gain one entry per
        // kept ad, so the counts agree.
        super(context, android.R.layout.simple_list_item_1, AdRepository.adIds);
        this.main = main;
        this.context = context;
    }

    public int getCount()
    {
        return AdRepository.adTitles.size();
    }

    /**
     * main supplies resources and the application context, while context builds the layouts;
     * Archive passes itself for both.
     */
    final Archive main;
    Context context;

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int deviceWidth, deviceHeight, shortSide, cellSize;
        // 15 pixels come off each dimension before sizing, and the reduced width also becomes the
        // row width.
        deviceWidth = main.getResources().getDisplayMetrics().widthPixels - 15;
        deviceHeight = main.getResources().getDisplayMetrics().heightPixels - 15;

        // Using the smaller side keeps rows the same size in both orientations. Example: 720x1280
        // gives 705 and 1265, so shortSide 705, cellSize 235, icon 230, arrow 47.
        if (deviceWidth < deviceHeight)
            shortSide = deviceWidth;
        else
            shortSide = deviceHeight;

        cellSize = shortSide / 3;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setHorizontalGravity(Gravity.RIGHT);
        layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(deviceWidth, cellSize);
        layout.setLayoutParams(params);

        RelativeLayout.LayoutParams adIconParams = new RelativeLayout.LayoutParams((cellSize - 5), (cellSize - 5));
        adIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        adIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        ImageView adIcon = new ImageView(main.getApplicationContext());

        adIcon.setLayoutParams(adIconParams);
        // A platform progress drawable shows until the loaded icon replaces it.
        adIcon.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
        new AdIconLoader(context, adIcon, AdRepository.adFiles.get(position));

        // An empty 10 by 10 view that sits between the text block and the icon to space them
        // apart.
        View ref = new View(main.getApplicationContext());
        RelativeLayout.LayoutParams ref_param = new RelativeLayout.LayoutParams(10, 10);
        ref_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ref_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ref.setLayoutParams(ref_param);

        int separation = 15;
        int arrowSize = cellSize / 5;

        LinearLayout textlay = new LinearLayout(context);
        textlay.setOrientation(LinearLayout.VERTICAL);
        textlay.setVerticalGravity(Gravity.CENTER);
        textlay.setHorizontalGravity(Gravity.RIGHT);
        // The text block's width leaves room for the icon, the separation and the arrow: in the
        // 720x1280 example it is 705 - 235 - 15 - 47 = 408, while each text line is given 705 -
        // 235 - 15 = 455.
        RelativeLayout.LayoutParams textLayParam = new RelativeLayout.LayoutParams(deviceWidth - cellSize - separation - cellSize / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        textlay.setLayoutParams(textLayParam);

        RelativeLayout.LayoutParams upParam = new RelativeLayout.LayoutParams(deviceWidth - cellSize - separation, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView    upText = new TextView(main.getApplicationContext());
        upText.setGravity(Gravity.RIGHT);
        upText.setTextSize(20);
        upText.setLayoutParams(upParam);

        RelativeLayout.LayoutParams downParam = new RelativeLayout.LayoutParams(deviceWidth - cellSize - separation, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView    downText = new TextView(main.getApplicationContext());
        downText.setGravity(Gravity.RIGHT);


        layout.setBackgroundColor(Color.parseColor("#000000"));
        downText.setTextColor(Color.parseColor("#FFFFFF"));
        upText.setTextColor(Color.parseColor("#FFFFFF"));


        RelativeLayout.LayoutParams   adArrowParam = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
        ImageView arrow = new ImageView(main.getApplicationContext());
        // The arrow file is chosen by row position rather than by ad id, so the arrowN.png files
        // must follow the order of the loaded list.
        new ArrowLoader(context, arrow, position);
        arrow.setLayoutParams(adArrowParam);

        upText.setText(AdRepository.adTitles.get(position));
        downText.setText(AdRepository.adMessages.get(position));

        textlay.addView(upText);
        textlay.addView(downText);
        // Added left to right as arrow, text, spacer and icon; right gravity pushes the group
        // against the right edge.
        layout.addView(arrow);
        layout.addView(textlay);
        layout.addView(ref);
        layout.addView(adIcon);

        return layout;

    }
}
