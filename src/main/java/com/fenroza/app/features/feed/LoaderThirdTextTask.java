package com.fenroza.app.features.feed;

import android.widget.TextSwitcher;

import com.fenroza.app.TextFormatter;

final class LoaderThirdTextTask implements Runnable {
    final BaseFeedFragment fragment;
    final TextSwitcher switcher;
    final String[] strings;

    LoaderThirdTextTask(BaseFeedFragment fragment, TextSwitcher textSwitcher, String[] strings) {
        this.fragment = fragment;
        this.switcher = textSwitcher;
        this.strings = strings;
    }

    @Override
    public final void run() {
        this.switcher.setText(TextFormatter.fromHtml(this.strings[2]));
    }
}
