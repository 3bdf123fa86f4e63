/*
 * Binds one comment row. It styles the comment text, fills in author and date, and shows one of
 * three indicators: a play icon for audio comments, the author's image, or the position text. Each
 * holder creates a PlayButton that is both the play icon's click listener and an observer of the
 * audio comments manager. The button tracks whether this row or another one started playback, so a
 * row ignores taps while another comment is playing. The button reads the file name and media id
 * saved by populateFrom, so a tap does nothing until populateFrom has stored one of them.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.audio.AudioEventData;
import com.dornevan.audio.interfaces.IAudioManager;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.adpaters.interfaces.IPlayAudioCommentButton;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.managers.interfaces.IAudioCommentsManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.ViewUtils;

public class TaskDetailCommentsHolder {
    private TextView position = null;
    private ImageView speakingIcon = null;
    private TextView comments = null;
    private TextView user = null;
    private TextView dateTime = null;
    private View dateTimeSep = null;
    private LinearLayout imageHolder = null;
    private Context context = null;

    private String audioFileName = null;
    private long mediaID;
    private ImageView userIcon = null;

    public TaskDetailCommentsHolder(View base, IAudioCommentsManager audioCommentsManager) {
        this.context = null;
        this.position = (TextView) base.findViewById(R.id.position);
        this.speakingIcon = (ImageView) base.findViewById(R.id.speaking_icon);
        this.userIcon = (ImageView) base.findViewById(R.id.user_icon);

        PlayButton playButton = new PlayButton();
        // Every holder registers its own observer on the shared manager, so playback start and
        // stop events reach all rows.
        audioCommentsManager.addObserver(playButton);
        speakingIcon.setOnClickListener(playButton);

        this.comments = (TextView) base.findViewById(R.id.view_comments_info);
        this.user = (TextView) base.findViewById(R.id.view_comments_user_info);
        this.dateTime = (TextView) base.findViewById(R.id.view_comments_datetime);
        this.dateTimeSep = (TextView) base.findViewById(R.id.view_comments_datetime_sep);

        this.imageHolder = (LinearLayout) base.findViewById(R.id.imageholder);
    }

    public void populateFrom(TaskDetailCommentsItem commentItem) {

        // Offsets add up each mapping's parsed-text length in order, so the summed lengths must
        // fit within getText(). For example, mappings "Hi ", tagged "Ann" and " ok" give an
        // underlined blue span from 3 to 6.
        if (commentItem.getCommentObj() != null && !TextUtils.isEmpty(commentItem.getCommentObj().getText())) {
            TaskResourceComment comment = commentItem.getCommentObj();
            SpannableStringBuilder sb = new SpannableStringBuilder(comment.getText());
            int start = 0;
            for (TaskResourceComment.Mapping mapping : comment.getUnparsedTextMappings()) {
                if (mapping.hasTag()) {
                    sb.setSpan(new UnderlineSpan(), start, start + mapping.getParsedText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sb.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + mapping.getParsedText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                start += mapping.getParsedText().length();

            }
            comments.setText(sb);
        } else if (commentItem.getComment() != null) {
            comments.setText(Html.fromHtml(commentItem.getComment()));
        }

        if (commentItem.getUserName() != null) {
            user.setText(Html.fromHtml(commentItem.getUserName()));
        }
        //the separator is only shown when there is a comment date
        ViewUtils.setVisible(dateTimeSep, commentItem.getCommentDate() != null);

        if (commentItem.getCommentDate() != null) {
            dateTime.setText(Html.fromHtml(commentItem.getCommentDate()));
        } else {
            // Cleared so that a recycled row does not keep a previous comment's date.
            dateTime.setText(null);
        }

        /* voice comment play button */
        speakingIcon.setVisibility(View.GONE);
        // All three indicators are hidden first so that one at most is shown. A file name or a
        // non-zero media id shows the play icon; otherwise the user image is shown, and the
        // position text is used when there is no image.
        userIcon.setVisibility(View.GONE);
        position.setVisibility(View.GONE);
        if (commentItem.getAudioFileName() != null || commentItem.getMediaID() != 0) { //prefered the audio comment index
            this.audioFileName = commentItem.getAudioFileName();
            this.mediaID = commentItem.getMediaID();
            this.speakingIcon.setVisibility(View.VISIBLE);
        } else {
            Drawable userImage = commentItem.getUserImage();
            if (userImage != null) {
                userIcon.setVisibility(View.VISIBLE);
                // setBackground exists only from API 16, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    userIcon.setBackgroundDrawable(userImage);
                } else {
                    userIcon.setBackground(userImage);
                }
            } else {
                position.setVisibility(View.VISIBLE);
            }
        }

        // The image holder takes the primary color of the current Cyanea theme.
        imageHolder.setBackgroundColor(Cyanea.getInstance().getPrimary());
    }

    /**
     * Joins user name and date with " @ " only when both exist, for example "name @ date"; returns
     * an empty string when both are null.
     */
    private String getUsertDateTitle(TaskDetailCommentsItem currHeaderItem) {
        StringBuffer strBuffer = new StringBuffer();
        if (currHeaderItem.getUserName() != null) {
            strBuffer.append(currHeaderItem.getUserName());
        }
        if (currHeaderItem.getCommentDate() != null) {
            if (strBuffer.length() > 0) {
                strBuffer.append(" @ ");
            }
            strBuffer.append(currHeaderItem.getCommentDate());
        }
        return strBuffer.toString();
    }


    // holds audio playback logic
    private class PlayButton implements IPlayAudioCommentButton {
        /**
         * isPlaying marks playback this row started; isPlayingOther marks playback started by
         * another row.
         */
        boolean isPlaying = false;
        boolean isPlayingOther = false;

        @Override
        public void onClick(View v) {
            //havent received playback details yet
            if (audioFileName == null && mediaID == 0) {
                return;
            }

            // Taps are ignored while another row's audio is playing.
            if (isPlayingOther) {
                return;
            }
            if (!isPlaying) {//wanted to start playing
                // The flag is set before playAudioComment is called, so this row's own
                // onPlaybackStarted sees isPlaying true and does not mark it as another row's
                // playback.
                isPlaying = true;
                // Playback is started or stopped only when a file name is present; with only a
                // media id, the tap just flips the flag.
                if (audioFileName != null) {
                    ServiceFactory.getInstance().getService(IAudioCommentsManager.class, context).playAudioComment(audioFileName);
                }
            } else {
                isPlaying = false;
                if (audioFileName != null) {
                    ServiceFactory.getInstance().getService(IAudioCommentsManager.class, context).stopAudioCommentPlayback();
                }
            }
        }

        @Override
        public void onMaxDurationReached(IAudioManager manager, AudioEventData data) {
        }

        @Override
        public void onPlaybackStarted() {
            // Every registered holder gets this call; rows that did not start playback record that
            // another row is playing.
            if (!isPlaying) {
                isPlayingOther = true;
            }
        }

        @Override
        public void onPlaybackStopped() {
            // A stop clears both flags in every row, so taps work again everywhere.
            isPlaying = false;
            isPlayingOther = false;
        }
    }
}
