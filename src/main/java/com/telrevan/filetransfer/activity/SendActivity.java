/*
 * Puts a file picker in front of the sender screen before any sending begins. openFolder fills
 * entries with an up row and the folder's sorted contents. Tapping a folder opens it, tapping a
 * file toggles it in selectedFiles, and Send hides the picker and hands the selection on. The
 * onSetContentView override clears canStartScanTimer, which keeps the timeout waiting; the Send
 * click sets it again and then calls refreshHotspot. selectedFiles keeps files in the order they
 * were ticked and survives moving between folders.
 */
package com.telrevan.filetransfer.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.share.activity.SenderDeviceActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Send from the main screen: the user picks files under rootPath (folders open on tap, files are
 * ticked), then Send hands them to the sender's search and transfer. The hotspot is already up
 * while picking; the "no receiver" timeout starts only once the files are chosen.
 */
public class SendActivity extends SenderDeviceActivity {

    /** The folder the picker starts in. */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** Whether files and folders whose names start with a dot are listed. */
    public static boolean showHiddenFiles;

    private final Set<File> selectedFiles = new LinkedHashSet<File>();
    private final ArrayList<File> entries = new ArrayList<File>();
    private File currentFolder;
    private ArrayAdapter<File> pickerAdapter;
    private TextView pathText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is already set when any setup runs; openFolder
        // reads it for every listing.
        showHiddenFiles = UserProfileManager.getInstance(this).isShowHiddenFiles();
        super.onCreate(savedInstanceState);
        pathText = findViewById(R.id.tv_send_path);
        sendButton = findViewById(R.id.btn_send);
        ListView listView = findViewById(R.id.lv_send_files);
        pickerAdapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_multiple_choice, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                // openFolder adds the parent only at index 0, so the up label needs both tests.
                boolean up = file.equals(currentFolder.getParentFile()) && position == 0;
                view.setText(up ? getString(R.string.folder_up) : file.isDirectory() ? file.getName() + "/" : file.getName());
                // Check marks come from selectedFiles rather than the ListView's own choice state.
                // Ticks therefore persist across folder changes and recycled rows.
                view.setChecked(selectedFiles.contains(file));
                return view;
            }
        };
        listView.setAdapter(pickerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                // Folders, including the up row, navigate; only files toggle. remove returns false
                // when the file was not selected, and then it is added, so one tap selects and the
                // next deselects.
                if (file.isDirectory()) openFolder(file);
                else {
                    if (!selectedFiles.remove(file)) selectedFiles.add(file);
                    updateSendButton();
                    pickerAdapter.notifyDataSetChanged();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the picker is hidden and a new list of the files is handed
                // over before the scan timer is allowed. refreshHotspot runs last, with the timer
                // already enabled.
                findViewById(R.id.ll_send_picker).setVisibility(View.GONE);
                startFileTransfer(new ArrayList<File>(selectedFiles));
                canStartScanTimer = true;
                refreshHotspot();
            }
        });
        openFolder(new File(rootPath));
    }

    @Override
    protected void onSetContentView() {
        // Cleared before the layout is set, so the no-receiver timeout cannot start while the user
        // is still picking.
        canStartScanTimer = false;
        setContentView(R.layout.activity_send);
    }

    private void openFolder(File folder) {
        currentFolder = folder;
        entries.clear();
        File parent = folder.getParentFile();
        // rootPath gets no up row, so the picker cannot climb above its start folder; a folder
        // whose parent is null gets none either.
        if (parent != null && !folder.getAbsolutePath().equals(new File(rootPath).getAbsolutePath()))
            entries.add(parent);
        // An unreadable folder gives null here, and the list then holds only the up row.
        File[] files = folder.listFiles();
        if (files != null) {
            ArrayList<File> listed = new ArrayList<File>();
            for (File file : files) if (showHiddenFiles || !file.getName().startsWith(".")) listed.add(file);
            // Folders come first, then names are compared ignoring case; for example, a folder
            // "zip" sorts before a file "Apple".
            Collections.sort(listed, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            entries.addAll(listed);
        }
        pathText.setText(folder.getAbsolutePath());
        pickerAdapter.notifyDataSetChanged();
        updateSendButton();
    }

    private void updateSendButton() {
        // With no selection the button is disabled and shows the plain label. Otherwise the label
        // carries the count; for example, 3 ticked files formats addfile_search with 3.
        sendButton.setEnabled(!selectedFiles.isEmpty());
        sendButton.setText(selectedFiles.isEmpty() ? getString(R.string.send_selected)
                : getString(R.string.addfile_search, selectedFiles.size()));
    }
}
