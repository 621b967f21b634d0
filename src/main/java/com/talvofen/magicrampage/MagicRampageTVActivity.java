package com.talvofen.magicrampage;

import android.os.Bundle;

import net.ixsabex.gs2d.GL2JNIView;
import net.ixsabex.gs2d.GS2DJNI;

/**
 * TV variant with a fixed render size and console, local multiplayer and subplatform flags.
 */
public class MagicRampageTVActivity extends MagicRampageActivity
{
    public MagicRampageTVActivity() {
        super();
        // Set in the constructor, so the size is fixed before onCreate.
        GL2JNIView.Vector2 resolution = new GL2JNIView.Vector2(1280.0F, 720.0F);
        setFixedSize(resolution);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.forceConsoleMode", "true");

        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.localMultiplayerEnabled", "true");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.subplatform", "googletv");
    }

}
