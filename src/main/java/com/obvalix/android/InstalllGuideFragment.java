/*
 * Shows one guide page: a screenshot with a step text, or, when a link is supplied, a download
 * button in place of the screenshot that opens the link in a viewer app. newInstance stores the
 * three values in the argument bundle, and onCreate reads them back before the view is built.
 * onCreateView then chooses between button and screenshot, and onActivityCreated loads the image
 * with Glide and sets the text.
 */
package com.obvalix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class InstalllGuideFragment extends Fragment {
    private static final String arg_imageResourse = "imageResourse";
    private static final String arg_description = "title";
    private static final String file1 = "file1";
    final String TAG = "InstalllGuideFragment";
    int imageResourse;
    String mTitle, mLink;

    ImageView screenShot;

    TextView pageTitle;
    Button mDownlaodMap;

    public InstalllGuideFragment() {
    }

    /**
     * The values travel in the argument bundle, which the framework keeps when it recreates the
     * fragment, so they survive a rebuild of the page.
     */
    public static InstalllGuideFragment newInstance(int imageResourse, String title, String link) {
        InstalllGuideFragment fragment = new InstalllGuideFragment();
        Bundle args = new Bundle();
        args.putInt(arg_imageResourse, imageResourse);
        args.putString(arg_description, title);
        args.putString(file1, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: image 0 and a null title and link, so
        // no button is shown.
        if (getArguments() != null) {
            imageResourse = getArguments().getInt(arg_imageResourse);
            mTitle = getArguments().getString(arg_description);
            mLink = getArguments().getString(file1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_tour_fragment, container, false);

        screenShot = v.findViewById(R.id.imageview_screenshot);
        // A null or empty link leaves the button untouched and the screenshot visible.
        if (!TextUtils.isEmpty(mLink)) {
            mDownlaodMap = v.findViewById(R.id.download_button);
            mDownlaodMap.setVisibility(View.VISIBLE);

            mDownlaodMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: mLink : " + mLink);
                    // ACTION_VIEW lets the system pick the app that handles the link's address.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
                    startActivity(browserIntent);
                }
            });
            screenShot.setVisibility(View.GONE);
        }

        pageTitle = v.findViewById(R.id.page_title);

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so screenShot and pageTitle are already set. The image still
        // loads even when the screenshot was hidden for a link page.
        Glide.with(this).load(imageResourse).into(screenShot);

        pageTitle.setText(mTitle);
    }
}
