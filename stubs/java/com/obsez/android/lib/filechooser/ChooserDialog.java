// Replacement for the obsez android-file-chooser's ChooserDialog (not served): a small folder-picker
// dialog. It lists the current folder ("..", then its entries); tapping a folder opens it, tapping a file
// chooses it, and the positive button chooses the folder shown.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private File current;
    private int layoutResId;
    private Result result;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        current = new File(startFile);
        return this;
    }

    /** The dialog's content; the folder list is added into it when it is a ViewGroup. */
    public ChooserDialog withLayoutView(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                open(file);
            } else {
                dialog.dismiss();
                if (result != null) result.onChoosePath(file.getAbsolutePath(), file);
            }
        });
        View content = list;
        if (layoutResId != 0) {
            View layout = LayoutInflater.from(context).inflate(layoutResId, null, false);
            if (layout instanceof ViewGroup) {
                ((ViewGroup) layout).addView(list);
                content = layout;
            }
        }
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (result != null) result.onChoosePath(current.getAbsolutePath(), current);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        open(current);
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    private void open(File folder) {
        current = folder;
        entries.clear();
        adapter.clear();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if ((file.isDirectory() || !dirOnly) && (allowHidden || !file.isHidden())) {
                    entries.add(file);
                    adapter.add(file.getName());
                }
            }
        }
        dialog.setTitle(folder.getAbsolutePath());
    }
}
