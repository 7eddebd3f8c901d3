// Stand-in for com.github.mikephil.charting.components.ComponentBase (MPAndroidChart): shown or not, text size.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public boolean enabled = true;
    public float textSize = 10f;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setTextSize(float size) { this.textSize = size; }
}
