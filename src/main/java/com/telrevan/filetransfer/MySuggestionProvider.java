package com.telrevan.filetransfer;

import android.content.SearchRecentSuggestionsProvider;

/** Keeps the recent search queries; SearchActivityNew saves each query it is started with. */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.telrevan.filetransfer.MySuggestionProvider";
    // The same mode SearchActivityNew's SearchRecentSuggestions is made with (3).
    public static final int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
