/*
 * Static view helpers: one switches a view between VISIBLE and INVISIBLE, and the other asks
 * ImageManager for a user's image URL and loads it with Glide.
 */
package com.dornevan.components.taskmanagement.utils;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;

public class BindingUtils {

    public static void setVisibleOrInvisible(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public  static void loadUserImage(ImageView v, Integer userId, Boolean plot){
        ImageManager imageManager = new ImageManager(v.getContext());
        // A null userId is sent as 0. Glide circle-crops the image only when plot is true; null or
        // false loads it uncropped.
        String path = imageManager.getUrlWithSpecs(0,userId == null ? 0 : userId , ImageTargetType.USER);
        if(plot != null && plot){
            Glide.with(v.getContext())
                .load(path)
                .apply(RequestOptions.circleCropTransform())
                .into(v);
        }else {
            Glide.with(v.getContext())
                    .load(path)
                    .into(v);
        }
    }

}
