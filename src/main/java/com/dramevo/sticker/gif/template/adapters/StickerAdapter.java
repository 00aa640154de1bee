/*
 * Supplies a RecyclerView with one square-free sticker cell per position, the cell count coming
 * from an integer resource and each image from a drawable resource whose name is built from the
 * position. Images are shown through the Universal Image Loader singleton, which the constructor
 * initializes, so an adapter must be constructed before any binding happens. Taps on a cell go
 * from the holder's click handler to the listener supplied at construction, together with the
 * cell's adapter position.
 */
package com.dramevo.sticker.gif.template.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dramevo.sticker.gif.template.R;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private StickerAdapter.StickerClickListener mStickerClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions loaderDisplayOptions;

    public interface StickerClickListener {
        void stickerClickListener(View view, int position);
    }

    public StickerAdapter(Context context, StickerAdapter.StickerClickListener mStickerClickListener) {
        this.context = context;
        this.mStickerClickListener = mStickerClickListener;

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .build();

        // Memory and disk caching are both off, so every bind decodes the drawable again; EXIF
        // orientation is honoured and full ARGB_8888 bitmaps are produced.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().init(configuration);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sticker_item_layout, viewGroup, false);
        return new StickerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerHolder stickerHolder = (StickerHolder) holder;
        String uri = "drawable://" + context.getResources()
                .getIdentifier("sticker_" + (position + 1) + "_" + "1",
                "drawable", context.getPackageName());

        this.imageLoader.displayImage(uri, stickerHolder.stickerImage, loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // The resource is read on every call, so the list length is fixed by the resource, not by
        // how many sticker drawables actually exist.
        return context.getResources().getInteger(R.integer.number_of_stickers);
    }

    public class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView stickerImage;
        private StickerHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.sticker_item_image);
            // Context.getColor exists only from API 23; older versions fall back to the deprecated
            // Resources.getColor.
            if(Build.VERSION.SDK_INT >= 23) {
                itemView.setBackgroundColor(context.getColor(R.color.sticker_bg_color));
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.sticker_bg_color));
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed
            // before layout, and that value is passed on unchanged.
            mStickerClickListener.stickerClickListener(v, getAdapterPosition());
        }
    }
}
