/*
 * Prompts for a file or folder name, for both creating and renaming, and validates the text as it
 * is typed. onCreateDialog reads the mode, old name, sibling names and labels from the arguments,
 * pre-fills the input and selects the base name. onStart grabs the positive button and attaches
 * this fragment as the text watcher. Each check runs validateName, and applyValidationState turns
 * its result string into the button's enabled state and an error line. The positive click reports
 * to the RenameListener, with the FileItem when isSingleFileAction is set.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.databinding.FileActionDialogBinding;
import com.galsario.remote.session.file.FileItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameDialogFragment extends DialogFragment implements TextWatcher {

    public interface RenameListener {
        void onPositive(DialogInterface dialog, int which);
        void onPositiveWithFile(DialogInterface dialog, int which, FileItem fileItem);
    }

    public enum Mode {
        CREATE_FILE,
        RENAME_FILE
    }

    private RenameListener callback;
    private DialogInterface.OnClickListener negativeListener;

    private FileActionDialogBinding binding;

    private Button positiveButton;

    private String oldName;

    private ArrayList<String> existingNames;

    private RenameDialogFragment.Mode mode;

    /**
     * Matches backslash, slash, colon, asterisk, question mark, double quote, less-than,
     * greater-than or pipe; a single occurrence anywhere rejects the name.
     */
    private static final Pattern invalidCharsPattern = Pattern.compile("[\\\\/:*?\"<>|]");

    public void setCallback(RenameListener callback) {
        this.callback = callback;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * Validation results are passed around as these strings and compared by value in
     * applyValidationState.
     */
    private static String validNameResult = "VALID_NAME";
    private static String invalidNameResult = "INVALID_NAME";
    private static String existedNameResult = "EXISTED_NAME";
    private static String sameNameResult = "SAME_NAME";
    private static String emptyNameResult = "EMPTY_NAME";


    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        LayoutInflater inflater = LayoutInflater.from(requireActivity());

        Bundle args = getArguments();
        String title = args.getString("title");
        String positiveButtonText = args.getString("PositiveButton");
        String negativeButtonText = args.getString("NegativeButton");
        boolean isSingleFileAction = args.getBoolean("isSingleFileAction");

        FileItem fileItem = isSingleFileAction ? (FileItem) args.getSerializable("FileInfoBase") : null;

        int modeValue = args.getInt("type");
        // The type argument is an ordinal: 0 is CREATE_FILE and 1 is RENAME_FILE. A missing value
        // defaults to CREATE_FILE, and any other number throws.
        mode = Mode.values()[modeValue];
        oldName = args.getString("oldname");
        // Must be present, since validateName loops over it on every check.
        existingNames = args.getStringArrayList("NameList");
        boolean isDir = args.getBoolean("isDirectory");

        binding = FileActionDialogBinding.inflate(inflater);
        // Filled before the watcher is attached in onStart, so this text does not trigger
        // afterTextChanged.
        binding.nameInput.setText(oldName);
        selectName(binding.nameInput, isDir);

        FileItem captureFile = fileItem;

        Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setView(binding.getRoot())
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            if (isSingleFileAction) {
                                callback.onPositiveWithFile(dialog, which, captureFile);
                            }else {
                                callback.onPositive(dialog, which);
                            }
                        }
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                    }
                })
                .create();

        // Validates the pre-filled name once the dialog is shown, in the quiet mode that disables
        // the button without showing an error.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                String newName = binding.nameInput.getText().toString().trim();
                String validRes = validateName(newName);
                applyValidationState(validRes, true);
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read after super.onStart has shown the dialog, when getButton has a button to return.
        positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        binding.nameInput.addTextChangedListener(this);
    }

    // Selects the name without its extension; directories select the whole name.
    private void selectName(EditText nameInput, boolean isDirectory) {
        String fullName = nameInput.getText().toString();
        // For example, report.txt gives index 6 and selects report. A name with no dot, or any
        // directory, is selected whole, and .profile gives 0 and an empty selection.
        int selectTo = fullName.lastIndexOf(".");
        if (selectTo == -1 || isDirectory) {
            selectTo = fullName.length();
        }

        nameInput.requestFocus();
        nameInput.setSelection(0, selectTo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims before checking, so surrounding spaces are ignored and a name made only of spaces
        // counts as empty.
        String strNewName = binding.nameInput.getText().toString().trim();
        String valRes = validateName(strNewName);
        applyValidationState(valRes, false);
    }

    void applyValidationState(String valRes, boolean initialChecking) {

        // Maps the result string to a case number; an unknown string gives -1, which matches no
        // case and leaves the UI as it was.
        int testCase =
                TextUtils.equals(valRes, validNameResult) ? 0 :
                TextUtils.equals(valRes, existedNameResult) ? 3 :
                TextUtils.equals(valRes, sameNameResult) ? 1 :
                TextUtils.equals(valRes, emptyNameResult) ? 2 :
                TextUtils.equals(valRes, invalidNameResult) ? 4 : -1;

        switch (testCase) {
            case 0:
                positiveButton.setEnabled(true);
                binding.nameError.setText("");
                binding.nameError.setVisibility(View.GONE);
                break;
            case 3:
                positiveButton.setEnabled(false);
                // During the initial check the error text is a single space and the line stays
                // hidden, so a clashing pre-filled name only disables the button. Once the user
                // types, the hint appears.
                binding.nameError.setText(initialChecking ? " " : getString(com.galsario.remote.enterprise.R.string.existed_name_hint));
                int viStatus = (initialChecking) ? View.GONE : View.VISIBLE;
                binding.nameError.setVisibility(viStatus);
                break;
            case 1:
            case 2:
                // Empty and unchanged names disable the button without any message.
                positiveButton.setEnabled(false);
                binding.nameError.setText("");
                binding.nameError.setVisibility(View.GONE);
                break;
            case 4:
                positiveButton.setEnabled(false);
                binding.nameError.setText(initialChecking ? " " : getString(com.galsario.remote.enterprise.R.string.invalid_name_hint));
                int viStatus02 = (initialChecking) ? View.GONE : View.VISIBLE;
                binding.nameError.setVisibility(viStatus02);
                break;
        }
    }

    private String validateName(String strName) {

        // Checks run in the order empty, invalid characters, same as the old name, then existing
        // name; the first hit decides.
        if (TextUtils.isEmpty(strName)) {
            return emptyNameResult;
        }

        if (containsInvalidChars(strName)) {
            return invalidNameResult;
        }

        // Applies only in RENAME_FILE mode and ignores case, so renaming A.txt to a.txt counts as
        // unchanged. In CREATE_FILE mode a match with oldName falls through to the existing-name
        // check.
        if (strName.equalsIgnoreCase(this.oldName) && mode == Mode.RENAME_FILE) {
            return sameNameResult;
        }

        // Ignores case, so Notes.txt clashes with an existing notes.TXT.
        for (String aName : existingNames) {
            if (strName.equalsIgnoreCase(aName)) {
                return existedNameResult;
            }
        }

        return validNameResult;
    }

    private boolean containsInvalidChars(String name) {
        Matcher matcher = invalidCharsPattern.matcher(name);
        // Uses find() rather than matches(), so one bad character anywhere is enough.
        return matcher.find();
    }

}
