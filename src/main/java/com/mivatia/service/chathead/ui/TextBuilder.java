package com.mivatia.service.chathead.ui;

/**
 * The badge of a head icon: its text, the angle (degrees, clockwise from the right) at which it
 * sits on the icon's rim, and its text and background colours.
 */
public class TextBuilder {
    String text = "";
    int rotation;
    int textColor;
    int backgroundColor;

    public void setText(String text) {
        this.text = text;
    }

    public TextBuilder setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public void setColors(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }
}
