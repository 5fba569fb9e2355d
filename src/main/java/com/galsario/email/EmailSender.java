/*
 * Builds an email request from a recipient, subject, body and attachment files, then launches it
 * through Android activity intents. The Builder groups files by FileProvider authority. Its
 * build() turns each existing regular file into a content URI and packs the text fields into a
 * base Intent, which the EmailSender holds. send() first tries ACTION_SEND_MULTIPLE with every URI
 * when there are attachments and an activity resolves it. It then falls back to ACTION_SEND with
 * one attachment, and last to an ACTION_SENDTO mailto intent, throwing only when that final step
 * fails. A non-null intent must be set before send() is called.
 */
package com.galsario.email;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSender {
    private final static Logger log = LoggerFactory.getLogger("ST-Utils");
    private final Context context;
    private Intent intent;
    /**
     * Content URIs produced by the Builder; null or empty makes send() skip the
     * ACTION_SEND_MULTIPLE attempt.
     */
    private ArrayList<Uri> attachments;
    private String chooserTitle;
    /**
     * Used only to build the mailto URI in the last fallback of send().
     */
    private String toAddress;

    public static class Builder {
        private final Context context;
        /**
         * Maps a FileProvider authority to the files shared under it, because getUriForFile needs
         * the authority whose paths cover each file.
         */
        private HashMap<String, List<File>> attachmentsByName = new HashMap<>();;
        private String recipient;
        private String subject;
        private String body;
        private String chooserTitle;

        public Builder(final Context context) {
            this.context = context;
        }

        /**
         *
         * @param body The email body.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         *
         * @param receipient The email receipient address
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setRecipient(String receipient){
            this.recipient = receipient;
            return this;
        }
        /**
         *
         * @param subject The email subject
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setSubject(String subject){
            this.subject = subject;
            return this;
        }

        /**
         *
         * @param file The file to be attached
         * @param authorityNamespace FileProvider authority
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder addAttachment(File file, String authorityNamespace) {

            // Files are listed per authority, so the same file added under two authorities is kept
            // twice, while a repeat under one authority is ignored.
            List<File> attachments = attachmentsByName.get(authorityNamespace);

            if(attachments == null){
                attachments = new ArrayList<>();
                attachmentsByName.put(authorityNamespace, attachments);
            }

            // File.equals compares abstract paths, so two different paths naming one file both get
            // added.
            if(!attachments.contains(file))
                attachments.add(file);

            return this;
        }

        /**
         * Set the custom dialog title
         * @param chooserTitle the custom dialog title
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setChooserTitle(final String chooserTitle) {
            this.chooserTitle = chooserTitle;
            return this;
        }

        /**
         * Build the EmailSender object.
         * @return the EmailSender object.
         */
        public EmailSender build() {
            final Intent intent = new Intent();
            // EXTRA_EMAIL takes a String array, so the single recipient is wrapped; a null
            // recipient gives an array holding one null.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // The launched activity is not kept in the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            final ArrayList<Uri> attachments;

            if(attachmentsByName != null && attachmentsByName.size() > 0) {
                attachments = new ArrayList<>();

                for(Map.Entry<String, List<File>> entry : attachmentsByName.entrySet()) {

                    for(File file : entry.getValue()) {
                        // Missing files and directories are dropped without error; getUriForFile
                        // throws IllegalArgumentException when the authority's configured paths do
                        // not cover the file.
                        if (file != null && file.exists() && file.isFile()) {
                            Uri providerUri = FileProvider.getUriForFile(context, entry.getKey(), file);
                            attachments.add(providerUri);
                        }
                    }
                }
            } else {
                attachments = null;
            }

            // This also fires when files were added but all of them were dropped; the sender is
            // still built and send() then uses only the text fields.
            if(attachments == null || attachments.size() == 0) {
                log.warn("Attachment not existed");
            }

            return new EmailSender(context)
                    .setIntent(intent)
                    .setChooserTitle(chooserTitle)
                    .setToAddress(recipient)
                    .setAttachments(attachments);
        }
    }

    private EmailSender(final Context context) {
        this.context = context;
    }

    public EmailSender setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public EmailSender setToAddress(String address) {
        this.toAddress = address;
        return this;
    }

    public EmailSender setChooserTitle(String title) {
        this.chooserTitle = title;
        return this;
    }

    public EmailSender setAttachments(ArrayList<Uri> attachments) {
        this.attachments = attachments;
        return this;
    }

    public void send() {

        // Without the base intent there is no recipient, subject or body to copy into any attempt.
        if(intent == null)
            throw new RuntimeException("No intent");

        boolean pluralSuccess = false;

        // Every attempt copies the base intent, so actions and extras set for one attempt never
        // leak into the next.
        Intent pluralIntent = new Intent(intent);

        if(attachments != null && attachments.size() > 0) {
            pluralIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // The message/rfc822 type limits resolution to apps that declare email handling.
            pluralIntent.setType("message/rfc822");
            pluralIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, this.attachments);

            // Make sure there is android system reference for this intent
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(pluralIntent, 0);

            // With no resolving activity, startActivity would throw ActivityNotFoundException;
            // skipping it here sends control to the single-attachment path instead.
            if(resInfo.size() > 0) {
                try {
                    Intent chooserIntent = pluralIntent;
                    // An empty or null title launches the intent directly, so the system's own
                    // picker or default handler applies.
                    if(!TextUtils.isEmpty(chooserTitle))
                        chooserIntent = Intent.createChooser(pluralIntent, chooserTitle);

                    context.startActivity(chooserIntent);
                    pluralSuccess = true;
                } catch (Exception e) {
                    log.warn("Failed to send email by ACTION_SEND_MULTIPLE <{}>", e.toString());
                    pluralSuccess = false;
                }
            }
        }

        // Reached when there were no attachments, nothing resolved the multiple-send intent, or
        // launching it threw.
        if(!pluralSuccess) {

            try {
                Intent singularIntent = new Intent(intent);
                singularIntent.setAction(Intent.ACTION_SEND);
                singularIntent.setType("message/rfc822");
                if(attachments != null && attachments.size() > 0) {
                    // ACTION_SEND carries a single stream, so only the last URI is sent; with
                    // three files, only the third is attached.
                    singularIntent.putExtra(Intent.EXTRA_STREAM, attachments.get(attachments.size() - 1));
                }

                Intent chooserIntent = singularIntent;

                // Only show the chooser when more than one activity can handle the intent
                if(context.getPackageManager().queryIntentActivities(chooserIntent, 0).size() > 1) {
                    if (!TextUtils.isEmpty(chooserTitle)) {
                        chooserIntent = Intent.createChooser(chooserIntent, chooserTitle);
                    }
                }

                context.startActivity(chooserIntent);

            } catch (Exception e) {
                log.warn("Failed to send email by ACTION_SEND <{}>", e.toString());

                try {
                    // Copies the base intent, so subject and body extras stay but no attachment is
                    // carried.
                    Intent mailto = new Intent(intent);
                    mailto.setAction(Intent.ACTION_SENDTO);
                    mailto.setData(Uri.parse("mailto:" + toAddress));
                    context.startActivity(mailto);
                } catch (Exception e2) {
                    log.warn("Failed to send email by ACTION_SENDTO <{}>", e2.toString());
                    // Only a failure of this final step reaches the caller, wrapped with the
                    // mailto exception as its cause.
                    throw new RuntimeException("Failed to send email", e2);
                }
            }

        }
    }

}
