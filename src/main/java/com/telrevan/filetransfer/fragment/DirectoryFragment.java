/*
 * Lists the subfolders of one folder at a time, moving down into a tapped folder or up through
 * "..". showDirectory does all the work: it records the folder as currentDir, writes its path into
 * the hosting ChangeStorage's selectedPath and the path label, and refills the adapter. The click
 * listener relies on currentDir to resolve the tapped name.
 */
package com.telrevan.filetransfer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevan.filetransfer.activity.ChangeStorage;
import com.telrevan.filetransfer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder browser for ChangeStorage: starts at the "directory" argument, lists the folders of the
 * current one (".." goes up), and the folder shown is the selected path.
 */
public class DirectoryFragment extends Fragment {

    private static final String PARENT = "..";

    private File currentDir;
    private TextView pathText;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        pathText = view.findViewById(R.id.tv_path);
        ListView listView = view.findViewById(R.id.list_view);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                String name = adapter.getItem(position);
                // ".." is listed only when a parent exists, so getParentFile never yields null
                // here.
                showDirectory(PARENT.equals(name) ? currentDir.getParentFile() : new File(currentDir, name));
            }
        });
        // Without the argument, the browser starts at the file system root.
        String directory = getArguments() == null ? null : getArguments().getString("directory");
        showDirectory(new File(directory == null ? "/" : directory));
        return view;
    }

    private void showDirectory(File dir) {
        // The host activity must be a ChangeStorage, because the next line casts to it.
        currentDir = dir;
        ((ChangeStorage) getActivity()).selectedPath = dir.getAbsolutePath();
        pathText.setText(dir.getAbsolutePath());
        List<String> names = new ArrayList<>();
        File[] children = dir.listFiles();
        // An unreadable folder gives null and shows only "..", if there is a parent.
        if (children != null)
            for (File child : children)
                if (child.isDirectory())
                    names.add(child.getName());
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // ".." is inserted after sorting, so it always stays at the top.
        if (dir.getParentFile() != null)
            names.add(0, PARENT);
        adapter.clear();
        adapter.addAll(names);
    }
}
