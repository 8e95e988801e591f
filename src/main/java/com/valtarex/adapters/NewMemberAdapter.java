/*
 * Shows one image per path string from the caller's list and reports taps back to a listener.
 * Images are drawn by a single `ImageLoader` shared by all rows. A tap sends the row position with
 * code 1056. `removeItem` drops an entry from the same list the adapter displays.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valtarex.image.ImageLoader;
import com.valtarex.sync.AssetImage;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;

public class NewMemberAdapter extends ArrayAdapter<String> {
    private final Context context;
    final OnHandleClickListener mClickListener;
    List<String> Images;
    public ImageLoader imageLoader;
    Typeface font;
    /**
     * `Images` is also handed to `ArrayAdapter`, so this adapter and its base class read the same
     * list.
     */
    public NewMemberAdapter(Context context, int layoutResourceId, OnHandleClickListener handleItem, List<String> Images) {
        super(context, layoutResourceId, Images);
        this.context = context;
        this.Images = Images;
        this.mClickListener=handleItem;
        font = Typeface.createFromAsset(context.getAssets(), Utils.ICON_FONT);
        imageLoader=new ImageLoader(this.context);

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.image_add_new, parent, false);
        final ImageView imgItem = view.findViewById(R.id.imgItem);
        // A null path leaves the image view empty; otherwise the shared loader is set to size 100
        // and sync mode before drawing.
        if (Images.get(position) != null){
            imageLoader.REQUIRED_SIZE =100;
            imageLoader.Sync =true;
            if(imageLoader.Sync) {
                imageLoader.DisplayImage(Images.get(position), imgItem);
            } else {
                imageLoader.DisplayImage(Images.get(position), imgItem);
            }

        }
        view.setBackgroundResource(android.R.color.white);

        System.gc();
        imgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageClick(position);
            }
        });
        return view;
    }
    /**
     * The position travels as text in a one-item list under code 1056, so the listener has to
     * parse it back into a number.
     */
    private void handleImageClick(int position) {
        List<String> Items = new ArrayList<String>();

        Items.add(String.valueOf(position));

        mClickListener.handleItem(1056, Items);
    }
    @Override
    public int getCount() {
        return  Images.size();
    }
    /**
     * Removes the first entry equal to `ImageSource`; it does not call `notifyDataSetChanged`, so
     * the caller must refresh the list.
     */
    public void removeItem(AssetImage image) {
        Images.remove(image.ImageSource);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
