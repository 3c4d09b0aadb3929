package com.fenvonia.ao.utils.glide;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class AOLibraryGlideModule extends AppGlideModule {

    /** Glide's own headless fragment, added to activities that load images. */
    public static boolean isSupportGlideFragment(Fragment fragment) {
        return fragment instanceof SupportRequestManagerFragment;
    }
}
