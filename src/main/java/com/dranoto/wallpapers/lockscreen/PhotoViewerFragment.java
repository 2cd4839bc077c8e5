package com.dranoto.wallpapers.lockscreen;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageLoader imageLoader;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);
        titleView = view.findViewById(R.id.photo_title);
        captionView = view.findViewById(R.id.photo_caption);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        // A page restored by the fragment manager was not handed a loader; the shared one serves.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        ImageView photoView = view.findViewById(R.id.photo);
        registerForContextMenu(photoView);
        photoView.setTag(path);
        BitmapDrawable drawable = imageLoader.loadDrawable(path, new ImageLoadTask(photoView, path));
        if (drawable != null) {
            photoView.setImageDrawable(drawable);
            photoView.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the title and caption, fading when animate is set. The state is kept in the
     * arguments, so a page whose view is made again, or that is restored, keeps it.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (titleView == null) {
            return;
        }
        for (View view : new View[] { titleView, captionView }) {
            if (animate) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
