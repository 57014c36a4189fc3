/*
 * Shows the downloaded music and videos in two tabs and lets the user copy or move selected files
 * to a folder they pick. On API 23 and up, the tabs are built only once both storage permissions
 * are granted. That grant can come through a rationale dialog, through the system request answered
 * in onRequestPermissionsResult, or through the app settings page, whose return is handled in
 * onActivityResult. A denial is remembered in the Permission_archive preference. The two list
 * adapters report selection changes through listener callbacks, which keep the current checkboxes
 * and rebind the toolbar buttons to that tab's selected names. moveOrCopyFiles then matches those
 * names against the source folder and copies byte by byte, deleting the source when moving.
 */
package ir.evvovik.music.awatar.DrawerMenu.ArchivePackage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obsez.android.lib.filechooser.ChooserDialog;

import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.adapter.MusicArchiveAdapter;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.adapter.VideoArchiveAdapter;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.fragment.MusicArchiveFragment;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.fragment.VideoArchiveFragment;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the selection listener for both archive adapters. Whichever adapter reported last
 * decides which tab's names and checkboxes the toolbar buttons act on.
 */
public class Archive extends AppCompatActivity implements MusicArchiveAdapter.MusicSelectionListener, VideoArchiveAdapter.VideoSelectionListener {

    private TabLayout tabLayout;
    private MusicArchiveAdapter musicAdapter;
    /**
     * Toolbar icons. Their images, enabled state and click listeners are set by the selection
     * callbacks and reset by onBackPressed and the cleared callbacks.
     */
    private ImageView copyButton, moveButton, selectAllButton, deselectAllButton;
    /**
     * Tappable notice shown while storage access is missing; tapping it runs the permission check
     * again.
     */
    private TextView permissionText;
    private AlertDialog dialog;

    /**
     * Tags passed to moveOrCopyFiles to choose the source folder. Being final and initialised with
     * constants, they are constant variables, which is what lets them serve as switch case labels.
     */
    private final int videoFilesMode = 0;
    private final int musicFilesMode = 1;

    /**
     * True while an adapter reports an active selection. onBackPressed uses it to clear the
     * selection instead of closing the screen.
     */
    private boolean selectionMode = false;
    /**
     * Checkboxes last handed over by each adapter, kept so that back can uncheck and hide them.
     * They start as empty lists, so back works before any callback has run.
     */
    private List<CheckBox> audioCheckBoxes = new ArrayList<>();
    private List<CheckBox> videoCheckBoxes = new ArrayList<>();

    /**
     * Set from the list being processed just before files are handled. Callback parameters with
     * the same name shadow it.
     */
    private List<String> selectedNames;

    private ViewPager viewPager;

    // Required permissions for READING and WRITING to storage
    private String[] permissions = new String[]
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

    /**
     * Links the system prompt started from showMessageDialog to onRequestPermissionsResult. The
     * settings page uses request code 0 instead, which onActivityResult checks.
     */
    private final int permissionRequestCode = 1009;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate and setContentView, so whatever it applies is in place
        // before the layout is inflated.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archivepage_layout);
        copyButton=findViewById(R.id.iv_copy_files);
        moveButton=findViewById(R.id.iv_move_files);

        permissionText = findViewById(R.id.txt_permission);

        selectAllButton = findViewById(R.id.iv_select_all_files);
        deselectAllButton= findViewById(R.id.iv_deselect_all_files);

        ImageView btnBack = findViewById(R.id.back_archive);

        // Registers this activity on both adapters through static setters, so the callbacks below
        // fire whichever tab's list changes.
        MusicArchiveAdapter.setSelectionListener(this);
        VideoArchiveAdapter.setSelectionListener(this);

        musicAdapter = new MusicArchiveAdapter();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Setuping viewpager
        viewPager = findViewById(R.id.viewpager);

        // Below API 23, storage permissions are granted at install, so the tabs are built at once.
        // From 23 on they wait for the permission check, unless an earlier denial was saved; in
        // that case only the notice is shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if(!AppConfig.getPreference("Permission_archive").equals("false")){

