/*
 * Shows the current project's stored images one at a time, with an "n of total" caption. The list
 * is read once in onCreate. Next and previous move position in a loop, and Show redraws through
 * ImageLoader.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.ImageRepository;
import com.valtarex.image.ImageLoader;
import com.valtarex.sync.AssetImage;

import java.util.List;

/**
 * Pages through the images of the selected project (setting Project), one at a time.
 */
public class FlipImage extends BaseActivity implements View.OnClickListener {

    List<AssetImage> images;
    int position = 0;
    ImageView imgProject;
    TextView lblTitle;
    ImageLoader imageLoader;
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    ImageRepository imageRepo = new ImageRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_image);
        ExceptionHandler.Set(this);

        images = imageRepo.SelectByAssetId(dbHelper.getValue(SettingKey.Project));
        imgProject = findViewById(R.id.imgProject);
        lblTitle = findViewById(R.id.lblTitle);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        imageLoader = new ImageLoader(this);
        Show();
    }

    void Show() {
        // With no images, the caption and picture stay as the layout left them.
        if (images.size() == 0) return;
        lblTitle.setText((position + 1) + " of " + images.size());
        imageLoader.DisplayImage(images.get(position).ImageSource, imgProject);
    }

    @Override
    public void onClick(View v) {
        if (images.size() == 0) return;
        // Both directions wrap around: with 3 images, next from index 2 gives (2+1)%3 = 0, and
        // previous from 0 gives (0+3-1)%3 = 2. Adding the size first keeps the result from going
        // negative, and any button other than btnNext moves back.
        if (v.getId() == R.id.btnNext) position = (position + 1) % images.size();
        else position = (position + images.size() - 1) % images.size();
        Show();
    }
}
