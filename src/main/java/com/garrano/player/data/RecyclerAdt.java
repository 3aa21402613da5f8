/*
 * Turns a list of files into RecyclerView rows. Each bind fills a RecyclerVH with the file name,
 * modified date, a Glide thumbnail and a type icon, sends click and long-click to listeners the
 * caller sets, and plays a slide-in animation the first time a position appears. Although generic,
 * setData casts every element to File, so T must be File.
 */
package com.garrano.player.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.garrano.player.R;
import com.garrano.player.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class RecyclerAdt<T> extends RecyclerView.Adapter<RecyclerVH> {
    private OnClicked mOnClicked;
    private OnLongClicked mOnLongClicked;

    public interface OnClicked {
        void onClick(View v, int pos);
    }

    public void setOnClicked(OnClicked onClicked) {
        mOnClicked = onClicked;
    }


    public interface OnLongClicked {
        void onLongClick(View v, int pos);
    }

    public void setOnLongClicked(OnLongClicked onLongClicked) {
        mOnLongClicked = onLongClicked;
    }

    private ArrayList<T> data;

    public RecyclerAdt(Context ctx, ArrayList<T> data) {
        mCtx = ctx;
        this.data = data;
    }

    private Context mCtx;

    @Override
    public RecyclerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View it = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_main, parent,
                false);
        return new RecyclerVH(it);
    }

    @Override
    public void onBindViewHolder(RecyclerVH holder, int position) {
        setData(holder, position);

        setClickEvent(holder, position);

        showItemAnim(holder.itemView, position);
    }

    private void setData(RecyclerVH holder, int position) {
        // Any element that is not a File throws ClassCastException here.
        File f = (File) data.get(position);

        String title = f.getName();
        holder.title.setText(title);

        String path = f.getPath().trim();
        /**
         * 兼容低版本设备这里用了这个方法
         */

        Drawable placeholder;

        // Below API 23 the vector drawable is inflated through VectorDrawableCompat; the same
        // drawable is used as both placeholder and error image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            placeholder = VectorDrawableCompat.create(mCtx.getResources(),
                    R.drawable.ic_file_big, mCtx.getTheme());
        } else {
            placeholder = mCtx.getResources().getDrawable(R.drawable.ic_file_big,
                    mCtx.getTheme());
        }

        // thumbnail(0.2f) first shows a preview at 20% of the full size while the full thumbnail
        // loads.
        Glide.with(mCtx)
                .load(path)
                .placeholder(placeholder)
                .thumbnail(0.2f)
                .animate(R.anim.gradually)
                .centerCrop()
                .error(placeholder)
                .into(holder.thumb);

        // FORMAT_SHOW_DATE gives the date only, with no time of day.
        String date = DateUtils.formatDateTime(mCtx, f.lastModified(), DateUtils.FORMAT_SHOW_DATE);
        holder.date.setText(date);

        int resId = R.drawable.ic_file;
        String type = FileUtils.getType(f.getName());

        // Only mp4 and mkv get their own icon; every other type keeps the generic ic_file.
        if (type.equals("mp4")) {
            resId = R.drawable.ic_mp4;
        } else if (type.equals("mkv")) {
            resId = R.drawable.ic_mkv;
        }

        holder.type.setImageResource(resId);
    }

    private void setClickEvent(RecyclerVH holder, int position) {
        // The position is captured at bind time. Both listeners must be set before a row is
        // tapped, because the lambdas call them without a null check.
        holder.itemView.setOnClickListener((v -> mOnClicked.onClick(v, position)));
        holder.itemView.setOnLongClickListener(v -> {
            mOnLongClicked.onLongClick(v, position);
            // Returning true consumes the long press, so a normal click does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int mLastPosition = -1;
    private static final int DELAY = 1;

    /**
     * Only positions beyond the highest one seen are animated, so scrolling back up does not
     * replay the effect. The delay is position milliseconds, so position 30 starts 30 ms later.
     */
    public void showItemAnim(final View view, final int position) {
        final Context context = view.getContext();
        if (position > mLastPosition) {
            // The row stays invisible until the delayed animation actually starts.
            view.setAlpha(0);

            view.postDelayed(() -> {
                Animation anim = AnimationUtils.loadAnimation(context,
                        R.anim.slide_in_right);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        view.setAlpha(1);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {

                    }
                });
                view.startAnimation(anim);
            }, position * DELAY);
            mLastPosition = position;
        }
    }

    /**
     * Swaps the list without notifying RecyclerView, so the caller must call a notify method.
     * mLastPosition is not reset, so rows in the new list at positions already seen will not
     * animate.
     */
    public void setData(ArrayList<T> data) {
        this.data = data;
    }
}
