/*
 * Folder picker that shows a DirectoryFragment seeded with the "directory" intent extra. When the
 * set-path button is tapped, it returns selectedPath to the caller as the "path" extra with
 * RESULT_OK. selectedPath is public and is never assigned in this class, so the result is whatever
 * was last written into it before the tap, or null.
 */
package com.telrevan.filetransfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fragment.DirectoryFragment;
import com.telrevan.filetransfer.fmanager.helper.FontHelper;

public class ChangeStorage extends AppCompatActivity {

    private FontHelper fontHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_storage);

        // The helper applies Roboto Light across the whole window and is kept so that
        // getFontHelper can hand it out.
        fontHelper = new FontHelper(getApplicationContext(),
                "Roboto_Light.ttf")
                .applyFont(getWindow().getDecorView());

        DirectoryFragment directoryFragment = new DirectoryFragment();

        Bundle data = new Bundle();
        data.putString(
                "directory",
                getIntent().getStringExtra("directory")
        );
        directoryFragment.setArguments(data);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, directoryFragment)
                .commit();

        findViewById(R.id.btn_setpath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("<<<checking ChangeStorage.onClick " + selectedPath);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", selectedPath);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    public FontHelper getFontHelper() {
        return fontHelper;
    }

    public String selectedPath;
}
