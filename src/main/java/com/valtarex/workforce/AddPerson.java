/*
 * Collects a new member's fields from text boxes and three spinners, saves them to the server,
 * then uploads the photos taken on this screen against the row id the save returns. onCreate fills
 * the category and location spinners from the local database and starts LoadDefaults, which fills
 * the status spinner and the member id from the server; Save runs later from the button. Photos
 * are written as JPEG files to the cache directory and their paths kept in Images, which both the
 * grid adapter and Save read. Both tasks build requests through NewWebService, check answers
 * through Parse and report a failure as a toast of serverStatus.
 */
package com.valtarex.workforce;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.ItemStatusAdapter;
import com.valtarex.adapters.MyPermissions;
import com.valtarex.adapters.NewMemberAdapter;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.SpinnerAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.apis.AppSecurity;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.MemberCategoryRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.GeneralResponse;
import com.valtarex.sync.ItemStatus;
import com.valtarex.sync.SaveMember;
import com.valtarex.sync.WebService;
import com.valtarex.sync.inv_Location;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The new member form (SaveMember) saved through api/MemberMaster/Save; the photos taken for the
 * member are shown in a grid (a tap, 1056, removes one) and uploaded after the save.
 */
public class AddPerson extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to tell the camera's result from any other.
     */
    static final int TAKE_PHOTO = 1;

    EditText txtMemberID, txtFirstName, txtLastName, txtAccessCardID;
    Spinner spCategory, spStatus, spLocation;
    GridView gvImages;
    NewMemberAdapter imageAdapter;
    /**
     * Paths of the cached photo files in the order taken; the grid adapter shows this same list,
     * so every change is followed by notifyDataSetChanged.
     */
    List<String> Images = new ArrayList<String>();
    /**
     * Filled depth first by AddLocations in the same order as the location spinner's rows, so a
     * spinner position indexes straight into it.
     */
    List<inv_Location> locations = new ArrayList<inv_Location>();

    /**
     * The repositories below share this one helper.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    MemberCategoryRepository categoryRepo = new MemberCategoryRepository(dbHelper);
    inv_LocationRepository locationRepo = new inv_LocationRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person);
        ExceptionHandler.Set(this);

        txtMemberID = findViewById(R.id.txtMemberID);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtAccessCardID = findViewById(R.id.txtAccessCardID);
        spCategory = findViewById(R.id.spCategory);
        spStatus = findViewById(R.id.spStatus);
        spLocation = findViewById(R.id.spLocation);
        gvImages = findViewById(R.id.gvImages);
        Button btnPhoto = findViewById(R.id.btnPhoto);
        Button btnSave = findViewById(R.id.btnSave);
        btnPhoto.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Without add-image rights the photo button is hidden, but the grid and the upload in Save
        // still work on whatever is in Images.
        btnPhoto.setVisibility(AppSecurity.hasAddImageAccess(dbHelper) ? View.VISIBLE : View.GONE);

        // The member categories the reference data download stored.
        spCategory.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, categoryRepo.getAllMemberCategories(),
                new String[]{"Name"}, new int[]{android.R.id.text1}, 0));
        // The stored locations of the selected site (every site's when none is selected).
        String site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);
        // A site id that is null, empty or "-1" counts as no site, so every location under the
        // root parent "0" is listed with its subtree.
        AddLocations("0", site == null || site.equals("") || site.equals("-1") ? null : site);
        // Built only after AddLocations, so name i belongs to locations.get(i).
        List<String> names = new ArrayList<String>();
        for (inv_Location location : locations)
            names.add(location.Name);
        spLocation.setAdapter(new SpinnerAdapter(this, android.R.layout.simple_spinner_item, names));
        // The adapter reports a removal through mClickListener.
        imageAdapter = new NewMemberAdapter(this, R.layout.image_add_new, mClickListener, Images);
        gvImages.setAdapter(imageAdapter);

        // Started last because its onPostExecute writes into spStatus and txtMemberID, which must
        // already be bound.
        new LoadDefaults().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPhoto) {
            // When this returns false the camera is not started here; onRequestPermissionsResult
            // starts it if a CAMERA_REQUEST grant arrives.
            if (MyPermissions.checkCameraPermission(this))
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } else if (v.getId() == R.id.btnSave) {
            // A blank field is not sent, so the server's own checks apply to it.
            SaveMember member = new SaveMember();
            member.ItemId = Text(txtMemberID);
            member.FirstName = Text(txtFirstName);
            member.LastName = Text(txtLastName);
            member.TagId = Text(txtAccessCardID);
            // The category spinner's item is its cursor moved to the selected row, so RowId is
            // read from that row.
            Cursor category = (Cursor) spCategory.getSelectedItem();
            if (category != null)
                member.ItemTypeRowId = category.getLong(category.getColumnIndex("RowId"));
            // The status spinner has no adapter until LoadDefaults succeeds, so ItemStatusId may
            // stay unset; it is sent as text.
            if (spStatus.getSelectedItem() != null)
                member.ItemStatusId = String.valueOf(((ItemStatus) spStatus.getSelectedItem()).RowId);
            // With no locations the position is -1, which leaves LocationRowId unset instead of
            // indexing the empty list.
            if (spLocation.getSelectedItemPosition() >= 0)
                member.LocationRowId = locations.get(spLocation.getSelectedItemPosition()).Id;
            // Save keeps the member built here, so edits made while it runs are not sent.
            new Save(member).execute();
        }
    }

    /**
     * Adds the locations under parentId depth first, each followed by those under it; with a site
     * given, only that site's own location and those under it.
     */
    void AddLocations(String parentId, String site) {
        // For parentId "0" and site "12", only the root whose Id is 12 is kept and all locations
        // below it follow; the recursive call passes null, so the site filter applies at the root
        // level only.
        for (inv_Location location : locationRepo.SelectByLocationParentId(parentId)) {
            if (site != null && !site.equals(String.valueOf(location.Id)))
                continue;
            locations.add(location);
            AddLocations(String.valueOf(location.Id), null);
        }
    }

    String Text(EditText field) {
        // Trimming then mapping "" to null means "  " gives null and " A7 " gives "A7".
        String text = field.getText().toString().trim();
        return text.equals("") ? null : text;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MyPermissions.CAMERA_REQUEST) {
            // An empty grantResults counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
            else
                Utils.ShowToast(this, "Camera access denied");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The camera hands back a small bitmap; it is kept as a file until the save uploads it.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
            try {
                Bitmap photo = (Bitmap) intent.getExtras().get("data");
                // The time stamp gives each photo its own file name in the cache directory.
                File file = new File(getCacheDir(), "member_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // The path is added only after the file is written and closed; a failure before
                // this leaves Images unchanged and shows the toast.
                Images.add(file.getPath());
                imageAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Utils.ShowToast(this, "The photo could not be kept");
            }
        }
    }

    OnHandleClickListener mClickListener = new OnHandleClickListener() {
        public void handleItem(int type, List<String> result) {
            if (type == 1056) {
                // The position arrives as text and is parsed to an int so that remove(int) removes
                // by index, not by matching a string.
                Images.remove(Integer.parseInt(result.get(0)));
                imageAdapter.notifyDataSetChanged();
            }
        }
    };

    WebService NewWebService(String method) {
        // Each request goes to ServerURL followed by the method path, with the API key and
        // selected site read from the settings at call time.
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + method);
        webService.ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
        webService.site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);
        return webService;
    }

    /**
     * The answer as a GeneralResponse; an answer that is not a success throws with its message,
     * or a plain one.
     */
    GeneralResponse Parse(String json) throws IOException {
        // Checked before Gson: a body containing "File or directory not found", or exactly "{}",
        // becomes the no-communication message.
        if (json.contains("File or directory not found") || json.equals("{}"))
            throw new IOException(getString(R.string.no_server_communication));
        GeneralResponse response = new Gson().fromJson(json, GeneralResponse.class);
        // The null check comes first because comparing status with 200 unboxes it; a thrown
        // IOException carries the message that the tasks put into serverStatus and show.
        if (response.status == null || response.status != 200)
            throw new IOException(response.message != null ? response.message : getString(R.string.invalid_server_response));
        return response;
    }

    /**
     * The whole file is read into memory so it can be Base64 encoded as one string.
     */
    byte[] ReadFile(String path) throws IOException {
        return Utils.ReadAll(new FileInputStream(path));
    }

    /**
     * JSON body of one photo upload; Gson writes the field names as they stand.
     */
    static class ImageUpload {
        Long ItemRowId;
        String Content;
    }

    /**
     * The member statuses and the next member id (api/membermaster/pageLoad); with automatic
     * member ids the id field is not edited.
     */
    private class LoadDefaults extends AsyncTask<Void, Integer, Void> {
        private final CustomAlertDialog dialog = new CustomAlertDialog(AddPerson.this, CustomAlertDialog.PROGRESS_TYPE);
        GeneralResponse response;
        /**
         * "OK" marks success; any other value is the message to show.
         */
        String serverStatus = "";

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The page load is a POST of an empty GeneralRequest.
                response = Parse(NewWebService("/api/membermaster/pageLoad/").webInvoke("POST", new GeneralRequest()));
                serverStatus = "OK";
            } catch (IOException e) {
                serverStatus = e.getMessage();
            } catch (Exception e) {
                // Any other failure, such as a body Gson cannot parse, gets the generic message.
                serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (serverStatus.equals("OK")) {
                if (response.itemStatuses != null)
                    spStatus.setAdapter(new ItemStatusAdapter(AddPerson.this, android.R.layout.simple_spinner_item, response.itemStatuses));
                txtMemberID.setText(response.nextId);
                // Only an explicit true locks the field; null or false leaves the id editable.
                txtMemberID.setEnabled(!Boolean.TRUE.equals(response.isAutoMemberID));
            } else {
                Utils.ShowToast(AddPerson.this, serverStatus);
            }

            // The dialog is cancelable, so it may already be closed by the user.
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    private class Save extends AsyncTask<Void, Integer, Void> {
        private final CustomAlertDialog dialog = new CustomAlertDialog(AddPerson.this, CustomAlertDialog.PROGRESS_TYPE);
        /**
         * Replaced in doInBackground before each request; the cancel listener reads this field
         * when it fires, so it shuts down the request current at that moment.
         */
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        SaveMember member;
        String serverStatus = "";

        Save(SaveMember member) {
            this.member = member;
        }

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Saving");
            dialog.setContentText("Member...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    // The task itself is not cancelled, so doInBackground ends through its catches
                    // and onPostExecute still runs.
                    webService.httpClient.getConnectionManager().shutdown();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                webService = NewWebService("/api/MemberMaster/Save");
                // Parse throws on a failed save, so no photo is uploaded for a member that was not
                // saved.
                GeneralResponse response = Parse(webService.webInvoke("POST", member));

                // The photos go up one by one once the member has its row id.
                for (String image : Images) {
                    // Only switches the dialog text to the upload message; the value passed is not
                    // read.
                    publishProgress(1);
                    ImageUpload upload = new ImageUpload();
                    upload.ItemRowId = response.RowId;
                    upload.Content = Base64.encodeToString(ReadFile(image), Base64.NO_WRAP);
                    // The member's row id goes both in the query string and in the body.
                    webService = NewWebService("/apiv2/Uploader/UploadMemberImage?ItemRowId=" + response.RowId);
                    // A failed upload ends the loop: the member and earlier photos stay on the
                    // server, later photos are not sent, and the screen stays open with the
                    // message.
                    Parse(webService.webInvoke("POST", upload));
                }
                serverStatus = "OK";
            } catch (IOException e) {
                serverStatus = e.getMessage();
            } catch (Exception e) {
                serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            dialog.setTitleText("Uploading");
            dialog.setContentText("Photos...");
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed first so the toast that follows is not behind the dialog.
            if (dialog.isShowing())
                dialog.dismiss();

            if (serverStatus.equals("OK")) {
                Utils.ShowToast(AddPerson.this, "Member saved");
                // The screen closes only when the member and every photo went up.
                finish();
            } else {
                Utils.ShowToast(AddPerson.this, serverStatus);
            }
        }
    }
}
