package com.mivatia.model;

public class ScrollEvent {
    public int row;
    public int column;
    public String label;

    public ScrollEvent(int row, int column, String label) {
        this.row = row;
        this.column = column;
        this.label = label;
    }
}
