/*
 * Browses folders from a start folder and returns the tapped file's folder and name to the
 * activity that launched it. onCreate reads the launch extras and shows the first folder.
 * showFolder rebuilds the entries list that the adapter wraps, and onItemClick either navigates by
 * calling showFolder again or finishes with the result. The folder field always holds the folder
 * on screen, so every tap is resolved against it.
 */
package app.packs.ajedrezmotores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * File picker. Lists "..", the sub-folders (with a trailing "/") and the files of type
 * cla_sTipoFichero ("pgn", "fen" or "*.*") in cla_sPath. A tapped file is returned as cla_sPath and
 * cla_sNomFichero, with cla_OpcMenuArchivo echoed back.
 */
public class ExplorerActivity extends Activity implements AdapterView.OnItemClickListener {
    private final List<String> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private File folder;
    private String fileType;
    private int menuOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        menuOption = intent.getIntExtra("cla_OpcMenuArchivo", 0);
        fileType = intent.getStringExtra("cla_sTipoFichero");
        String path = intent.getStringExtra("cla_sPath");
        // A null or empty path starts in the app's private files folder.
        folder = path == null || path.isEmpty() ? getFilesDir() : new File(path);
        // Creates the start folder if missing; the result is not checked, and a folder that cannot
        // be listed simply shows no entries.
        folder.mkdirs();
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        showFolder(folder);
        // Reselects a previously picked file when its name is among the entries; an absent name
        // gives -1 and no selection.
        int selected = entries.indexOf(intent.getStringExtra("cla_sNomFichero"));
        if (selected >= 0) {
            list.setSelection(selected);
        }
    }

    /** Fills the list with the contents of dir and makes it the current folder. */
    void showFolder(File dir) {
        // Made absolute so that getParentFile can climb above the first element of a relative
        // path.
        folder = dir.getAbsoluteFile();
        setTitle(folder.getPath());
        List<String> folders = new ArrayList<>();
        List<String> files = new ArrayList<>();
        // With type "pgn" the suffix is ".pgn", and both sides are lowercased, so "A.PGN" is
        // listed.
        String suffix = fileType == null ? "" : "." + fileType.toLowerCase(Locale.ROOT);
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                String name = child.getName();
                if (child.isDirectory()) {
                    folders.add(name + "/");
                } else if ("*.*".equals(fileType) || name.toLowerCase(Locale.ROOT).endsWith(suffix)) {
                    files.add(name);
                }
            }
        }
        // Folders come before files, and each group is sorted alphabetically ignoring case.
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
        entries.clear();
        // ".." appears only when a parent exists, so at the root there is nothing to climb to.
        if (folder.getParentFile() != null) {
            entries.add("..");
        }
        entries.addAll(folders);
        entries.addAll(files);
        // The adapter wraps this same list, so it must be told after the list is changed in place.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = entries.get(position);
        if (name.equals("..")) {
            showFolder(folder.getParentFile());
        } else if (name.endsWith("/")) {
            // Strips the trailing "/" that showFolder added to mark folders.
            showFolder(new File(folder, name.substring(0, name.length() - 1)));
        } else {
            Intent result = new Intent();
            result.putExtra("cla_sPath", folder.getPath());
            result.putExtra("cla_sNomFichero", name);
            result.putExtra("cla_OpcMenuArchivo", menuOption);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
