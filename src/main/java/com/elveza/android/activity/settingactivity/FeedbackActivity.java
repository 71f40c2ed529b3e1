/*
 * Builds a feedback form and sends it through a share chooser addressed to the feedback mail. The
 * question types come from RemoteConfigManager and become radio buttons, and an optional picture
 * URI comes from the starting intent. onCreate fills the fields types, content and image, and
 * submit reads all three later, so submit relies on onCreate having run. The title bar's right
 * button calls submit, which sends the text, the chosen type and the picture.
 */
package com.elveza.android.activity.settingactivity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.home.bean.FeedbackQuestionTypeItem;
import com.elveza.home.config.RemoteConfigManager;

import java.util.List;

/**
 * The feedback page (dfcft://feedback, or the screenshot popup with the screenshot as its
 * picture): the kind of question from the remote config, the text and the picture go out as a
 * mail to the developers, as the about page sends its logs.
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Intent extra holding a Uri of a picture to attach. When it is absent the form shows no
     * picture and the mail goes out as plain text.
     */
    public static final String EXTRA_INITIAL_IMAGE_URI = "com.elveza.android.activity.settingactivity.FeedbackActivity.extra.INITIAL_IMAGE_URI";

    private RadioGroup types;
    private EditText content;
    private Uri image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_feedback);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleText(getString(R.string.feedback_title));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightText(getString(R.string.feedback_submit));
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        types = (RadioGroup) findViewById(R.id.feedback_types);
        List<FeedbackQuestionTypeItem> items = RemoteConfigManager.getInstance().getFeedbackTypes();
        for (int i = 0; i < items.size(); i++) {
            RadioButton button = new RadioButton(this);
            // Ids count from 1 so that check(1) below selects the first type. The tag keeps the
            // item so submit can read its value and label.
            button.setId(i + 1);
            button.setText(items.get(i).getLabel());
            button.setTag(items.get(i));
            types.addView(button);
        }
        // With no configured types nothing is checked, and submit then falls back to a subject
        // without a type.
        if (!items.isEmpty()) {
            types.check(1);
        }
        content = (EditText) findViewById(R.id.feedback_content);
        image = getIntent().getParcelableExtra(EXTRA_INITIAL_IMAGE_URI);
        if (image != null) {
            ImageView imageView = (ImageView) findViewById(R.id.feedback_image);
            // The picture is decoded from the Uri's path as a file, and the image view is shown
            // only in this case.
            imageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void submit() {
        // Text is trimmed first, so input of only spaces counts as empty: a toast appears and
        // nothing is sent.
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no button checked the id is -1 and the lookup yields null, leaving the subject as
        // the bare title.
        View checked = types.findViewById(types.getCheckedRadioButtonId());
        String subject = getString(R.string.feedback_title);
        if (checked != null) {
            FeedbackQuestionTypeItem type = (FeedbackQuestionTypeItem) checked.getTag();
            // For a title "Feedback", value "2" and label "Crash", this gives "Feedback [2]
            // Crash".
            subject = subject + " [" + type.getValue() + "] " + type.getLabel();
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_mail)})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        // The MIME type follows the attachment: image/png with the Uri as stream when a picture
        // came in, text/plain otherwise.
        if (image != null) {
            intent.setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
        }
        // The chooser lets the user pick the app that sends the mail, and its title is the
        // subject.
        startActivity(Intent.createChooser(intent, subject));
    }
}
