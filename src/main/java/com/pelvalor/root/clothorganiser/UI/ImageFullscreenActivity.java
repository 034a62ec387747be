package com.pelvalor.root.clothorganiser.UI;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelvalor.root.clothorganiser.R;

/**
 * Shows one photo filling the screen. Opened from the details screen it shows the photo just taken
 * or picked there, if any; otherwise the file at selectedImagePath. Back returns to the opener.
 */
public class ImageFullscreenActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyThemeStyle(R.style.RedTheme_NoActionBar, R.style.BlueTheme_NoActionBar);
        setContentView(R.layout.activity_image_fullscreen);
        ImageView imageView = findViewById(R.id.fullscreenImageView);

        Bundle extras = getIntent().getExtras();
        boolean fromDetails = extras != null
                && ItemDetailsActivity.class.getName().equals(extras.getString(getString(R.string.activity_name)));
        if (fromDetails && ItemDetailsActivity.photoBitmap != null)
            imageView.setImageBitmap(ItemDetailsActivity.photoBitmap);
        else
            imageView.setImageBitmap(BitmapFactory.decodeFile(selectedImagePath));
    }
}
