// Stand-in for com.pinterest.pinit.PinItButton (Pinterest Pin It SDK, on no registry): a plain button that keeps the pin it is given.
package com.pinterest.pinit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PinItButton extends Button {
    private static String partnerId;
    private static boolean debugMode;
    private String imageUrl, url, description;

    public PinItButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Pin it");
    }

    public static void setPartnerId(String id) { partnerId = id; }

    public static void setDebugMode(boolean debug) { debugMode = debug; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setUrl(String url) { this.url = url; }

    public void setDescription(String description) { this.description = description; }
}
