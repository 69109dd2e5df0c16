/*
 * Builds a plain-text message from the reading's extras, one labelled line per field, and offers
 * it through a chooser to apps that handle ACTION_SEND. It has no layout: it finishes right after
 * launching the chooser or showing the error toast.
 */
package com.calrazo.microlifehomea;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Mails one reading, passed in by OneHistoryView, through the mail chooser, and then closes.
 */
public class SendingEmailOne extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is read as a string extra under its SendMailDetail_ key.
        Intent receiveData = getIntent();

        // Arrhythmia and AFib arrive as "0" or "1"; "1" is marked with an X, as in the CSV export.
        StringBuilder mailText = new StringBuilder();
        mailText.append(getString(R.string.mail_measure_day)).append(" / ").append(getString(R.string.mail_measure_time))
                .append(": ").append(receiveData.getStringExtra("SendMailDetail_measureDate")).append("\n");
        mailText.append(getString(R.string.com_sys)).append(": ").append(receiveData.getStringExtra("SendMailDetail_SYS")).append("\n");
        mailText.append(getString(R.string.com_dia)).append(": ").append(receiveData.getStringExtra("SendMailDetail_DIA")).append("\n");
        mailText.append(getString(R.string.com_pulse)).append(": ").append(receiveData.getStringExtra("SendMailDetail_PULSE")).append("\n");
        mailText.append(getString(R.string.com_arrythimia)).append(": ")
                .append("1".equals(receiveData.getStringExtra("SendMailDetail_Arr")) ? "X" : "").append("\n");
        mailText.append(getString(R.string.com_mam)).append(": ")
                .append("1".equals(receiveData.getStringExtra("SendMailDetail_AFIB")) ? "X" : "").append("\n");
        mailText.append(getString(R.string.com_note)).append(": ").append(receiveData.getStringExtra("SendMailDetail_EditMessage"));

        // No recipient is set, so the user fills it in the mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailText.toString());
        emailIntent.setType("text/plain");
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.email_choiceclient)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SendingEmailOne.this, getString(R.string.email_not_client), Toast.LENGTH_LONG).show();
        }
        // Runs on both paths, so this screen never stays on the stack.
        finish();
    }
}