                checkStoragePermission();

            }else{


                permissionText.setVisibility(View.VISIBLE);
            }

        }else {

            // Same pager and tab setup as the granted branches in checkStoragePermission,
            // onRequestPermissionsResult and onActivityResult.
            setupViewPager(viewPager);
            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }

        // The notice is hidden right after the check starts. onRequestPermissionsResult or
        // onActivityResult make it visible again if access is still refused.
        permissionText.setOnClickListener(v -> {
            // Checking storage permission
            checkStoragePermission();
            permissionText.setVisibility(View.GONE);
        });
    }

    /**
     * Builds a new adapter with fresh fragments each call, music at index 0 and video at 1 in the
     * order added. Calling it again therefore reloads both lists, which is how the screen
     * refreshes after a move.
     */
    private void setupViewPager(ViewPager viewPager) {
        ArchivePagerAdapter adapter = new ArchivePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MusicArchiveFragment(), "موزیک");
        adapter.addFragment(new VideoArchiveFragment(), "ویدیو");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {

        // While selecting, back unchecks and hides every remembered checkbox in both tabs and
        // disables select and deselect all, instead of leaving the screen.
        if (selectionMode) {

            for (int i = 0; i < audioCheckBoxes.size(); i++) {
                audioCheckBoxes.get(i).setChecked(false);
                audioCheckBoxes.get(i).setVisibility(View.GONE);

            }

            for (int i = 0; i < videoCheckBoxes.size(); i++) {
                videoCheckBoxes.get(i).setChecked(false);
                videoCheckBoxes.get(i).setVisibility(View.GONE);
            }

            selectionMode = false;
            if(!selectionMode){
                // Puts only the two select icons back to their black idle images; the copy and
                // move icons are reset by the selection-cleared callbacks.
                selectAllButton.setImageResource(R.drawable.ic_select_all_black);
                deselectAllButton.setImageResource(R.drawable.ic_deselect_all_black);
                selectAllButton.setEnabled(false);
                deselectAllButton.setEnabled(false);
            }

        } else
            super.onBackPressed();
    }

    /**
     * Backed by two parallel lists: position i returns the i-th added fragment and the i-th title,
     * so the order of addFragment calls fixes the tab order.
     */
    class ArchivePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ArchivePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Adds to both lists together so they stay the same length, which getPageTitle relies on
         * for every position getCount reports.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    // Check the permission based on the api version
    private void checkStoragePermission() {
        // Does nothing below API 23; on those versions onCreate builds the tabs itself.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Both permissions must be held; if either is missing, the code goes on to ask again.
            if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                // Permission is already granted
                permissionText.setVisibility(View.GONE);

                setupViewPager(viewPager);

                // Setuping tabLayout
                tabLayout = findViewById(R.id.tabs);
                // setupWithViewPager takes each tab's label from getPageTitle.
                tabLayout.setupWithViewPager(viewPager);


            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't  checked the "Don't ask again" checkbox.

                showMessageDialog("آواتار برای خواندن فایل های دانلود شده نیاز به دسترسی حافظه شما دارد");

            } else {
                // Ask through the dialog unless the request was already denied here,
                // in which case the app settings page is opened instead.

                if(!AppConfig.getPreference("Permission_archive").equals("false")){

                    // Shows the dialog whose button starts the system request, which is answered
                    // in onRequestPermissionsResult.
                    showMessageDialog("آواتار برای خواندن فایل های دانلود شده نیاز به دسترسی حافظه شما دارد");

                }else{

                    // onActivityResult checks request code 0 to test both permissions again when
                    // the user returns from the settings page.
                    startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:ir.evvovik.music.awatar")),0);

                }
            }
        }
    }

    // handle the permission request response (implement the listener method)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only answers to the request started from showMessageDialog are handled here.
        if (requestCode == permissionRequestCode) {
            // Request for storage permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                    permissionText.setVisibility(View.GONE);
                    setupViewPager(viewPager);

                    // Setuping tabLayout
                    tabLayout = findViewById(R.id.tabs);
                    tabLayout.setupWithViewPager(viewPager);



            } else {
                // Permission request was denied.
                permissionText.setVisibility(View.VISIBLE);
                // After this saved denial, onCreate shows only the notice. A later check from the
                // notice opens the settings page instead of the dialog, unless the system still
                // offers a rationale.
                AppConfig.savePreference("Permission_archive","false");
            }
        }
    }

    /**
     * Called by the video adapter. It keeps the adapter's checkboxes for back, enables select and
     * deselect all, and picks icons for the theme. It then rebinds all four buttons to this call's
     * names and checkboxes, replacing any bindings made by the music callback.
     */
    @Override
    public void onVideoSelectionChanged(List<String> selectedNames, List<ArchiveVideoItem> items, List<CheckBox> checkBoxes, boolean isSelectionOn) {
        // If the adapter passes false, back closes the screen instead of clearing boxes.
        selectionMode = isSelectionOn;
        videoCheckBoxes = checkBoxes;
        selectAllButton.setEnabled(true);
        deselectAllButton.setEnabled(true);
        if (AppUtils.isLightTheme()) {
            copyButton.setImageResource(R.drawable.ic_copy_file_green);
            moveButton.setImageResource(R.drawable.ic_move_green);
            selectAllButton.setImageResource(R.drawable.ic_selectedd_all_files_green);
            deselectAllButton.setImageResource(R.drawable.ic_deselected_all_files_green);
        } else {
            copyButton.setImageResource(R.drawable.ic_copy_files_white);
            moveButton.setImageResource(R.drawable.ic_move_white);
            selectAllButton.setImageResource(R.drawable.ic_selectedd_all_files);
            deselectAllButton.setImageResource(R.drawable.ic_deselected_all_files);
        }

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing true makes each source file be deleted after its copy.
                moveOrCopyFiles(selectedNames, videoFilesMode,true);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moveOrCopyFiles(selectedNames, videoFilesMode,false);
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the boxes of the rows bound so far.
                for (int i = 0; i < checkBoxes.size(); i++)
                    checkBoxes.get(i).setChecked(true);
            }
        });

        // Loops over the checkBoxes captured from this call, not the field.
        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < checkBoxes.size(); i++)
                    checkBoxes.get(i).setChecked(false);
            }
        });

    }

    /**
     * Changes only the copy and move icons back to black; the click listeners and selectionMode
     * are left as they are.
     */
    @Override
    public void onVideoSelectionCleared() {

        moveButton.setImageResource(R.drawable.ic_forward_files_black);
        copyButton.setImageResource(R.drawable.ic_copy_files_black);

    }

    /**
     * Same as onVideoSelectionChanged but for the music tab: the buttons pass musicFilesMode, so
     * the music folder is the source.
     */
    @Override
    public void onMusicSelectionChanged(List<String> selectedNames, List<ArchiveAudioItem> items, List<CheckBox> checkBoxes, boolean isSelectionOn) {

        selectionMode = isSelectionOn;
        audioCheckBoxes = checkBoxes;
        selectAllButton.setEnabled(true);
        deselectAllButton.setEnabled(true);
        if (AppUtils.isLightTheme()) {
            copyButton.setImageResource(R.drawable.ic_copy_file_green);
            moveButton.setImageResource(R.drawable.ic_move_green);
            selectAllButton.setImageResource(R.drawable.ic_selectedd_all_files_green);
            deselectAllButton.setImageResource(R.drawable.ic_deselected_all_files_green);
        } else {
            copyButton.setImageResource(R.drawable.ic_copy_files_white);
            moveButton.setImageResource(R.drawable.ic_move_white);
            selectAllButton.setImageResource(R.drawable.ic_selectedd_all_files);
            deselectAllButton.setImageResource(R.drawable.ic_deselected_all_files);
        }

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moveOrCopyFiles(selectedNames, musicFilesMode,true);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moveOrCopyFiles(selectedNames, musicFilesMode, false);
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the video tab: the boxes of the rows bound so far.
                for (int i = 0; i < checkBoxes.size(); i++) {

                    checkBoxes.get(i).setChecked(true);
                }
            }
        });

        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < checkBoxes.size(); i++)
                    checkBoxes.get(i).setChecked(false);
            }
        });

    }

    @Override
    public void onMusicSelectionCleared() {
        moveButton.setImageResource(R.drawable.ic_forward_files_black);
        copyButton.setImageResource(R.drawable.ic_copy_files_black);
    }

    /**
     * Does nothing for an empty selection. Otherwise it opens a folder chooser starting at the
     * external storage root, and all work happens in onChoosePath on the chosen path. Example:
     * with 3 names selected and 2 copied, the some_file_not_moved toast is shown; 0 copied gives
     * file_not_exist and 3 gives done.
     */
    private void moveOrCopyFiles(List<String> selectedMultipleNames, int filesMode, boolean isMove) {

        if (selectedMultipleNames.size() > 0) {

            // Let the user pick a destination folder, then copy (or move) the selected files there
            new ChooserDialog()
                    .with(this)
                    .withFilter(true, false)
                    .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .withLayoutView(R.layout.alert_dialog_layout)
                    .withChosenListener(new ChooserDialog.Result() {
                        @Override
                        public void onChoosePath(String path, File folder) {

                            selectedNames = selectedMultipleNames;
                            // Both case labels are the constant fields above; any other mode value
                            // passes through the switch with no work and no toast.
                            switch (filesMode) {

                                case musicFilesMode:

                                    // Source is external storage, then the app folder, then the
                                    // music folder, with both folder names read from static fields
                                    // on MusicArchiveFragment.
                                    String sourcePath = Environment.getExternalStorageDirectory().toString() + "/" + MusicArchiveFragment.appFolder + "/" + MusicArchiveFragment.musicFolder;
                                    File srcFolder = new File(sourcePath); // source folder
                                    File[] srcFiles = new File(srcFolder.getAbsolutePath()).listFiles();
                                    //checks if selected files are in source path also counts the number of files to be moved successfully
                                    int musicFilesDone = 0;
                                    for (int i = 0; i < selectedNames.size(); i++) {

                                        String currentName = selectedNames.get(i);

                                        // Each selected name is compared with every file name in
                                        // the folder by exact, case-sensitive equality; a name
                                        // with no match is simply not counted.
                                        for (int k = 0; k < srcFiles.length; k++) {


                                            if (srcFiles[k].getName().equals(currentName)) {

                                                // Example: choosing the music folder itself as the
                                                // target makes dst equal to src when the path
                                                // strings match, so every name is skipped, the count
                                                // stays 0 and the file_not_exist toast appears.
                                                File src = srcFiles[k];
                                                // The target keeps the selected file name.
                                                File dst = new File(path + "/" + currentName);

                                                // A file is never copied onto itself, which would empty it.
                                                if (src.exists() && !dst.equals(src)) {

                                                    try {

                                                        InputStream in = new FileInputStream(src);
                                                        OutputStream out = new FileOutputStream(dst);

                                                        // Copies in 1 KB chunks, and read returns -1 at end
                                                        // of file, which ends the loop. A 2500-byte file
                                                        // takes reads of 1024, 1024 and 452 bytes.
                                                        byte[] buf = new byte[1024];
                                                        int len;
                                                        while ((len = in.read(buf)) > 0) {
                                                            out.write(buf, 0, len);
                                                        }
                                                        // The source is deleted only after the whole copy
                                                        // loop has finished, so a read or write error leaves
                                                        // it in place and the file is not counted.
                                                        if (isMove) {
                                                            src.delete();
                                                        }

                                                        in.close();
                                                        out.close();
                                                        // Reached only when no exception was thrown, so the
                                                        // count is of files fully copied.
                                                        musicFilesDone++;

                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        }


                                    }
                                    // After a move the pager is rebuilt, so the lists no longer
                                    // show the moved files; a copy leaves the lists as they are.
                                    if (isMove)
                                        setupViewPager(viewPager);

                                    // Compared with the size of the selected list, which includes
                                    // names that matched no file.
                                    if(musicFilesDone == 0) {
                                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.file_not_exist), true);

                                    }else if(musicFilesDone == selectedMultipleNames.size()) {
                                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.done), true);

                                    } else if(musicFilesDone < selectedMultipleNames.size()) {
                                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.some_file_not_moved), true);
                                    }

                                    break;

                                // Same steps as the music case, with the video folder as the
                                // source.
                                case videoFilesMode:

                                    // The video folder name is also read from
                                    // MusicArchiveFragment.
                                    String videoSourcePath = Environment.getExternalStorageDirectory().toString() + "/" + MusicArchiveFragment.appFolder + "/" + MusicArchiveFragment.videoFolder;
                                    File videoSrcFolder = new File(videoSourcePath); // source folder
                                    File[] videoSrcFiles = new File(videoSrcFolder.getAbsolutePath()).listFiles();
                                    //checks if selected files are in source path also count the number of files to be moved successfully
                                    int videoFilesDone = 0;
                                    for (int i = 0; i < selectedNames.size(); i++) {

                                        String currentMultipleName = selectedNames.get(i);

                                        for (int k = 0; k < videoSrcFiles.length; k++) {


                                            if (videoSrcFiles[k].getName().equals(currentMultipleName)) {

                                                File src = videoSrcFiles[k];
                                                File dst = new File(path + "/" + currentMultipleName);

                                                if (src.exists() && !dst.equals(src)) {
                                                    try {

                                                        InputStream in = new FileInputStream(src);
                                                        OutputStream out = new FileOutputStream(dst);

                                                        byte[] buf = new byte[1024];
                                                        int len;
                                                        while ((len = in.read(buf)) > 0) {
                                                            out.write(buf, 0, len);
                                                        }
                                                        if (isMove) {
                                                            src.delete();
                                                        }

                                                        in.close();
                                                        out.close();
                                                        videoFilesDone++;

                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    if (isMove)
                                        setupViewPager(viewPager);
                                    if(videoFilesDone == 0) {
                                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.file_not_exist), true);

                                    }else if(videoFilesDone == selectedMultipleNames.size()) {
                                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.done), true);
                                    } else if(videoFilesDone < selectedMultipleNames.size()) {
                                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.some_file_not_moved), true);
                                    }
                                    break;
                            }

                        }
                    })
                    .build()
                    .show();

        }
    }

    /**
     * Handles the return from the settings page opened with request code 0. Both permissions are
     * checked again, since a change made on that page produces no permission result of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    permissionText.setVisibility(View.GONE);
                    setupViewPager(viewPager);

                    // Setuping tabLayout
                    tabLayout = findViewById(R.id.tabs);
                    tabLayout.setupWithViewPager(viewPager);
                }
                else {
                    permissionText.setVisibility(View.VISIBLE);
                }
            }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the settings page reports this screen again.
        MyApplication.getInstance().trackScreen("آرشیو من");
    }

    /**
     * Shows a dialog that cannot be cancelled, whose single button starts the system request for
     * both permissions with permissionRequestCode. The dialog field keeps the most recent one.
     */
    private void showMessageDialog(String message){
        TextView messageText;

        if(AppUtils.isLightTheme()){
            dialog = new AlertDialog.Builder(Archive.this, R.style.My_Alert_Dialog_Theme_light)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            ActivityCompat.requestPermissions(Archive.this, permissions, permissionRequestCode);

                        }
                    }).show();

            // Views are looked up after show(), once the dialog's content exists; only the light
            // variant forces black message text.
            messageText = dialog.findViewById(android.R.id.message);
            messageText.setTextColor(ResourcesCompat.getColor(Archive.this.getResources(), R.color.black, null));
        }
        else{
            dialog = new AlertDialog.Builder(Archive.this, R.style.My_Alert_Dialog_Theme)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            ActivityCompat.requestPermissions(Archive.this, permissions, permissionRequestCode);

                        }
                    }).show();

            messageText = dialog.findViewById(android.R.id.message);
        }


        // button1 is the platform id of the positive button; the message and this button both get
        // the app typeface.
        Button positiveBtn = dialog.findViewById(android.R.id.button1);

        messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
        positiveBtn.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));

    }
}
