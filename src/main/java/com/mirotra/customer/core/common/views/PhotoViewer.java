/*
 * Shows a list of photos in a full-screen dialog built in code: a black FrameLayout holding a
 * ViewPager and a title strip. One shared instance is used. setParentActivity must be called
 * before openPhoto, which otherwise returns without showing anything. The listener supplies
 * thumbnails, the scale mode and back handling, and it is told before pages switch and before the
 * viewer hides. The selected page index is kept in a one-element array shared by the page listener
 * and the dismiss listener, so on closing the code knows which photo to hand to the place's
 * onCloseAction.
 */
package com.mirotra.customer.core.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirotra.customer.core.store.network.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Shows photos full screen, one page each; a tap or back closes it. On closing, the onCloseAction
 * of the listener's place for the current photo receives that photo.
 */
public class PhotoViewer {

    /**
     * Created on the first getInstance call and kept in a static field, together with the activity
     * and title set on it.
     */
    private static PhotoViewer instance;

    private Activity parentActivity;
    private String title;
    /**
     * The dialog now showing, or null once it has been dismissed.
     */
    private Dialog dialog;

    /**
     * Where a photo sits on the screen that opened the viewer.
     */
    public static class PhotoPlace {
        public int viewX;
        public int viewY;
        public View parentView;
        public ImageReceiver imageReceiver;
        public Bitmap thumb;
        public int radius;
        public int clipTopAddition;
        public int clipBottomAddition;
        public int clipLeftAddition;
        public int clipRightAddition;
        public float scaleX = 1f;
        public float scaleY = 1f;
        public Action1<ImageInfo> onCloseAction;
        /**
         * setDrawRegion copies into this Rect, so the caller may reuse the Rect it passed.
         */
        private final Rect drawRegion = new Rect();

        public void setDrawRegion(Rect rect) {
            drawRegion.set(rect);
        }

        public Rect getDrawRegion() {
            return drawRegion;
        }
    }

    public interface PhotoViewerListener {
        PhotoPlace getPlaceForPhoto(int index);

        Bitmap getThumbForPhoto(int index);

        boolean isPhotoChecked(int index);

        void setPhotoChecked(int index);

        boolean cancelButtonPressed();

        void sendButtonPressed(int index);

        int getSelectedCount();

        void updatePhotoAtIndex(int index);

        boolean allowCaption();

        void willHidePhotoViewer();

        boolean scaleToFill();

        void willSwitchFromPhoto(int index);
    }

    public static PhotoViewer getInstance() {
        if (instance == null) {
            instance = new PhotoViewer();
        }
        return instance;
    }

    public void setParentActivity(Activity activity) {
        this.parentActivity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Opens the photos at the given index; with showCounter the title also tells "n / total".
     */
    public void openPhoto(PhotoViewerListener listener, int index, List<ImageInfo> photos, boolean showCounter) {
        if (parentActivity == null || photos == null || photos.isEmpty()) {
            return;
        }
        // Only one viewer is open at a time, so a second call closes the first.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Copied so that later changes to the caller's list do not shift pages under the adapter.
        final List<ImageInfo> items = new ArrayList<>(photos);
        // Clamps the index into range: with three photos, 5 becomes 2 and -1 becomes 0.
        final int start = Math.max(0, Math.min(index, items.size() - 1));

        FrameLayout root = new FrameLayout(parentActivity);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(parentActivity);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView titleView = new TextView(parentActivity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        // Converts 16 dp to pixels for the screen density, for example 32 px at density 2.
        int padding = Math.round(16 * parentActivity.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        final Dialog photoDialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        pager.setAdapter(new PhotoAdapter(items, listener, start, photoDialog::dismiss));
        pager.setCurrentItem(start, false);
        // A one-element array, so that both the anonymous page listener and the dismiss lambda can
        // update and read the current index.
        final int[] current = {start};
        updateTitle(titleView, current[0], items.size(), showCounter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener hears the old index before current moves to the new page.
                listener.willSwitchFromPhoto(current[0]);
                current[0] = position;
                updateTitle(titleView, position, items.size(), showCounter);
            }
        });

        photoDialog.setContentView(root);
        // Consumes the back-key release only when cancelButtonPressed returns true, which keeps
        // the viewer open. Otherwise the dialog's own back handling closes it. cancelButtonPressed
        // is not called for other keys or for the key press.
        photoDialog.setOnKeyListener((d, keyCode, event) -> keyCode == android.view.KeyEvent.KEYCODE_BACK
                && event.getAction() == android.view.KeyEvent.ACTION_UP && listener.cancelButtonPressed());
        photoDialog.setOnDismissListener(d -> {
            // Clears dialog only if it still refers to this one, so dismissing an older viewer
            // cannot clear a newer one.
            if (dialog == photoDialog) {
                dialog = null;
            }
            listener.willHidePhotoViewer();
            // Reads the place for the photo on screen at closing time, after willHidePhotoViewer
            // has run.
            PhotoPlace place = listener.getPlaceForPhoto(current[0]);
            if (place != null && place.onCloseAction != null) {
                place.onCloseAction.call(items.get(current[0]));
            }
        });
        dialog = photoDialog;
        photoDialog.show();
    }

    private void updateTitle(TextView titleView, int position, int count, boolean showCounter) {
        String text = title != null ? title : "";
        // With the title "Menu" and page index 1 of 3, this gives "Menu  2 / 3". With no title it
        // gives "2 / 3", and a single photo shows no counter.
        if (showCounter && count > 1) {
            text = text.isEmpty() ? (position + 1) + " / " + count : text + "  " + (position + 1) + " / " + count;
        }
        titleView.setText(text);
        // An empty title hides the strip instead of leaving its padding on screen.
        titleView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static class PhotoAdapter extends PagerAdapter {
        private final List<ImageInfo> photos;
        private final PhotoViewerListener listener;
        private final int start;
        private final Runnable onTap;

        PhotoAdapter(List<ImageInfo> photos, PhotoViewerListener listener, int start, Runnable onTap) {
            this.photos = photos;
            this.listener = listener;
            this.start = start;
            this.onTap = onTap;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so comparing identity is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(listener.scaleToFill() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            // A tap on any page dismisses the dialog, which runs the dismiss listener.
            imageView.setOnClickListener(v -> onTap.run());
            Bitmap thumb = listener.getThumbForPhoto(position);
            // A thumbnail from the listener wins, and the place's thumb is tried only for the
            // opening page.
            if (thumb == null && position == start) {
                // The opening photo starts from the picture that the screen already shows.
                PhotoPlace place = listener.getPlaceForPhoto(position);
                thumb = place != null ? place.thumb : null;
            }
            if (thumb != null) {
                imageView.setImageBitmap(thumb);
            }
            ImageInfo photo = photos.get(position);
            if (photo != null && photo.url != null) {
                // container.getWidth() is 0 before the pager is laid out, and then ImageReceiver
                // skips the resize. keepCurrent lets the thumbnail stay until the full image
                // arrives.
                new ImageReceiver(imageView, true).setImage(photo.url, true, container.getWidth(), true);
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
