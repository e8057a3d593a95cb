package com.fenroza.app;

public abstract class SpanSizeAdapter extends PagerAdapterBase {
    /**
     * Subclasses report a span size for every adapter position.
     */
    public abstract int getSpanSize(int position);

}
