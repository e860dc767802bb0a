/*
 * Lets the signed-in user edit their profile (name, email, civility, birthday, phone with country,
 * avatar) and save it to the server and the session. onCreate fills the form from the session
 * user, then loads the country list and picks a default country, which drives phone number parsing
 * and as-you-type formatting. A save starts the avatar upload and the details update together.
 * Each path sets its own flag and calls onSaveComplete, which finishes with RESULT_OK only once
 * both are done and neither failed. Picking an avatar first needs storage permission, then an
 * image chooser; a picked image with no file path is written to a file in the background before it
 * is uploaded.
 */
package com.priritro.android.user.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.priritro.android.R;
import com.priritro.android.activities.BaseDrawerActivity;
import com.priritro.android.adapters.CountryAdapter;
import com.priritro.android.analytics.tracking.AnalyticsTracker;
import com.priritro.android.data.CountriesService;
import com.priritro.android.data.CountriesService.CountriesResults;
import com.priritro.android.data.CountriesService.Country;
import com.priritro.android.datepicker.DatePickerDialogs;
import com.priritro.android.errors.ErrorHandler;
import com.priritro.android.errors.ErrorLogger;
import com.priritro.android.helpers.ActivityHelper;
import com.priritro.android.helpers.FileUtils;
import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.user.UserAvatarResult;
import com.priritro.android.user.UserDetailsResult;
import com.priritro.android.user.UserLight;
import com.priritro.android.user.UserService;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilEditionActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Request codes that tell the image-chooser result and the storage permission result apart in
     * their callbacks.
     */
    private static final int REQUEST_AVATAR_PICK = 42;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 43;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private View saveButton;
    private ImageView profileImage;
    private EditText phoneField;
    private Spinner civilitySpinner;
    private InputMethodManager inputMethodManager;
    private View birthdayTitle;
    private TextView birthdayView;
    /**
     * Text colours for the birthday label: the hint colour for the placeholder, the text colour
     * for a real date.
     */
    private int hintColor;
    private int textColor;
    private View loader;

    /**
     * Session user edited in place; the form writes into it and onSaveComplete stores it back in
     * the session.
     */
    private UserLight user;

    private ImageView flagImage;
    private PhoneNumberUtil phoneUtil;
    private AsYouTypeFormatter phoneFormatter;
    private List<Country> countries;
    /**
     * ISO code to country lookup, filled by loadCountries. It stays empty if loading fails, which
     * turns off country detection and formatting.
     */
    private HashMap<String, Country> countriesByIso = new HashMap<>();
    private Country selectedCountry;
    /**
     * Region code used to parse the phone field. It starts from a string resource and is replaced
     * by the selected country's ISO code.
     */
    private String countryCode;
    private AsyncTask<Void, Void, File> avatarTask;
    /**
     * Bitmap kept only when the picked image could not be resolved to a file path; uploadAvatar
     * writes it to a file before uploading.
     */
    private Bitmap pendingBitmap;
    /**
     * File sent by uploadAvatar. It is set from the picked image's path or from the background
     * bitmap write.
     */
    private File avatarFile;
    /**
     * Holds both save subscriptions so onDestroy can dispose them and no callback touches the
     * views after destruction.
     */
    private final CompositeDisposable saves = new CompositeDisposable();

    /**
     * Completion flags for the two save paths. Each path sets its flag on success and on error, so
     * onSaveComplete always sees both finish.
     */
    private boolean avatarUploaded = false;
    private boolean userUpdated = false;
    private boolean hasError = false;

    /**
     * Creates an intent with the proper params for this activity
     *
     * @param context The context required to create the intent
     * @return The intent with the correct params
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProfilEditionActivity.class);
        // Passes along whether the session is in host mode, read from SessionHelper when the
        // intent is built.
        intent.putExtra("EXTRA_IS_HOST", SessionHelper.isHostMode(context));
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profil_edition;
    }

    @Override
    public int getNavigationItemId() {
        return R.id.nav_mon_profil;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected void setDefaultTitle() {
        toolbar.setTitle(R.string.menu_my_profile);
    }

    @Override
    protected String getScreenName() {
        return "ProfileEdition";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only acts on a successful chooser result that carries a content Uri; a cancelled pick
        // leaves the current avatar state unchanged.
        if (requestCode == REQUEST_AVATAR_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri imageFileUri = data.getData();
                // A null file means the Uri has no readable path, so the decoded bitmap is kept
                // and written to a file at save time.
                avatarFile = getFileFromUri(imageFileUri);
                // The full image is decoded for the preview, which can run out of memory on large
                // images; that error is caught next to IOException.
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageFileUri);
                if (avatarFile == null) {
                    pendingBitmap = originalBitmap;
                }
                // Shows the new image right away, before any upload. The server avatar is set only
                // after a successful save.
                profileImage.setImageBitmap(originalBitmap);
            } catch (IOException | OutOfMemoryError e) {
                ErrorHandler.handle(this, e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthday:
                hideKeyboard();
                showBirthdayPicker();
                break;

            case R.id.change_profile_image:
            case R.id.profile_image:
                hideKeyboard();
                // The image chooser opens only after the storage permission check, either right
                // away or from onRequestPermissionsResult.
                requestStoragePermission();
                break;

            case R.id.fab:
                hideKeyboard();
                saveProfile();
                break;

            case R.id.flagContainer: {
                hideKeyboard();

                // The country picker is offered only once loadCountries has filled the list, so
                // taps before that do nothing.
                if (countries != null && countries.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.country_phone_selection_title);
                    // Passing -1 preselects no entry. The adapter and the listener use the same
                    // countries list, so the tapped index maps straight to a country.
                    builder.setSingleChoiceItems(new CountryAdapter(countries), -1, countryPickerListener);
                    builder.show();

                    AnalyticsTracker.trackScreen(this, "CountryPicker");
                }
                break;
            }
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.user_change_picture)), REQUEST_AVATAR_PICK);
    }

    private void showBirthdayPicker() {
        // The picker opens on the user's current birthdate; a picked date is written to the user
        // at once but sent to the server only on save.
        Date birthdayDate = user.getBirthdate();

        DatePickerDialogs.show(getSupportFragmentManager(), birthdayDate, new DatePickerDialogs.DatePickerListener() {
            @Override
            public void onDateSelected(Date date) {
                user.setBirthday(date);
                // Formats the date for display with the device locale, showing day and year.
                String formattedDate = DateUtils.formatDateTime(ProfilEditionActivity.this, date.getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                setBirthdayText(formattedDate);
            }
        });
    }

    private void setBirthdayText(String birthdayLabel) {
        // An empty label shows the placeholder in the hint colour. The title goes INVISIBLE rather
        // than GONE, so the layout does not shift when a date appears.
        if (!TextUtils.isEmpty(birthdayLabel)) {
            birthdayTitle.setVisibility(View.VISIBLE);
            birthdayView.setText(birthdayLabel);
            birthdayView.setTextColor(textColor);

        } else {
            birthdayTitle.setVisibility(View.INVISIBLE);
            birthdayView.setText(R.string.user_profile_birthday);
            birthdayView.setTextColor(hintColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loader = findViewById(R.id.loader);
        // Kept hidden until a save starts; the countries callback also hides it.
        loader.setVisibility(View.INVISIBLE);

        user = SessionHelper.getUser(this);
        // Without a session user there is nothing to edit, so the screen closes before any view is
        // bound.
        if (user == null) {
            finish();
            return;
        }

        profileImage = (ImageView) findViewById(R.id.profile_image);
        profileImage.setOnClickListener(this);
        if (!TextUtils.isEmpty(user.getAvatar())) {
            RequestOptions options = new RequestOptions().circleCrop();
            Glide.with(this).load(user.getAvatar()).apply(options).into(profileImage);
        }

        firstNameField = (EditText) findViewById(R.id.firstName);
        firstNameField.setText(user.firstname);

        lastNameField = (EditText) findViewById(R.id.lastName);
        lastNameField.setText(user.lastname);

        emailField = (EditText) findViewById(R.id.email);
        emailField.setText(user.email);

        birthdayTitle = findViewById(R.id.birthday_title);

        birthdayView = (TextView) findViewById(R.id.birthday);
        birthdayView.setOnClickListener(this);

        hintColor = ContextCompat.getColor(this, R.color.connect_text);
        textColor = ContextCompat.getColor(this, R.color.black);
        // getBirthday returns the display label; an empty one leads to the placeholder branch of
        // setBirthdayText.
        setBirthdayText(user.getBirthday(this));

        saveButton = findViewById(R.id.fab);
        saveButton.setOnClickListener(this);

        findViewById(R.id.change_profile_image).setOnClickListener(this);

        civilitySpinner = (Spinner) findViewById(R.id.spinner);

        String[] items = new String[]{
                getString(R.string.user_civility_type_mr),
                getString(R.string.user_civility_type_mrs),
                getString(R.string.user_civility_type_other)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_item_civility,
                items);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_civility);

        civilitySpinner.setAdapter(adapter);
        // Spinner positions match the items order: 0 is MR, 1 is MRS, and any other position is
        // OTHER. Selection writes straight into the user.
        civilitySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        switch (pos) {
                            case 0:
                                user.civility = "MR";
                                break;

                            case 1:
                                user.civility = "MRS";
                                break;

                            default:
                                user.civility = "OTHER";
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

        // Hides the keyboard when the spinner is touched; returning false lets the spinner still
        // handle the touch and open.
        civilitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

        String civility = user.getCivility();

        // Sets the initial spinner position from the stored civility. Any value other than MR or
        // MRS shows the third item, and the selection callback then writes OTHER back into the
        // user.
        switch (civility) {
            case "MR":
                civilitySpinner.setSelection(0);
                break;

            case "MRS":
                civilitySpinner.setSelection(1);
                break;
            default:
                civilitySpinner.setSelection(2);
                break;
        }

        phoneUtil = PhoneNumberUtil.getInstance();
        flagImage = (ImageView) findViewById(R.id.flag);
        findViewById(R.id.flagContainer).setOnClickListener(this);
        // Initial parse region comes from a string resource; selectDefaultCountry later checks it
        // against the loaded countries.
        countryCode = getString(R.string.language_code);
        phoneField = (EditText) findViewById(R.id.phone);
        // The stored phone is set before the watcher is attached, so filling the field does not
        // start detection or formatting.
        phoneField.setText(user.phone);
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Detection runs only after a country has been selected, which needs the countries
                // list, so typing before the list loads is only formatted.
                if (!TextUtils.isEmpty(countryCode) && selectedCountry != null) {
                    String phoneNumber = s.toString();
                    try {
                        // Parses with the current region so local numbers resolve. A number typed
                        // with + and a calling code can resolve to another region, which then
                        // switches the flag and formatter.
                        Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumber, countryCode);
                        String countryIso = phoneUtil.getRegionCodeForNumber(phone);
                        if (countriesByIso.size() != 0) {
                            Country country = countriesByIso.get(countryIso);
                            if (country != null && !country.country_iso.equals(selectedCountry.country_iso)) {
                                selectCountry(country);
                            }
                        }
                    } catch (NumberParseException e) {
                        // Partial or invalid input during typing is logged and otherwise ignored;
                        // formatting still runs below.
                        ErrorLogger.log(ProfilEditionActivity.this, "Problem in parsing phone number when saving user profile. Phone: " + phoneNumber + ". Language: " + countryCode, e);
                    }

                }
                // formatPhoneNumber may call setText, which fires this watcher again. The second
                // pass sees text equal to the formatted result and does not set it again, so the
                // loop stops.
                formatPhoneNumber();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Fetched after the listeners are attached; they only call hideKeyboard on user events,
        // which come after onCreate returns.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        loadCountries();

        // Default result when the user leaves without saving; onSaveComplete replaces it with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    private void formatPhoneNumber() {
        Editable editable = phoneField.getText();
        // Without a formatter (no country selected yet) or with an empty field, the text is left
        // as typed.
        if (phoneFormatter != null && editable.length() > 0) {
            // Clears the formatter and feeds it the whole field again, so earlier state does not
            // add to the new text. Spaces, dashes and other separators are skipped; only '+' and
            // digits are fed.
            phoneFormatter.clear();
            String phoneNumber = null;
            for (int nextDigitIndex = 0; nextDigitIndex < editable.length(); nextDigitIndex++) {
                char nextDigit = editable.toString().charAt(nextDigitIndex);
                if (nextDigit == '+' || Character.isDigit(nextDigit)) {
                    // Each inputDigit returns the formatted text so far, so after the loop
                    // phoneNumber holds the formatting of all digits. It stays null if the field
                    // has no digits.
                    phoneNumber = phoneFormatter.inputDigit(nextDigit);
                }
            }

            // The texts are compared trimmed, so a result that differs only in surrounding spaces
            // does not trigger a rewrite and another watcher pass.
            if (phoneNumber != null && !phoneField.getText().toString().trim().equals(phoneNumber.trim())) {
                phoneField.setText(phoneNumber);
                // Puts the cursor at the end, since setText would otherwise move it.
                phoneField.setSelection(phoneNumber.length());
            }
        }
    }

    private void loadCountries() {
        CountriesService.loadCountries(new Callback<CountriesResults>() {
            @Override
            public void onResponse(Call<CountriesResults> call, Response<CountriesResults> response) {
                if (response.isSuccessful()) {
                    // Assumes a successful response has a body. Countries without duplicate ISO
                    // codes each get one map entry; a repeated code keeps the last one.
                    countries = response.body().countries;
                    if (countries != null && countries.size() != 0) {
                        for (Country country : countries) {
                            countriesByIso.put(country.country_iso, country);
                        }
                    }
                }

                // Runs on success, failure and a non-successful response alike, so the loader is
                // always hidden and a default country is attempted.
                hideLoaderAndSelectCountry();
            }

            @Override
            public void onFailure(Call<CountriesResults> call, Throwable t) {
                hideLoaderAndSelectCountry();
            }
        });
    }

    private void hideLoaderAndSelectCountry() {
        loader.setVisibility(View.INVISIBLE);
        selectDefaultCountry();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending bitmap write so its onPostExecute does not start an upload after
        // destruction.
        if (avatarTask != null && !avatarTask.isCancelled()) {
            avatarTask.cancel(true);
        }
        saves.dispose();
        super.onDestroy();
    }

    private void selectDefaultCountry() {
        // Fallback chain for the region: the current code (first the resource value), else the
        // device locale country. If that is not a loaded ISO key, the resource value uppercased is
        // tried, and last "US".
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry().toUpperCase();
        }

        // The resource value may not match the map keys as written; uppercasing it gives a second
        // chance to match.
        if (!countriesByIso.containsKey(countryCode)) {
            countryCode = getString(R.string.language_code).toUpperCase();
        }

        if (!countriesByIso.containsKey(countryCode)) {
            countryCode = "US";
        }

        // If the countries failed to load, the map is empty and get returns null. selectCountry
        // then does nothing, so no flag, formatter or detection is set up.
        selectCountry(countriesByIso.get(countryCode));
    }

    private void selectCountry(Country selectedCountry) {
        if (selectedCountry != null) {
            this.selectedCountry = selectedCountry;
            // Later parses in the watcher and in updateUserDetails use the selected country's ISO
            // code as their default region.
            countryCode = selectedCountry.country_iso;
            flagImage.setImageResource(this.selectedCountry.getDrawableId(this));

            // A new formatter for the country, after which the current text is reformatted in that
            // country's style.
            phoneFormatter = phoneUtil.getAsYouTypeFormatter(selectedCountry.country_iso);
            formatPhoneNumber();
        }
    }

    private final DialogInterface.OnClickListener countryPickerListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            selectCountry(countries.get(which));
        }
    };

    private void saveProfile() {
        // Disabled while saving so a second tap cannot start overlapping saves; onSaveComplete
        // enables it again.
        saveButton.setEnabled(false);

        // Resets the flags so onSaveComplete waits for both paths of this save, not the results of
        // an earlier one.
        userUpdated = false;
        avatarUploaded = false;
        hasError = false;
        loader.setVisibility(View.VISIBLE);

        // Both requests start without waiting for each other; whichever finishes last triggers the
        // final handling in onSaveComplete.
        uploadAvatar();
        updateUserDetails();
    }

    private void uploadAvatar() {
        // Three cases: a file ready to upload, a bitmap that first needs writing to a file, or no
        // new avatar, which counts as done at once.
        if (avatarFile != null) {

            avatarUploaded = false;
            UserService.uploadAvatar(avatarFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<UserAvatarResult>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        saves.add(disposable);
                    }

                    @Override
                    public void onSuccess(UserAvatarResult userAvatarResult) {
                        ArrayList<com.priritro.android.models.File> files = userAvatarResult.files;
                        if (files != null && files.size() > 0) {
                            // The first returned file becomes the user's avatar. With an empty
                            // list the avatar stays as it was but the upload still counts as done.
                            user.avatar = files.get(0);
                        }

                        avatarUploaded = true;
                        onSaveComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handle(ProfilEditionActivity.this, e);
                        // Marked done even on failure so onSaveComplete can run; hasError keeps
                        // the screen open for a retry.
                        avatarUploaded = true;
                        hasError = true;
                        onSaveComplete();
                    }
                });

        } else if (pendingBitmap != null) {
            // The write calls uploadAvatar again when it ends. pendingBitmap is cleared first, so
            // the second call either uploads the new file or takes the no-avatar branch and does
            // not loop.
            saveBitmapToFile();
        } else {
            // With no avatar to send, only the details update decides when the save ends.
            avatarUploaded = true;
            // After a bitmap write that gave no file, the details may already be done.
            onSaveComplete();
        }
    }

    private void saveBitmapToFile() {
        // Cancels an earlier write still running so only one result calls uploadAvatar.
        if (avatarTask != null) {
            avatarTask.cancel(true);
        }

        avatarTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                // Runs off the main thread. A null result means the write failed.
                return FileUtils.saveBitmap(ProfilEditionActivity.this, pendingBitmap);
            }

            @Override
            protected void onPostExecute(File file) {
                if (file != null) {
                    // A failed write leaves avatarFile as it was. With no earlier file, the retry
                    // in uploadAvatar takes the no-avatar branch and the save goes on without the
                    // new image.
                    avatarFile = file;
                }

                pendingBitmap = null;
                uploadAvatar();
            }
        };
        avatarTask.execute();
    }

    private void updateUserDetails() {
        // Copies the form into the session user before sending; civility and birthday were already
        // written by their own listeners.
        user.firstname = firstNameField.getText().toString();
        user.lastname = lastNameField.getText().toString();
        user.email = emailField.getText().toString();

        String phoneNumber = phoneField.getText().toString();
        // An empty phone field or an unknown region leaves user.phone unchanged. Otherwise the
        // number is stored in E.164 form, a '+' followed by the country code and digits.
        if (!TextUtils.isEmpty(countryCode) && !phoneNumber.isEmpty()) {
            try {
                Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumber, countryCode);
                user.phone = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                // An unparseable number is logged and the previous user.phone is sent; the save
                // itself goes on.
                ErrorLogger.log(this, "Problem in parsing phone number when saving user profile. Phone: " + phoneNumber + ". Language: " + countryCode, e);
            }
        }

        UserService.updateUser(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<UserDetailsResult>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        saves.add(disposable);
                    }

                    @Override
                    public void onSuccess(UserDetailsResult userDetailsResult) {
                        // Copies back only the server's view of name, email, phone and birthdate.
                        // Civility and avatar keep the values set locally.
                        UserLight user = userDetailsResult.user;
                        if (user != null) {
                            ProfilEditionActivity.this.user.firstname = user.firstname;
                            ProfilEditionActivity.this.user.lastname = user.lastname;
                            ProfilEditionActivity.this.user.email = user.email;
                            ProfilEditionActivity.this.user.phone = user.phone;
                            ProfilEditionActivity.this.user.birthDate = user.birthDate;
                        }

                        userUpdated = true;
                        onSaveComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handle(ProfilEditionActivity.this, e);
                        hasError = true;
                        // Marked done even on failure so onSaveComplete can run once the avatar
                        // path ends too.
                        userUpdated = true;
                        onSaveComplete();
                    }
                });
    }

    // Finishes only once both the avatar upload and the details update are done
    private void onSaveComplete() {
        // Waits for both flags. On an error, the screen stays open with the loader hidden and the
        // save button enabled again so the user can retry.
        if (userUpdated && avatarUploaded) {
            if (!hasError) {
                // The session is written only after a fully successful save, so a failed attempt
                // leaves the stored user unchanged.
                SessionHelper.saveUser(this, user);
                setResult(Activity.RESULT_OK);
                finish();
            }

            loader.setVisibility(View.INVISIBLE);
            saveButton.setEnabled(true);
        }
    }

    private void requestStoragePermission() {
        // With the permission already granted the chooser opens at once; otherwise the system
        // prompt answers in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults (a cancelled request) falls through, and with no
                // permissions listed nothing is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();

                } else if (permissions.length > 0) {
                    // After a denial, false usually means the system will not prompt again, and
                    // the dialog helper is used; otherwise the message helper shows the same text.
                    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (!shouldShowRequestPermissionRationale) {
                        ActivityHelper.showErrorDialog(this,
                                getString(R.string.unexpected_error),
                                getString(R.string.read_external_storage_permission_denied));

                    } else {
                        ActivityHelper.showErrorMessage(this,
                                getString(R.string.unexpected_error),
                                getString(R.string.read_external_storage_permission_denied));
                    }
                }
                break;
            }
        }
    }

    private File getFileFromUri(Uri imageFileUri) {
        // Returns null when FileUtils cannot resolve a filesystem path for the Uri.
        // onActivityResult then keeps the bitmap for a later write.
        String path = FileUtils.getPath(this, imageFileUri);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return new File(path);
    }
}
